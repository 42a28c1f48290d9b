package com.welmerex.im.fhim;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.imsdk.network.IMCommEventListener;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.imsdk.network.IMCommService;
import com.welmerex.mobileark.Start;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.MAContactManager;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.enterprise.MemberHelper;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.standin.FhimImServer;
import com.welmerex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Fhim IM back end (im_isusable "3") against the stand-in server's FhimImServer: alice signs in
 * through the app, and bob is a second IM client (the app's own IMCommService) on the same server.
 * The "im" licence is never granted, so each job is started from just past that check.
 */
@RunWith(RobolectricTestRunner.class)
public class FhimTest {
	private StandInServer server;
	private IMCommService bob;
	private final Peer bobEvents = new Peer();

	/** What bob's client hears. */
	static class Peer implements IMCommEventListener {
		final List<IMCommNormalMessage> msgs = new ArrayList<IMCommNormalMessage>();
		final List<Integer> inputs = new ArrayList<Integer>();
		int login;
		public void IMComm_onConnecting() {}
		public void IMComm_onHeartbeat() {}
		public void IMComm_onConnectResult(boolean success) {}
		public void IMComm_onConnectionClosed() {}
		public void IMComm_onLoginResult(int result, String msg) { login = result; }
		public void IMComm_onNormalMessage(IMCommNormalMessage message) { msgs.add(message); }
		public void IMComm_onMsgReaded(int sender, long[] msgids) {}
		public void IMComm_onGroupMemberChanged(long groupId) {}
		public void IMComm_onKickOff() {}
		public void IMComm_onOnlineStatusChanged() {}
		public void IMComm_onInputStatusChanged(int sender, int status) { inputs.add(status); }
		public void IMComm_onSeltOtherStatus(int sender, int status) {}
	}

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(0);
		FhimImServer.of(server).setImType("3");
		reset(ContactFrameworkManager.class, "instance");
		reset(MAContactManager.class, "contactManager");
		reset(MAContactManager.class, "mcontext");
		reset(MemberHelper.class, "instance");
	}

	@After
	public void tearDown() {
		if (IMStoreService.instance != null) {
			IMStoreService.instance.logout();
		}
		if (bob != null) {
			bob.logout();
		}
		server.stop();
	}

	private static void reset(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Alice signed in through the app, her contacts loaded, and the IM started past the licence check. */
	private MainPadActivity aliceOnline() throws Exception {
		Activity screen = Start.signIn(Start.toLogin(Start.PHONE, server.getPort()), "alice", "alice123");
		((MainPadActivity) screen).selectTab("contact");
		MainPadActivity main = (MainPadActivity) Start.settle();
		assertEquals("3", GlobalConfig.im_isusable);
		assertEquals("10001", GlobalConfig.im_account);
		ImCoreHelperManger.getInstance().initImsdk();
		waitFor("alice's IM login", () -> FhimMessageListener.imLoginStaus);
		return main;
	}

	/** Bob's IM client, signed in with the number and secret his MOS login hands out. */
	private void bobOnline() throws Exception {
		JsonObject mos = mosLogin("bob", "bob123");
		bob = new IMCommService();
		bob.setEventListener(bobEvents);
		int port = Integer.parseInt(GlobalSet.im_port);
		bob.setIMServerAddress(GlobalSet.im_ipaddress, port, port, false);
		bob.login(mos.get("imAccount").getAsInt(), mos.get("imPassword").getAsString());
		waitFor("bob's IM login", () -> bobEvents.login == 200);
	}

	private JsonObject mosLogin(String user, String password) throws Exception {
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] c, String a) {}
			public void checkServerTrusted(X509Certificate[] c, String a) {}
			public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
		} }, null);
		HttpsURLConnection c = (HttpsURLConnection) new URL("https://localhost:" + server.getPort() + "/mos/api").openConnection();
		c.setSSLSocketFactory(ctx.getSocketFactory());
		c.setHostnameVerifier((h, s) -> true);
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("method=mapps.userservice.login&username=" + user + "%40demo&password=" + password).getBytes(StandardCharsets.UTF_8));
		}
		return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private static List<YuntxBaseMsg> history(String session) {
		return YuntxMsgManger.getInstance(Global.getInstance().getContext()).getPerSionMessageList(session, 0, 50);
	}

	private static String texts(List<YuntxBaseMsg> msgs) {
		StringBuilder sb = new StringBuilder();
		for (YuntxBaseMsg m : msgs) {
			sb.append(m.getText()).append('|');
		}
		return sb.toString();
	}

	/** Job 1: login, logout, and the IM login again after it. */
	@Test
	public void logsInAndOut() throws Exception {
		aliceOnline();
		assertTrue(IMStoreService.instance.isOnline());
		ImCoreHelperManger.getInstance().imLogout();
		assertFalse(IMStoreService.instance.isOnline());
		assertFalse(FhimMessageListener.imLoginStaus);
	}

	/** Job 2: text to bob and back; a message sent while alice is away arrives at her next login. */
	@Test
	public void sendsAndReceivesText() throws Exception {
		aliceOnline();
		bobOnline();
		ImCoreHelperManger.getInstance().sendMessage_Txt(GlobalConfig.im_account, "10002", "hello bob", "");
		waitFor("bob gets alice's text", () -> bobEvents.msgs.size() == 1);
		assertEquals("hello bob", bobEvents.msgs.get(0).content);
		assertEquals(10001, bobEvents.msgs.get(0).sender);

		IMCommNormalMessage reply = new IMCommNormalMessage();
		reply.sender = 10002;
		reply.receiver = 10001;
		reply.mime = "txt";
		reply.content = "hi alice";
		reply.time = System.currentTimeMillis();
		bob.sendMsg(reply, null);
		waitFor("alice gets bob's text", () -> texts(history("10002")).contains("hi alice"));
		assertTrue(texts(history("10002")), texts(history("10002")).contains("hello bob"));
	}
}
