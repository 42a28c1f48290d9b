package com.welmerex.mobileark.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.Start;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.ui.activity.more.SettingActivity;
import com.welmerex.standin.StandInServer;
import com.welmerex.util.ActivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Server settings, sign-in and auto sign-in, from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		// a new process has none of the screens an earlier test left open
		ActivityManager.getScreenManager().popAllActivity();
		server = StandInServer.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String text(int resId) {
		return RuntimeEnvironment.getApplication().getString(resId);
	}

	/** The settings screen saves the server in OaSetInfo and goes on to the login screen. */
	@Test
	public void serverSettingsAreSavedThenLoginShows() throws Exception {
		Activity screen = Start.passGuide(Start.launch(Start.PHONE));
		// vpn_ishidden is "true": no VPN fields, the VPN stays off
		assertEquals(View.GONE, screen.findViewById(R.id.ui_setting_vpn_layout).getVisibility());
		screen = Start.enterServer(screen, "127.0.0.1", server.getPort(), "demo");
		assertEquals(LoginActivity.class, screen.getClass());
		OaSetInfo info = Global.getInstance().getSettinfo();
		assertEquals("127.0.0.1", info.getIp());
		assertEquals(server.getPort(), info.getPort());
		assertEquals("demo", info.getEcid());
		assertEquals("false", info.getVpnsangforis());
	}

	/** No address, or a port out of range, is refused and nothing is saved. */
	@Test
	public void settingsRefuseMissingAddressAndBadPort() throws Exception {
		Activity screen = Start.passGuide(Start.launch(Start.PHONE));
		screen = Start.enterServer(screen, "", server.getPort(), "demo");
		assertEquals(text(R.string.ui_setting_ip_empty), ShadowToast.getTextOfLatestToast());
		screen = Start.enterServer(screen, "127.0.0.1", 70000, "demo");
		assertEquals(text(R.string.ui_setting_port_error), ShadowToast.getTextOfLatestToast());
		assertEquals(SettingActivity.class, screen.getClass());
		assertEquals("", Global.getInstance().getSettinfo().getIp());
	}

	/** A server changed from the main screen (result 999) logs out and signs in to the new one. */
	@Test
	public void changedServerSignsInAgain() throws Exception {
		StandInServer other = StandInServer.start(0);
		try {
			Activity main = Start.signIn(Start.toLogin(Start.PHONE, server.getPort()), "alice", "alice123");
			String firstSession = GlobalSet.getSESSIONID();
			((MainActivity) main).selectTab("userinfo");
			Start.settle();
			main.findViewById(R.id.userpage_row_setting).performClick();
			Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
			assertEquals(BaseFragmentActivity.CLOSE_MAINACTIVITY, shadowOf(main).peekNextStartedActivityForResult().requestCode);
			Activity setting = Start.settle();
			((EditText) setting.findViewById(R.id.ui_setting_port)).setText(String.valueOf(other.getPort()));
			setting.findViewById(R.id.ui_setting_save).performClick();
			shadowOf(main).receiveResult(request, shadowOf(setting).getResultCode(), null);
			Activity screen = Start.settle();
			assertEquals(MainActivity.class, screen.getClass());
			assertEquals(other.getPort(), Global.getInstance().getSettinfo().getPort());
			assertNotEquals(firstSession, GlobalSet.getSESSIONID());
		} finally {
			other.stop();
		}
	}

	/** Account and password sign in, through data auth and the update check, to the main screen. */
	@Test
	public void signInOpensMainScreen() throws Exception {
		Activity screen = Start.signIn(Start.toLogin(Start.PHONE, server.getPort()), "alice", "alice123");
		assertEquals(MainActivity.class, screen.getClass());
		assertEquals("alice", Global.getInstance().getPersonInfo().getAccount());
	}

	/** The pad opens the login screen at once; its settings link sets the server. */
	@Test
	public void signInOnPadOpensPadMainScreen() throws Exception {
		Activity screen = Start.passGuide(Start.launch(Start.PAD));
		assertEquals(LoginActivity.class, screen.getClass());
		screen = Start.enterServer(openSettings(screen), "127.0.0.1", server.getPort(), "demo");
		screen = Start.signIn(screen, "alice", "alice123");
		assertEquals(MainPadActivity.class, screen.getClass());
	}

	private static Activity openSettings(Activity login) throws InterruptedException {
		login.findViewById(R.id.ui_login_setting).performClick();
		return Start.settle();
	}

	/** A refused sign-in shows the server's message and stays on the login screen. */
	@Test
	public void wrongPasswordAndUnknownCompanyShowServerMessage() throws Exception {
		Activity screen = Start.signIn(Start.toLogin(Start.PHONE, server.getPort()), "alice", "wrong");
		assertEquals(LoginActivity.class, screen.getClass());
		assertEquals("Wrong account or password", ShadowToast.getTextOfLatestToast());
		assertEquals("", Global.getInstance().getPersonInfo().getPassword());

		screen = Start.enterServer(openSettings(screen), "127.0.0.1", server.getPort(), "nosuch");
		screen = Start.signIn(screen, "alice", "alice123");
		assertEquals(LoginActivity.class, screen.getClass());
		assertEquals("Unknown company id: nosuch", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyAccountOrPasswordIsRefused() throws Exception {
		Activity screen = Start.signIn(Start.toLogin(Start.PHONE, server.getPort()), "", "alice123");
		assertEquals(text(R.string.ui_login_empty), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		screen = Start.signIn(screen, "alice", "");
		assertEquals(text(R.string.ui_login_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class, screen.getClass());
	}

	@Test
	public void unreachableServerShowsNetworkError() throws Exception {
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		Activity screen = Start.signIn(Start.toLogin(Start.PHONE, closedPort), "alice", "alice123");
		assertEquals(LoginActivity.class, screen.getClass());
		assertEquals(text(R.string.net_error_unknown_host), ShadowToast.getTextOfLatestToast());
	}

	/** The next launch signs in by itself with the remembered account, within the valid hours. */
	@Test
	public void rememberedAccountSignsInAtNextLaunch() throws Exception {
		Start.signIn(Start.toLogin(Start.PHONE, server.getPort()), "alice", "alice123");
		GlobalSet.SESSIONID = "";
		Activity screen = Start.launch(Start.PHONE);
		assertEquals(MainActivity.class, screen.getClass());
		assertNotEquals("", GlobalSet.getSESSIONID());
	}

	/** Past the server's auto-login hours (72 in the seed) the password is cleared and login shows. */
	@Test
	public void pastValidHoursClearsPasswordAndShowsLogin() throws Exception {
		Start.signIn(Start.toLogin(Start.PHONE, server.getPort()), "alice", "alice123");
		PersonInfo person = Global.getInstance().getPersonInfo();
		assertEquals("72", person.getClientAutologinValidtime());
		person.setLastLoginTime(String.valueOf(System.currentTimeMillis() - 73 * 3600 * 1000L));
		Activity screen = Start.launch(Start.PHONE);
		assertEquals(LoginActivity.class, screen.getClass());
		assertEquals("", person.getPassword());
		assertEquals("alice", ((EditText) screen.findViewById(R.id.ui_login_account)).getText().toString());
	}

	/** A company whose policy forbids keeping the password (rememberpasswd "0") gets no auto sign-in. */
	@Test
	public void passwordNotRememberedShowsLoginAtNextLaunch() throws Exception {
		Path seed = Files.createTempFile("seed", ".json");
		Files.writeString(seed, Files.readString(Paths.get("stubs/standin/seed.json"))
				.replace("\"rememberpasswd\": \"1\"", "\"rememberpasswd\": \"0\""));
		StandInServer strict = StandInServer.start(0, seed);
		try {
			Start.signIn(Start.toLogin(Start.PHONE, strict.getPort()), "alice", "alice123");
			assertEquals("", Global.getInstance().getPersonInfo().getPassword());
			assertEquals(LoginActivity.class, Start.launch(Start.PHONE).getClass());
		} finally {
			strict.stop();
			Files.delete(seed);
		}
	}
}
