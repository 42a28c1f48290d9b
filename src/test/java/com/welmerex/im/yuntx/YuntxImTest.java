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
import java.util.concurrent.ThreadPoolExecutor;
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

	/**
	 * Waits until no SDK call is out and the main thread has nothing left, so that what a notice
	 * set off (the group's detail and members fetched again) has landed before the next change.
	 */
	private static void settle() throws Exception {
		Field f = ECDevice.class.getDeclaredField("IO");
		f.setAccessible(true);
		ThreadPoolExecutor io = (ThreadPoolExecutor) f.get(null);
		// one SDK thread is the connection's long poll
		await("the IM calls", () -> io.getActiveCount() <= 1 && shadowOf(Looper.getMainLooper()).isIdle());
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
	private JsonObject next(ImRelayClient c, String event) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			JsonArray events = c.poll(100);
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
	 * The IM login answers with its broadcast, a login on another phone puts alice out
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

	/** A file of the given bytes in the app's files dir. */
	private String file(String name, byte[] data) throws Exception {
		java.io.File f = new java.io.File(app.getFilesDir(), name);
		java.nio.file.Files.write(f.toPath(), data);
		return f.getAbsolutePath();
	}

	private static byte[] png() {
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The row of the message to bob is there at once (sending), then its send result. */
	private YuntxBaseMsg sent(int bodyType) throws Exception {
		YuntxBaseMsg row = db().getPersionLastMsg(BOB);
		assertEquals(bodyType, row.getMessagebodytype());
		assertEquals(1, row.getMessagestate());
		String id = row.getMessageid();
		int results = broadcasts("com.fh.send_notice_action");
		await("the send result", () -> broadcasts("com.fh.send_notice_action") > results);
		return db().getPersionMessagebyMsgId(id);
	}

	/**
	 * Text, image, file, voice and short video from alice to bob: each has its row at once,
	 * then the send result (state 0); bob gets each, the files by their URLs. A message the relay
	 * refuses (no such account) is kept for resending (state 3).
	 */
	@Test
	public void sendsTextImageFileVoiceAndShortVideo() throws Exception {
		signIn();
		imLogin();
		ImRelayClient bob = relay(BOB, "ANDROID_PHONE");

		ImCoreHelperManger.getInstance().sendMessage_Txt(ALICE, BOB, "hello bob", "");
		assertEquals(0, sent(1).getMessagestate());
		JsonObject text = next(bob, "message");
		assertEquals(ALICE, text.get("from").getAsString());
		assertEquals("hello bob", text.getAsJsonObject("body").get("text").getAsString());

		byte[] report = "quarterly report".getBytes("UTF-8");
		ImCoreHelperManger.getInstance().sendMessage_File(ALICE, BOB, file("report.txt", report));
		assertEquals(0, sent(3).getMessagestate());
		JsonObject doc = next(bob, "message");
		assertEquals("FILE", doc.get("type").getAsString());
		assertEquals("quarterly report", new String(bob.download(doc.getAsJsonObject("body").get("remoteUrl").getAsString(), null), "UTF-8"));

		ImCoreHelperManger.getInstance().sendMessage_Image(ALICE, BOB, file("photo.png", png()), true);
		assertEquals(0, sent(2).getMessagestate());
		assertEquals("IMAGE", next(bob, "message").get("type").getAsString());

		java.io.File amr = new java.io.File(com.welmerex.util.IMUtil.sendAudioSaveFile(BOB), "hi.amr");
		java.nio.file.Files.write(amr.toPath(), new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3 });
		YuntxChattingHelper.sendECMessage(YuntxChattingHelper.creatAudioMessage(BOB, "hi.amr"));
		assertEquals(0, sent(4).getMessagestate());
		JsonObject voice = next(bob, "message");
		assertEquals("VOICE", voice.get("type").getAsString());
		assertEquals(9, bob.download(voice.getAsJsonObject("body").get("remoteUrl").getAsString(), null).length);

		ImCoreHelperManger.getInstance().sendMessage_ShortVideo(ALICE, BOB, file("clip.mp4", new byte[2048]), file("clip.png", png()));
		assertEquals(0, sent(13).getMessagestate());
		JsonObject video = next(bob, "message");
		assertEquals("clip.png", new java.io.File(YuntxImUtil.getSmallVideoString(video.get("userData").getAsString())).getName());

		ImCoreHelperManger.getInstance().sendMessage_Txt(ALICE, "nobody_demo", "anyone?", "");
		int results = broadcasts("com.fh.send_notice_action");
		await("the refusal", () -> broadcasts("com.fh.send_notice_action") > results);
		assertEquals(3, db().getPersionLastMsg("nobody_demo").getMessagestate());
	}

	/**
	 * Bob's text reaches alice as a history row, a conversation row, the "com.fh.im.notice"
	 * broadcast and a notification; his image is downloaded to her session's image folder, his
	 * file when she asks for it (and he is told she has it).
	 */
	@Test
	public void receivesFromAnotherAccount() throws Exception {
		signIn();
		imLogin();
		ImRelayClient bob = relay(BOB, "ANDROID_PHONE");
		// the user has gone to another app
		android.app.ActivityManager.RunningAppProcessInfo process = new android.app.ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), android.os.Process.myPid(), null);
		process.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(java.util.Collections.singletonList(process));
		int refreshes = broadcasts("com.fh.im.notice");
		sendText(bob, ALICE, "hi alice");
		await("the conversation row", () -> db().getSessionNoticeById(BOB) != null && broadcasts("com.fh.im.notice") > refreshes);
		YuntxBaseMsg row = db().getPersionLastMsg(BOB);
		assertEquals("hi alice", row.getText());
		assertEquals(BOB, row.getFrom());
		YuntxNoticeMsg conversation = db().getSessionNoticeById(BOB);
		assertEquals("hi alice", conversation.getText());
		assertEquals(1, conversation.getUnreadcount());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertFalse(shadowOf(nm).getAllNotifications().isEmpty());

		byte[] image = png();
		JsonObject m = new JsonObject();
		m.addProperty("type", "IMAGE");
		m.addProperty("to", ALICE);
		m.addProperty("userData", "");
		JsonObject body = new JsonObject();
		body.addProperty("fileName", "view.png");
		body.addProperty("remoteUrl", bob.upload(image, "view.png", null));
		body.addProperty("length", image.length);
		m.add("body", body);
		JsonObject req = new JsonObject();
		req.add("message", m);
		bob.call("send", req);
		java.io.File saved = new java.io.File(com.welmerex.util.IMUtil.getImageSavePath(BOB), "view.png");
		await("the image download", () -> saved.length() == image.length);
		assertEquals(2, db().getPersionLastMsg(BOB).getMessagebodytype());

		// a file waits for the user to download it; bob then hears that she has it
		byte[] plan = "the plan".getBytes("UTF-8");
		body.addProperty("fileName", "plan.txt");
		body.addProperty("remoteUrl", bob.upload(plan, "plan.txt", null));
		body.addProperty("length", plan.length);
		m.addProperty("type", "FILE");
		bob.call("send", req);
		await("the file row", () -> db().getPersionLastMsg(BOB).getMessagebodytype() == 3);
		YuntxBaseMsg doc = db().getPersionLastMsg(BOB);
		assertFalse(new java.io.File(doc.getLocalpath()).exists());
		ImCoreHelperManger.getInstance().downloadDocument(doc);
		await("the file download", () -> new java.io.File(doc.getLocalpath()).length() == plan.length);
		assertTrue(next(bob, "message").getAsJsonObject("body").get("text").getAsString().contains("plan.txt"));
	}

	/**
	 * What bob sent while alice's IM was off arrives at her login (rows and one unread
	 * conversation); a text she sends while put out fails (state 3) and is sent again when she
	 * is back.
	 */
	@Test
	public void getsOfflineMessagesAndResendsOnReconnect() throws Exception {
		signIn();
		ImRelayClient bob = relay(BOB, "ANDROID_PHONE");
		sendText(bob, ALICE, "are you there?");
		sendText(bob, ALICE, "call me");
		imLogin();
		await("the offline messages", () -> db().getSessionNoticeById(BOB) != null && db().getSessionNoticeById(BOB).getUnreadcount() == 2);
		assertEquals("call me", db().getPersionLastMsg(BOB).getText());
		assertEquals(2, db().getPerSionMessageList(BOB, 0, 20).size());

		relay(ALICE, "ANDROID_PHONE");
		await("put out", () -> broadcasts("is_LogedOutByOther") == 1);
		ImCoreHelperManger.getInstance().sendMessage_Txt(ALICE, BOB, "sorry, was away", "");
		int results = broadcasts("com.fh.send_notice_action");
		await("the failure", () -> broadcasts("com.fh.send_notice_action") > results);
		assertEquals(3, db().getPersionLastMsg(BOB).getMessagestate());

		ImCoreHelperManger.getInstance().imreLogin();
		JsonObject resent = next(bob, "message");
		assertEquals("sorry, was away", resent.getAsJsonObject("body").get("text").getAsString());
		await("the resend result", () -> db().getPersionLastMsg(BOB).getMessagestate() == 0);
	}

	/** Calls the relay's group op as the client; returns its answer. */
	private static JsonObject group(ImRelayClient c, String action, String groupId, String... members) throws Exception {
		JsonObject req = new JsonObject();
		req.addProperty("action", action);
		if (groupId != null) {
			req.addProperty("groupId", groupId);
		}
		if ("create".equals(action)) {
			req.addProperty("name", members[0]);
			req.addProperty("declare", members[1]);
		} else if ("modify".equals(action)) {
			req.addProperty("declare", members[0]);
			req.addProperty("name", members[1]);
		} else if ("remove".equals(action)) {
			req.addProperty("member", members[0]);
		} else {
			JsonArray list = new JsonArray();
			for (String m : members) {
				list.add(m);
			}
			req.add("members", list);
		}
		return c.call("group", req);
	}

	private void awaitCode(int code) throws InterruptedException {
		await("handler code " + code, () -> codes.contains(code));
	}

	private com.welmerex.im.iminfo.YuntxGroupInfo groupNamed(String name) {
		for (com.welmerex.im.iminfo.YuntxGroupInfo g : db().getGroupList()) {
			if (name.equals(g.getName())) {
				return g;
			}
		}
		return null;
	}

	/**
	 * Alice creates a group with bob (10016; bob is told), reads its members (10018),
	 * renames it and changes its notice (10007 each; bob is told), mutes it (10009), lists her
	 * groups (10013), removes bob (10001) and dismisses it (10003); she quits bob's group (10005)
	 * and cannot dismiss it (10004).
	 */
	@Test
	public void managesGroups() throws Exception {
		signIn();
		imLogin();
		ImRelayClient bob = relay(BOB, "ANDROID_PHONE");
		ImCoreHelperManger im = ImCoreHelperManger.getInstance();
		im.doCreateGroup("Launch", "ship it", 1, 1, false, 100, new String[] { BOB }, handler, new String[] { "Bob Li" });
		awaitCode(10016);
		String gid = groupNamed("Launch").getGroupid();
		JsonObject invite = next(bob, "notice");
		assertEquals("INVITE", invite.get("type").getAsString());
		assertEquals(gid, invite.get("groupId").getAsString());

		im.getGroupDetail(gid, handler, null);
		awaitCode(10018);
		assertEquals(2, db().getGroupPersionList(gid).size());

		im.changeGroupName(app, gid, "Launch v2", null, handler);
		awaitCode(10007);
		assertEquals(gid, groupNamed("Launch v2").getGroupid());
		assertEquals("MODIFY_GROUP", next(bob, "notice").get("type").getAsString());
		codes.clear();
		im.changeGroupNotice(app, gid, "ship it friday", null, handler);
		awaitCode(10007);
		assertEquals("ship it friday", db().getGroupByGroupId(gid).getDeclared());
		assertTrue(next(bob, "notice").get("modifyDoc").getAsString().contains("ship it friday"));

		im.changeNoDisturb(gid, 1, handler);
		awaitCode(10009);
		assertEquals(1, db().getGroupByGroupId(gid).getIsnodisturb());

		im.getAllGroup(handler, "");
		awaitCode(10013);
		assertEquals(1, db().getGroupList().size());

		im.removeGroupMember(gid, BOB, handler);
		awaitCode(10001);
		assertEquals(1, db().getGroupPersionList(gid).size());
		assertEquals("REMOVE_MEMBER", next(bob, "notice").get("type").getAsString());

		im.delGroup(gid, handler);
		awaitCode(10003);
		assertEquals(null, db().getGroupByGroupId(gid));

		String trip = group(bob, "create", null, "Trip", "").getAsJsonObject("group").get("groupId").getAsString();
		group(bob, "invite", trip, ALICE);
		await("bob's group", () -> db().getGroupByGroupId(trip) != null);
		settle();
		im.delGroup(trip, handler);
		awaitCode(10004);
		im.quitTheGroup(trip, handler);
		awaitCode(10005);
		assertEquals(null, db().getGroupByGroupId(trip));
		assertEquals("QUIT", next(bob, "notice").get("type").getAsString());
	}

	private List<String> lines(String gid) {
		List<String> texts = new ArrayList<String>();
		for (YuntxBaseMsg m : db().getGroupMessageList(gid, 0, 50)) {
			assertEquals(10, m.getMessagebodytype());
			texts.add(0, m.getText());
		}
		return texts;
	}

	/**
	 * The notices of bob's group reach alice as member changes and system lines: she is
	 * invited (the group is saved), carol is invited and removed (the count follows), the notice
	 * and name change (im_groupname_change), the group is dismissed (it is gone).
	 */
	@Test
	public void turnsGroupNoticesIntoLinesAndMemberChanges() throws Exception {
		signIn();
		imLogin();
		ImRelayClient bob = relay(BOB, "ANDROID_PHONE");
		String gid = group(bob, "create", null, "Trip", "").getAsJsonObject("group").get("groupId").getAsString();
		group(bob, "invite", gid, ALICE);
		await("the group", () -> db().getGroupByGroupId(gid) != null && lines(gid).size() == 1);
		settle();
		group(bob, "invite", gid, CAROL);
		await("carol's line", () -> lines(gid).size() == 2);
		assertTrue(db().isExistGroupPersion(gid, CAROL) > 0);
		int count = db().getGroupByGroupId(gid).getCount();
		group(bob, "modify", gid, "bring boots", "Hiking trip");
		await("the new name", () -> broadcasts("im_groupname_change") == 1 && lines(gid).size() == 3);
		assertEquals("Hiking trip", db().getGroupByGroupId(gid).getName());
		settle();
		group(bob, "remove", gid, CAROL);
		await("the removal", () -> lines(gid).size() == 4);
		assertEquals(count - 1, db().getGroupByGroupId(gid).getCount());
		assertEquals(0, db().isExistGroupPersion(gid, CAROL));
		assertEquals("[You are now a member of the group, Invited Carol Chen to join the group, New group notice: bring boots, "
				+ "Bob Li removed Carol Chen from the group]", lines(gid).toString());
		group(bob, "delete", gid);
		await("the dismissal", () -> db().getGroupByGroupId(gid) == null && broadcasts("im_groupdisdeldis") > 0);
	}

	/**
	 * Alice signed in on her PC too: the login finds it (im_ecispconlinechange); presence
	 * of bob (online) and carol (offline) answers 1024 with their states; the PC logging out
	 * reaches the app's YuntxNotifyReceiver; 1023 once alice's IM is logged out.
	 */
	@Test
	public void findsPresenceAndThePcOnline() throws Exception {
		signIn();
		ImRelayClient pc = relay(ALICE, "PC");
		imLogin();
		await("the PC state", () -> broadcasts("im_ecispconlinechange") == 1);
		assertTrue(com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper.getInstance(app)
				.getBoolean(com.welmerex.util.IMUtil.PCONLINE_ECISONLINE, false));

		relay(BOB, "ANDROID_PHONE");
		com.welmerex.im.imout.yuntxImGroup.getUsersState(new String[] { BOB, CAROL }, handler, false);
		awaitCode(1024);
		java.util.Map<?, ?> states = (java.util.Map<?, ?>) objs.get(codes.indexOf(1024));
		assertEquals(Boolean.TRUE, states.get(BOB));
		assertEquals(Boolean.FALSE, states.get(CAROL));

		pc.logout();
		await("the PC gone", () -> broadcasts("im_ecispconlinechange") == 2);
		assertFalse(com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper.getInstance(app)
				.getBoolean(com.welmerex.util.IMUtil.PCONLINE_ECISONLINE, true));

		ImCoreHelperManger.getInstance().imLogout();
		com.welmerex.im.imout.yuntxImGroup.getUsersState(new String[] { BOB }, handler, false);
		awaitCode(1023);
	}

	/**
	 * A message stays revocable for 5 minutes after it is sent (FhimUtils' list, which the
	 * Fhim back end fills); then, and for a Yuntongxun message (whose SDK cannot revoke), the
	 * user is told it is too late.
	 */
	@Test
	public void revokesOwnMessagesWithinFiveMinutes() throws Exception {
		signIn();
		imLogin();
		relay(BOB, "ANDROID_PHONE");
		ImCoreHelperManger.getInstance().sendMessage_Txt(ALICE, BOB, "oops", "");
		String id = sent(1).getMessageid();
		ImCoreHelperManger.getInstance().sendMsgevokeSelfMessage(BOB, id);
		assertEquals(app.getString(com.gzcentaline.mobileark.R.string.im_revoke_time_out), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		org.robolectric.shadows.ShadowToast.reset();
		com.welmerex.imsdk.network.IMCommNormalMessage fresh = new com.welmerex.imsdk.network.IMCommNormalMessage();
		fresh.msgid = 7001;
		com.welmerex.im.imManger.FhimUtils.saveRevokeMsg(fresh);
		ImCoreHelperManger.getInstance().sendMsgevokeSelfMessage(BOB, "7001");
		assertEquals(0, org.robolectric.shadows.ShadowToast.shownToastCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		ImCoreHelperManger.getInstance().sendMsgevokeSelfMessage(BOB, "7001");
		assertEquals(app.getString(com.gzcentaline.mobileark.R.string.im_revoke_time_out), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}
