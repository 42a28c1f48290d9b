package com.welmerex.mobileark.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.mobiark.mdm.OutCallbackListener;
import com.welmerex.mobileark.Start;
import com.welmerex.mobileark.exception.CusHttpException;
import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.HttpHandler;
import com.welmerex.mobileark.net.event.DataAuthEvent;
import com.welmerex.mobileark.net.event.GetStartupImageEvent;
import com.welmerex.mobileark.net.event.LoginEvent;
import com.welmerex.mobileark.net.event.more.LogoutReqEvent;
import com.welmerex.mobileark.net.rsp.DataAuthRsp;
import com.welmerex.mobileark.net.rsp.GetStartupImageRsp;
import com.welmerex.mobileark.net.rsp.LoginRsp;
import com.welmerex.mobileark.net.rsp.more.LogoutRsp;
import com.welmerex.mobileark.ui.fragment.BaseFragment;
import com.welmerex.mobileark.ui.fragment.WorkSpackFragment;
import com.welmerex.mobileark.ui.fragment.contact.ContactsFragment;
import com.welmerex.standin.StandInServer;
import com.welmerex.util.ActivityUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The phone main screen, logout, session timeout and remote wipe, signed in as alice. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private StandInServer server;

	@After
	public void tearDown() {
		server.stop();
	}

	private MainActivity signIn() throws Exception {
		if (server == null) {
			server = StandInServer.start(0);
		}
		return (MainActivity) Start.signIn(Start.toLogin(Start.PHONE, server.getPort()), "alice", "alice123");
	}

	private static View tab(MainActivity main, int i) {
		return ((ViewGroup) main.getMenuFragment().getView()).getChildAt(i);
	}

	private static boolean flagShown(MainActivity main, int i) {
		return ((ViewGroup) tab(main, i)).getChildAt(1).getVisibility() == View.VISIBLE;
	}

	/**
	 * The tabs come from menu.xml; the message tab (IMFragment) opens first. Tapping a tab
	 * shows its fragment and hides the others; the unread marks go on Messages and Me; back
	 * sends the app home and keeps the main screen.
	 */
	@Test
	public void tabsSwitchAndBackGoesHome() throws Exception {
		MainActivity main = signIn();
		String screen = Start.screen(main);
		assertTrue(screen, screen.contains("System messages, ") && screen.contains("Messages, Contacts, Workbench, Work circle, Portal, Me"));
		assertTrue(main.getCurrentFragment() instanceof com.welmerex.mobileark.ui.fragment.IMFragment);
		assertTrue(tab(main, 0).isSelected());

		tab(main, 1).performClick();
		Start.settle();
		assertTrue(main.getCurrentFragment() instanceof ContactsFragment);
		assertTrue(main.getCurrentFragment().isVisible());

		tab(main, 2).performClick();
		Start.settle();
		assertTrue(main.getCurrentFragment() instanceof WorkSpackFragment);
		assertTrue(main.getCurrentFragment().isVisible());
		assertFalse(main.getContactFragment().isVisible());

		main.selectTab("contact");
		Start.settle();
		assertTrue(main.getContactFragment().isVisible());

		// the unread notices and to-dos synced at sign-in mark the message tab already
		main.setIMFlag(false);
		assertFalse(flagShown(main, 0));
		main.setIMFlag(true);
		main.setMoreFlag(true);
		assertTrue(flagShown(main, 0));
		assertFalse(flagShown(main, 1));
		assertTrue(flagShown(main, 5)); // Me

		main.onBackPressed();
		Intent home = shadowOf(main.getApplication()).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(main.isFinishing());
	}

	/**
	 * The settings screen's answer CLOSE_MAINACTIVITY logs out: the session ends on the server
	 * and the app signs in again with a new one.
	 */
	@Test
	public void logoutEndsTheSessionOnTheServer() throws Exception {
		MainActivity main = signIn();
		String oldSession = GlobalSet.getSESSIONID();
		main.onActivityResult(BaseFragmentActivity.CLOSE_MAINACTIVITY, Activity.RESULT_OK, null);
		Activity screen = Start.settle();
		assertEquals(MainActivity.class, screen.getClass());
		assertNotEquals(oldSession, GlobalSet.getSESSIONID());

		GlobalSet.SESSIONID = oldSession;
		try {
			new HttpHandler(screen).sendMessage(new DataAuthEvent(), new DataAuthRsp());
			fail("the old session still works");
		} catch (CusHttpException e) {
			assertEquals(900, e.getExNo());
		}
	}

	/**
	 * When the server has ended the session (-100), the main screen's next request and a tab's
	 * request both open the login screen without the stored password.
	 */
	@Test
	public void endedSessionReturnsToLogin() throws Exception {
		MainActivity main = signIn();
		new HttpHandler(main).sendMessage(new LogoutReqEvent(), new LogoutRsp());
		main.sendHttpMsg(new GetStartupImageEvent(), new GetStartupImageRsp());
		Activity screen = Start.settle();
		assertEquals(LoginActivity.class, screen.getClass());
		assertTrue(main.isFinishing());
		assertEquals("", Global.getInstance().getPersonInfo().getPassword());

		main = (MainActivity) Start.signIn(screen, "alice", "alice123");
		main.selectTab("contact");
		Start.settle();
		new HttpHandler(main).sendMessage(new LogoutReqEvent(), new LogoutRsp());
		((BaseFragment) main.getContactFragment()).sendHttpMsg(new GetStartupImageEvent(), new GetStartupImageRsp());
		assertEquals(LoginActivity.class, Start.settle().getClass());
	}

	/** A session past the company's timeout answers 1021, which also means: sign in again. */
	@Test
	public void expiredSessionIsATimeout() throws Exception {
		Path seed = Files.createTempDirectory("seed").resolve("seed.json");
		Files.writeString(seed, Files.readString(Paths.get("stubs/standin/seed.json"))
				.replaceFirst("\"sessiontimeoutminutes\": *\\d+", "\"sessiontimeoutminutes\": 0"));
		server = StandInServer.start(0, seed);
		Activity login = Start.toLogin(Start.PHONE, server.getPort());
		LoginEvent event = new LoginEvent(login);
		event.setLoginName("alice");
		event.setPassword("alice123");
		LoginRsp rsp = new LoginRsp();
		HttpHandler http = new HttpHandler(login);
		http.sendMessage(event, rsp);
		assertTrue(rsp.isOK());
		Thread.sleep(20);
		DataAuthRsp auth = new DataAuthRsp();
		try {
			http.sendMessage(new DataAuthEvent(), auth);
			fail("an expired session was served");
		} catch (CusHttpException e) {
			assertEquals(900, e.getExNo());
			assertEquals("1021", auth.getResultcode());
		}
	}

	/**
	 * A wipe order from the MDM server (the listener the main screen gives MdmAgent.doBombSync)
	 * forgets the password and data key and opens the login screen; a LOGIN answer "2" (wipe)
	 * also forgets the account.
	 */
	@Test
	public void remoteWipeClearsUserData() throws Exception {
		MainActivity main = signIn();
		assertFalse(ActivityUtil.getPreference(main, "encrykey", "").isEmpty());
		Field f = MAEngineManager.getInstance().getMdmAgent().getClass().getDeclaredField("bombListener");
		f.setAccessible(true);
		((OutCallbackListener) f.get(MAEngineManager.getInstance().getMdmAgent())).doSomething();
		Activity login = Start.settle();
		assertEquals(LoginActivity.class, login.getClass());
		assertEquals("", Global.getInstance().getPersonInfo().getPassword());
		assertEquals("", ActivityUtil.getPreference(main, "encrykey", ""));
		assertEquals("alice", Global.getInstance().getPersonInfo().getAccount());

		server.wipe("alice");
		assertEquals(LoginActivity.class, Start.signIn(login, "alice", "alice123").getClass());
		assertEquals("", Global.getInstance().getPersonInfo().getAccount());
	}
}
