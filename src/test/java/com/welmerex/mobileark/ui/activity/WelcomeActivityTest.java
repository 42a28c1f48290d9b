package com.welmerex.mobileark.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.Start;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.more.SettingActivity;
import com.welmerex.standin.StandInServer;
import com.welmerex.util.ActivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launches of the launcher activity by other apps, and the pad's first run. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Before
	public void setUp() {
		// a new process tracks no screens yet
		ActivityManager.getScreenManager().popAllActivity();
	}

	/** Launches the launcher activity as another app would, with these extras. */
	private static WelcomeActivity launch(String key, Object value) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
		if (value instanceof Integer) {
			it.putExtra(key, (Integer) value);
		} else {
			it.putExtra(key, (String) value);
		}
		it.putExtra("token", "t-1");
		return Robolectric.buildActivity(WelcomeActivity.class, it).create().get();
	}

	/** action_issso 0 and 1 relay the launch's extras as the v1 and v2 SSO broadcasts and finish. */
	@Test
	public void ssoLaunchRelaysItsBroadcastAndFinishes() {
		assertTrue(launch("action_issso", 0).isFinishing());
		assertTrue(launch("action_issso", 1).isFinishing());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(2, sent.size());
		assertEquals("com.welmerex.mobileark.sso.connect", sent.get(0).getAction());
		assertEquals("com.welmerex.mobileark.sso_v2.connect", sent.get(1).getAction());
		assertEquals("t-1", sent.get(1).getStringExtra("token"));
		assertEquals(1, sent.get(1).getIntExtra("action_issso", -1));
	}

	/** Another action_issso value sends nothing, and the launch still finishes. */
	@Test
	public void otherSsoValueSendsNothing() {
		assertTrue(launch("action_issso", 2).isFinishing());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
	}

	/** A launch with "languageSet", after the language changed, switches the screens that follow. */
	@Test
	public void languageSetLaunchSwitchesFollowingScreens() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(SettingActivity.class, Start.passGuide(Start.launch(Start.PHONE)).getClass());
		com.welmerex.mos.contact.utils.ActivityUtil.setPreference(app, "language", "cn", false);
		Robolectric.buildActivity(WelcomeActivity.class,
				new Intent(app, WelcomeActivity.class).putExtra("languageSet", true)).create();
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("服务器设置", ((TextView) settings.findViewById(R.id.mobark_maintitle)).getText().toString());
	}

	/**
	 * A "thirdapp" launch finishes while the signed-in main screen lives; once that is gone the
	 * splash goes on.
	 */
	@Test
	public void thirdAppLaunchFinishesWhileMainScreenLives() throws Exception {
		StandInServer server = StandInServer.start(0);
		try {
			Activity main = Start.signIn(Start.toLogin(Start.PHONE, server.getPort()), "alice", "alice123");
			assertEquals(MainActivity.class, main.getClass());
			assertTrue(launch("thirdapp", "x").isFinishing());
			main.finish();
			Start.settle();
			assertFalse(launch("thirdapp", "x").isFinishing());
		} finally {
			server.stop();
		}
	}

	/** A main screen made again (its configuration changed) is the one tracked, not the old one. */
	@Test
	public void recreatedMainScreenIsTracked() throws Exception {
		StandInServer server = StandInServer.start(0);
		try {
			Activity main = Start.signIn(Start.toLogin(Start.PHONE, server.getPort()), "alice", "alice123");
			assertSame(main, ActivityManager.getScreenManager().getMainActivity());
			main.recreate();
			shadowOf(Looper.getMainLooper()).idle();
			Activity now = ActivityManager.getScreenManager().getMainActivity();
			assertTrue(main.isDestroyed());
			assertNotSame(main, now);
			assertTrue(now instanceof MainActivity);
		} finally {
			server.stop();
		}
	}

	/**
	 * On a pad the guide shows, then once more (reLoad, as onStart says), then the login screen,
	 * as no server is set.
	 */
	@Test
	public void padShowsGuideTwiceThenLogin() throws InterruptedException {
		Activity screen = Start.launch(Start.PAD);
		List<Activity> guides = new ArrayList<>();
		for (int clicks = 0; screen instanceof GuideActivity && clicks < 20; clicks++) {
			if (!guides.contains(screen)) {
				guides.add(screen);
			}
			screen.findViewById(R.id.ui_guide_next).performClick();
			screen = Start.settle();
		}
		assertEquals(2, guides.size());
		assertEquals(LoginActivity.class, screen.getClass());
		assertFalse(Global.getInstance().getSettinfo().isShowGuide());
	}
}
