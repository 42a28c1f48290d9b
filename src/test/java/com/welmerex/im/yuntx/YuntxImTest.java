package com.welmerex.im.yuntx;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welmerex.im.friends.ImFriendsManger;
import com.welmerex.im.imManger.MessageManger;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.ImDbManager;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.imgroup.YuntxGroupManger;
import com.welmerex.im.imgroup.YuntxGroupNoticeHelper;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.mobileark.Start;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.standin.ImRelayClient;
import com.welmerex.standin.StandInServer;
import com.welmerex.util.YuntxImUtil;
import com.yuntongxun.ecsdk.ECDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The IM core on the Yuntongxun back end, from ImCoreHelperManger.initImsdk on (the "im" licence is
 * never granted, so the tests call past its check), after alice signs in on the stand-in server;
 * bob is a client of the server's IM relay (standin.ImRelay) on his own.
 */
@RunWith(RobolectricTestRunner.class)
public class YuntxImTest {
	static final String ALICE = "alice_demo", BOB = "bob_demo", CAROL = "carol_demo";

	private StandInServer server;
	private Context app;
	private final List<ImRelayClient> clients = new ArrayList<ImRelayClient>();
	/** What the Handler given to a group call was told: the what codes, in order. */
	private final List<Integer> codes = new ArrayList<Integer>();
	private final List<Object> objs = new ArrayList<Object>();
	private Handler handler;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(0);
		app = RuntimeEnvironment.getApplication();
		// a new app process: the IM singletons and the contexts kept in statics start again
		for (Object[] f : new Object[][] { { YuntxMsgManger.class, "mYuntxMsgManager" }, { YuntxMsgManger.class, "manager" },
				{ ImDbManager.class, "dBManager" }, { ImDbManager.class, "yuntxDbHelper" }, { MessageManger.class, "sInstance" },
				{ YuntxChattingHelper.class, "sInstance" }, { YuntxCoreHelper.class, "mYuntxCoreHelper" },
				{ YuntxGroupManger.class, "ygInstance" }, { ImFriendsManger.class, "imFriendsManger" },
				{ YuntxPersionSetting.class, "mYuntxPersionSetting" } }) {
			set((Class<?>) f[0], (String) f[1], null);
		}
		for (Class<?> c : new Class<?>[] { MessageManger.class, YuntxChattingHelper.class }) {
			set(c, "context", app);
		}
		set(YuntxGroupManger.class, "mContext", app);
		YuntxImUtil.mContext = app;
		YuntxCoreHelper.isFirstLoginSuc = false;
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				codes.add(msg.what);
				objs.add(msg.obj);
			}
		};
	}

	private static void set(Class<?> type, String field, Object value) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	@After
	public void tearDown() throws Exception {
		ECDevice.unInitial();
		for (ImRelayClient c : clients) {
			try {
				c.logout();
			} catch (Exception e) {
				// already put out
			}
		}
		server.stop();
	}

	// ---- helpers

	/** alice signs in on the launcher's way; the app's IM login then starts from initImsdk. */
	private void signIn() throws Exception {
		Start.signIn(Start.toLogin(Start.PHONE, server.getPort()), "alice", "alice123");
		assertEquals(ALICE, GlobalConfig.im_account);
	}

	private void imLogin() throws Exception {
		ImCoreHelperManger.getInstance().initImsdk();
		await("the IM login", () -> broadcasts("im_isloginsuccessed") > 0);
	}

	static void await(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(30);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	private int broadcasts(String action) {
		int n = 0;
		for (Intent i : shadowOf((Application) app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				n++;
			}
		}
		return n;
	}

	/** Another account (or alice on another device) as a client of the relay. */
	private ImRelayClient relay(String account, String device) throws Exception {
		ImRelayClient c = new ImRelayClient("127.0.0.1", String.valueOf(server.getPort()), null, null);
		c.login(account, GlobalConfig.im_appid, GlobalConfig.im_apptoken, device);
		clients.add(c);
		return c;
	}

	private static void sendText(ImRelayClient from, String to, String text) throws Exception {
		JsonObject m = new JsonObject();
		m.addProperty("type", "TXT");
		m.addProperty("to", to);
		m.addProperty("userData", "");
		JsonObject body = new JsonObject();
		body.addProperty("text", text);
		m.add("body", body);
		JsonObject req = new JsonObject();
		req.add("message", m);
		from.call("send", req);
	}

	/** The next message event the client gets (polls for it). */
	private static JsonObject next(ImRelayClient c, String event) throws Exception {
		for (int i = 0; i < 5; i++) {
			JsonArray events = c.poll();
			for (int j = 0; j < events.size(); j++) {
				if (event.equals(events.get(j).getAsJsonObject().get("event").getAsString())) {
					return events.get(j).getAsJsonObject();
				}
			}
		}
		throw new AssertionError("no " + event + " for the client");
	}

	private YuntxMsgManger db() {
		return YuntxMsgManger.getInstance(app);
	}

	// ---- the jobs

	/**
	 * Job 1: the IM login answers with its broadcast, a login on another phone puts alice out
	 * (is_LogedOutByOther), relogin brings her back, logout ends the SDK; a wrong token fails.
	 */
	@Test
	public void logsInIsPutOutByAnotherDeviceAndLogsInAgain() throws Exception {
		signIn();
		imLogin();
		assertTrue(ECDevice.isInitialized());
		assertFalse(YuntxConstant.isLoinedFailed);

		relay(ALICE, "ANDROID_PHONE");
		await("put out", () -> broadcasts("is_LogedOutByOther") == 1);
		assertTrue(YuntxConstant.isLogedOutByOther);

		int logins = broadcasts("im_isloginsuccessed");
		ImCoreHelperManger.getInstance().imreLogin();
		await("the relogin", () -> broadcasts("im_isloginsuccessed") > logins);
		assertFalse(YuntxConstant.isLogedOutByOther);

		ImCoreHelperManger.getInstance().imLogout();
		assertFalse(ECDevice.isInitialized());

		GlobalConfig.im_apptoken = "not-the-token";
		ImCoreHelperManger.getInstance().imreLogin();
		await("the refused login", () -> broadcasts("im_isloginedfailed") == 1);
		assertTrue(YuntxConstant.isLoinedFailed);
	}
}
