package com.welmerex.mobileark;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.ui.activity.more.SettingActivity;
import com.welmerex.mos.contact.utils.ActivityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The "language" preference forces the app's locale. */
@RunWith(RobolectricTestRunner.class)
public class MobileArkApplicationTest {

	/**
	 * Stores the language, launches the app on a device with the given qualifiers and returns the
	 * settings screen behind the guide. Start.launch changes the configuration after the app was
	 * created; Android reports such a change to the application, Robolectric does not, so it is
	 * reported here.
	 */
	private static Activity settings(String qualifiers, String language) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		ActivityUtil.setPreference(app, "language", language, false);
		Activity screen = Start.launch(qualifiers);
		app.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
		screen = Start.passGuide(screen);
		assertEquals(SettingActivity.class, screen.getClass());
		return screen;
	}

	private static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.mobark_maintitle)).getText().toString();
	}

	/** "cn" shows the settings screen in Chinese on an English device. */
	@Test
	public void cnShowsChinese() throws InterruptedException {
		assertEquals("服务器设置", title(settings(Start.PHONE, "cn")));
	}

	/** "en" shows the settings screen in English on a Chinese device. */
	@Test
	public void enShowsEnglishOnChineseDevice() throws InterruptedException {
		assertEquals("Server settings", title(settings("zh-rCN-" + Start.PHONE, "en")));
	}

	/** The first start stores R.string.language_set; another value leaves the device's locale. */
	@Test
	public void firstStartStoresBuildLanguageAndOtherValueKeepsDeviceLocale() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(app.getString(R.string.language_set), ActivityUtil.getPreference(app, "language", "", false));
		assertEquals("服务器设置", title(settings("zh-rCN-" + Start.PHONE, "de")));
	}
}
