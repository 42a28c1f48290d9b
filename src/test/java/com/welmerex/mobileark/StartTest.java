package com.welmerex.mobileark;

import android.app.Activity;

import com.welmerex.mobileark.ui.activity.GuideActivity;
import com.welmerex.mobileark.ui.activity.more.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * The first launch shows the guide over the splash; once it is read, the splash goes on and,
	 * with no server set, opens the server settings screen.
	 */
	@Test
	public void launcherShowsGuideThenServerSettings() throws InterruptedException {
		Activity screen = Start.launch(Start.PHONE);
		assertEquals(GuideActivity.class, screen.getClass());
		assertEquals(SettingActivity.class, Start.passGuide(screen).getClass());
	}
}
