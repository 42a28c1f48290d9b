package com.welmerex.mobileark.pad;

import android.app.Activity;
import android.view.ViewGroup;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.Start;
import com.welmerex.mobileark.pad.fragment.ContactIndexPadFragment;
import com.welmerex.mobileark.pad.fragment.MessageIndexPadFragment;
import com.welmerex.standin.StandInServer;
import com.welmerex.util.ActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainPadActivityTest {
	/**
	 * On a pad the launcher opens the login screen, the server is set from its settings link,
	 * and the main screen opens on the message tab; the contacts tab (the phone's contacts
	 * screen reused) opens beside it.
	 */
	@Test
	public void padMainScreenSwitchesTabs() throws Exception {
		StandInServer server = StandInServer.start(0);
		// Screens of an earlier test in this sandbox are not this launch's.
		ActivityManager.getScreenManager().popAllActivity();
		try {
			Activity login = Start.passGuide(Start.launch(Start.PAD));
			login.findViewById(R.id.ui_login_setting).performClick();
			login = Start.enterServer(Start.settle(), "127.0.0.1", server.getPort(), "demo");
			MainPadActivity main = (MainPadActivity) Start.signIn(login, "alice", "alice123");
			assertTrue(main.getCurrentFragment() instanceof MessageIndexPadFragment);

			((ViewGroup) main.getMenuFragment().getView()).getChildAt(1).performClick();
			Start.settle();
			assertTrue(main.getCurrentFragment() instanceof ContactIndexPadFragment);
			assertTrue(main.getCurrentFragment().isVisible());
			assertTrue(!main.getImFragment().isVisible());
		} finally {
			server.stop();
		}
	}
}
