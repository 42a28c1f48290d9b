/*
 * Robolectric integration tests for the Fhim instant-messaging back end. Alice signs in through
 * the app's own login screens. Bob is a bare IMCommService client, logged in with the IM number
 * and secret returned by a direct MOS login to the same StandInServer. Every test brings alice's
 * IM online, then waits in waitFor, by idling the main looper and sleeping, for effects seen by
 * bob's Peer, by Handler codes, by the chat history store or by progress broadcasts. setUp clears
 * singletons left by earlier tests, and tearDown logs both clients out before stopping the server.
 */
package com.welmerex.im.fhim;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.ImDbManager;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.imsdk.network.IMCommCallbacks;
import com.welmerex.imsdk.network.IMCommDownloadListener;
import com.welmerex.imsdk.network.IMCommEventListener;
import com.welmerex.imsdk.network.IMCommUploadListener;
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
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.rtc.service.store.dataobj.content.ContentParser;
import com.welmerex.rtc.service.store.dataobj.content.DocumentContent;
import com.welmerex.rtc.service.store.dataobj.content.ImageContent;
import com.welmerex.rtc.service.store.dataobj.content.VoiceContent;
import com.welmerex.util.IMUtil;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.standin.FhimImServer;
import com.welmerex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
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
	/**
	 * Started by setUp for each test and stopped by tearDown.
	 */
	private StandInServer server;
	/**
	 * Bob's client. It stays null until bobOnline runs, which is why tearDown checks it before
	 * logging out.
	 */
	private IMCommService bob;
	/**
	 * JUnit makes a new test instance for each test, so this listener's lists start empty every
	 * time.
	 */
	private final Peer bobEvents = new Peer();

	/** What bob's client hears. */
	static class Peer implements IMCommEventListener {
		final List<IMCommNormalMessage> msgs = new ArrayList<IMCommNormalMessage>();
		final List<Integer> inputs = new ArrayList<Integer>();
		final List<Long> groups = new ArrayList<Long>();
		/**
		 * The last login result code; bobOnline waits for 200.
		 */
		int login;
		public void IMComm_onConnecting() {}
		public void IMComm_onHeartbeat() {}
		public void IMComm_onConnectResult(boolean success) {}
		public void IMComm_onConnectionClosed() {}
		public void IMComm_onLoginResult(int result, String msg) { login = result; }
		public void IMComm_onNormalMessage(IMCommNormalMessage message) { msgs.add(message); }
		public void IMComm_onMsgReaded(int sender, long[] msgids) {}
		public void IMComm_onGroupMemberChanged(long groupId) { groups.add(groupId); }
		public void IMComm_onKickOff() {}
		public void IMComm_onOnlineStatusChanged() {}
		public void IMComm_onInputStatusChanged(int sender, int status) { inputs.add(status); }
		public void IMComm_onSeltOtherStatus(int sender, int status) {}
	}

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(0);
		// The server reports IM type "3", which aliceOnline then expects in
		// GlobalConfig.im_isusable.
		FhimImServer.of(server).setImType("3");
		// Cleared so that the wait in aliceOnline sees this test's login, not a flag left true by
		// an earlier test.
		FhimMessageListener.imLoginStaus = false;
		// reset sets a static field to null, so each of these singletons is built again for this
		// test's context and server.
		reset(ContactFrameworkManager.class, "instance");
		reset(MAContactManager.class, "contactManager");
		reset(MAContactManager.class, "mcontext");
		reset(MemberHelper.class, "instance");
		// the IM stores of an earlier test: its chat database and its Fhim store
		reset(YuntxMsgManger.class, "mYuntxMsgManager");
		reset(ImDbManager.class, "dBManager");
		reset(ImDbManager.class, "yuntxDbHelper");
		reset(IMStoreService.class, "instance");
		reset(IMCommService.class, "instance");
		reset(MyFhImCoreHelper.class, "mFhBackgroundHandler");
		// the group-change lines (createGroupMemberChangeMsg) get the chat store with this context,
		// which an earlier test (YuntxImTest) left on its own app
		com.welmerex.util.YuntxImUtil.mContext = RuntimeEnvironment.getApplication();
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

	/**
	 * Works only for static fields, because set(null, ...) has no instance to write to.
	 */
	private static void reset(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper until the condition holds (60 s at most). */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// 3000 rounds with a 20 ms sleep give the 60 s bound. The looper is idled before each
		// check so that posted callbacks can change the state being polled.
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Bob uploads the clip and sends it to alice (10001) as a two-second voice message. */
	public static void sendVoice(IMCommService bob, File voice) throws Exception {
		// A one-element array lets the listener hand the slice hashes back. It stays null until
		// the upload finishes.
		String[][] slices = new String[1][];
		bob.uploadMedia(voice.getPath(), new IMCommUploadListener() {
			public void onUploadProcess(String taskId, long total, long done) {}
			public void onUploadFinished(String taskId, int r, String err, String[] hashes) { slices[0] = hashes; }
		});
		waitFor("bob's voice upload", () -> slices[0] != null);
		VoiceContent vc = new VoiceContent();
		// The file id is the IM library's MD5 and slice string for the clip. The slice list it
		// fills is discarded.
		vc.setFileId(com.welmerex.imsdk.network.impl.IMUtil.getFileMD5AndSliceStrings(voice, new ArrayList<String>()));
		vc.setFilename(voice.getName());
		vc.setFilesize(voice.length());
		// The slice hashes from the upload are joined with commas into the content.
		vc.setFileSlices(String.join(",", slices[0]));
		// The length of 2 is set by hand and is not measured from the clip.
		vc.voicelen = 2;
		sendToAlice(bob, "voice", vc.toString());
	}

	/** Bob sends alice (10001) a message of this type; the server fills in the sender. */
	public static void sendToAlice(IMCommService bob, String mime, String content) {
		IMCommNormalMessage msg = new IMCommNormalMessage();
		// 10001 is alice's IM number, as aliceOnline asserts.
		msg.receiver = 10001;
		msg.mime = mime;
		msg.content = content;
		msg.time = System.currentTimeMillis();
		// No callback is passed, so callers wait for the effect of the send instead of its result.
		bob.sendMsg(msg, null);
	}

	/** Alice signed in through the app, her contacts loaded, and the IM started past the licence check. */
	private MainPadActivity aliceOnline() throws Exception {
		// Start drives the app's login screens in the phone layout against this server's port, and
		// returns the screen shown after sign-in.
		Activity screen = Start.signIn(Start.toLogin(Start.PHONE, server.getPort()), "alice", "alice123");
		((MainPadActivity) screen).selectTab("contact");
		// settle returns the activity in front after the tab switch, which is expected to be
		// MainPadActivity.
		MainPadActivity main = (MainPadActivity) Start.settle();
		assertEquals("3", GlobalConfig.im_isusable);
		assertEquals("10001", GlobalConfig.im_account);
		// The IM login finishes asynchronously, and imLoginStaus turning true marks its end.
		ImCoreHelperManger.getInstance().initImsdk();
		waitFor("alice's IM login", () -> FhimMessageListener.imLoginStaus);
		return main;
	}

	/** Bob's IM client, signed in with the number and secret his MOS login hands out. */
	private void bobOnline() throws Exception {
		JsonObject mos = mosLogin("bob", "bob123");
		bob = new IMCommService();
		bob.setEventListener(bobEvents);
		// The IM address and port come from GlobalSet, which alice's app login fills in. That is
		// why bobOnline always runs after aliceOnline. The same port is passed in both port
		// arguments.
		int port = Integer.parseInt(GlobalSet.im_port);
		bob.setIMServerAddress(GlobalSet.im_ipaddress, port, port, false);
		// imAccount and imPassword are fields of the MOS login answer.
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
			// A form body in which the user name gets the demo domain, with the '@' URL-encoded as
			// %40.
			out.write(("method=mapps.userservice.login&username=" + user + "%40demo&password=" + password).getBytes(StandardCharsets.UTF_8));
		}
		// The whole answer is read and parsed as a single JSON object.
		return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private static List<YuntxBaseMsg> history(String session) {
		// Returns up to 50 messages, from offset 0, of one conversation in the app's chat store.
		// The session is a number such as 10002, or a group session such as g42.
		return YuntxMsgManger.getInstance(Global.getInstance().getContext()).getPerSionMessageList(session, 0, 50);
	}

	private static String texts(List<YuntxBaseMsg> msgs) {
		StringBuilder sb = new StringBuilder();
		for (YuntxBaseMsg m : msgs) {
			// Each text is followed by '|', so the tests can check containment across the whole
			// history.
			sb.append(m.getText()).append('|');
		}
		return sb.toString();
	}

	/**
	 * Login and logout; a text that failed while the connection was down is sent again
	 * after the next login; a second sign-in of the account puts this one off; a wrong IM secret
	 * fails the login.
	 */
	@Test
	public void logsInAndOutAndResends() throws Exception {
		aliceOnline();
		bobOnline();
		assertTrue(IMStoreService.instance.isOnline());
		// the connection drops
		IMCommService.instance.logout();
		assertFalse(IMStoreService.instance.isOnline());
		// Sent while offline, this text fails and is kept in the resend list.
		ImCoreHelperManger.getInstance().sendMessage_Txt(GlobalConfig.im_account, "10002", "queued while away", "");
		waitFor("the failed send kept for resending", () -> YuntxMsgManger.getInstance(Global.getInstance().getContext())
				.getResendMessageperson().size() == 1);
		// imreLogin signs in again, and the kept text is expected to go out once alice is back.
		ImCoreHelperManger.getInstance().imreLogin();
		waitFor("alice back", () -> IMStoreService.instance.isOnline());
		waitFor("the resend reaches bob", () -> {
			// idleFor advances the main looper's clock by 500 ms on each round, so delayed resend
			// tasks come due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return bobEvents.msgs.size() == 1;
		});
		assertEquals("queued while away", bobEvents.msgs.get(0).content);
		waitFor("nothing left to resend", () -> YuntxMsgManger.getInstance(Global.getInstance().getContext())
				.getResendMessageperson().isEmpty());

		// the same account signing in elsewhere puts this one off
		YuntxConstant.isLogedOutByOther = false;
		IMCommService other = new IMCommService();
		Peer otherEvents = new Peer();
		other.setEventListener(otherEvents);
		// The same server address, but 0 is passed as the second port, unlike bob's client.
		other.setIMServerAddress(GlobalSet.im_ipaddress, Integer.parseInt(GlobalSet.im_port), 0, false);
		other.login(10001, GlobalConfig.im_password);
		waitFor("alice put off", () -> YuntxConstant.isLogedOutByOther);
		assertEquals(200, otherEvents.login);
		assertFalse(IMStoreService.instance.isOnline());
		other.logout();

		// After this logout, the wrong password below makes the next imLogin fail. isLoinedFailed
		// is cleared first so that only this attempt can set it.
		ImCoreHelperManger.getInstance().imLogout();
		assertFalse(IMStoreService.instance.isOnline());
		assertFalse(FhimMessageListener.imLoginStaus);
		YuntxConstant.isLoinedFailed = false;
		GlobalConfig.im_password = "wrong";
		ImCoreHelperManger.getInstance().imLogin();
		waitFor("the refused login", () -> YuntxConstant.isLoinedFailed);
		assertFalse(FhimMessageListener.imLoginStaus);
		assertFalse(IMStoreService.instance.isOnline() && FhimMessageListener.imLoginStaus);
	}

	/**
	 * Text to bob and back; an image to bob and a voice message from him, each fetched by
	 * its slices; a message sent while alice is away arrives at her next login.
	 */
	@Test
	public void sendsAndReceivesText() throws Exception {
		aliceOnline();
		bobOnline();
		// The text goes to 10002, bob's number, and bob sees it as sent by 10001.
		ImCoreHelperManger.getInstance().sendMessage_Txt(GlobalConfig.im_account, "10002", "hello bob", "");
		waitFor("bob gets alice's text", () -> bobEvents.msgs.size() == 1);
		assertEquals("hello bob", bobEvents.msgs.get(0).content);
		assertEquals(10001, bobEvents.msgs.get(0).sender);

		sendToAlice(bob, "txt", "hi alice");
		waitFor("alice gets bob's text", () -> texts(history("10002")).contains("hi alice"));
		// The history holds both directions, since alice's sent text was stored too. The history
		// text is printed if the check fails.
		assertTrue(texts(history("10002")), texts(history("10002")).contains("hello bob"));

		File png = new File(Global.getInstance().getContext().getCacheDir(), "dot.png");
		try (OutputStream out = new java.io.FileOutputStream(png)) {
			// A blank 40 by 30 PNG, so the width bob receives can be checked.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ImCoreHelperManger.getInstance().sendMessage_Image(GlobalConfig.im_account, "10002", png.getPath(), true);
		waitFor("bob gets the image", () -> bobEvents.msgs.size() == 3);
		ImageContent image = ContentParser.getImage(bobEvents.msgs.get(2));
		assertEquals(40, image.width);
		File got = new File(Global.getInstance().getContext().getCacheDir(), "got.png");
		int[] result = new int[1];
		// Bob fetches the image by its hash, its size and its comma-separated slice list.
		bob.downloadMedia(image.hash, image.filesize, image.imageslices.split(","), got.getPath(), new IMCommDownloadListener() {
			public void onDownloadProcess(String taskId, long total, long done) {}
			public void onDownloadFinished(String taskId, int r, String err) { result[0] = r; }
		});
		// 0 means the download has not finished; the finish callback stores the result code.
		waitFor("bob's image download", () -> result[0] != 0);
		assertEquals(200, result[0]);
		// The downloaded file's MD5 and slice string must equal the image hash, which shows the
		// bytes match.
		assertEquals(image.hash, com.welmerex.imsdk.network.impl.IMUtil.getFileMD5AndSliceStrings(got, new ArrayList<String>()));

		// 3000 random bytes, well under one 512 KB slice.
		File voice = randomFile("hello.amr", 3000);
		sendVoice(bob, voice);
		// Alice's copy is saved under the audio path for bob's session, with the original file
		// name.
		File heard = new File(IMUtil.getAudioSavePath("10002") + "hello.amr");
		waitFor("alice's voice download", () -> heard.exists());
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(voice.toPath()), Files.readAllBytes(heard.toPath())));

		// offline: sent while alice is signed out, fetched by her next login
		ImCoreHelperManger.getInstance().imLogout();
		// The status query is repeated until the server reports 0 for alice. The sleep gives the
		// answer time to arrive before the looper runs its callback.
		int[][] status = new int[1][];
		waitFor("the server sees alice gone", () -> {
			bob.getOnlineStatus(new int[] { 10001 }, (r, m, statuses) -> status[0] = statuses);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			return status[0] != null && status[0][0] == 0;
		});
		sendToAlice(bob, "txt", "while you were away");
		waitFor("the server keeps bob's text", () -> bobEvents.msgs.size() == 5);
		// Alice is offline, so the text is not stored yet.
		assertFalse(texts(history("10002")).contains("while you were away"));
		ImCoreHelperManger.getInstance().imLogin();
		// After login, the offline sync delivers the text. IMStoreService's last received message
		// shows it, and the history is then checked separately.
		waitFor("alice's offline sync", () -> IMStoreService.instance.getLastReceivedMsg() != null
				&& "while you were away".equals(IMStoreService.instance.getLastReceivedMsg().content));
		waitFor("the offline text stored", () -> texts(history("10002")).contains("while you were away"));
	}

	/** Typing state to bob, a read receipt, and the revoke of a sent message. */
	@Test
	public void typingReadReceiptsAndRevoke() throws Exception {
		aliceOnline();
		bobOnline();
		// Empty strings are passed for the last two arguments, and bob sees input status 1.
		ImCoreHelperManger.getInstance().sendMessageInput(GlobalConfig.im_account, "10002", "", "");
		waitFor("bob sees alice typing", () -> bobEvents.inputs.contains(1));

		ImCoreHelperManger.getInstance().sendMessage_Txt(GlobalConfig.im_account, "10002", "read me", "");
		waitFor("bob gets the text", () -> bobEvents.msgs.size() == 1);
		// The server's msgid for this text is used for both the receipt and the revoke.
		long msgid = bobEvents.msgs.get(0).msgid;
		ImCoreHelperManger.getInstance().sendMsgOtherReaded("10002", "" + msgid);
		// The receipt arrives as an ordinary message with mime system_readreply, carrying the
		// msgid in its content.
		waitFor("bob gets alice's receipt", () -> bobEvents.msgs.size() == 2);
		assertEquals("system_readreply", bobEvents.msgs.get(1).mime);
		assertTrue(bobEvents.msgs.get(1).content.contains("" + msgid));

		ImCoreHelperManger.getInstance().sendMsgevokeSelfMessage("10002", "" + msgid);
		waitFor("bob gets the revoke", () -> bobEvents.msgs.size() == 3);
		assertEquals("system_revise", bobEvents.msgs.get(2).mime);
		assertTrue(bobEvents.msgs.get(2).content.contains("" + msgid));
		// a message never sent from here cannot be revoked
		ImCoreHelperManger.getInstance().sendMsgevokeSelfMessage("10002", "1");
		// A fixed wait instead of waitFor, because the check is that nothing arrives.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, bobEvents.msgs.size());
	}

	/** The html5 send reports success, and failure for an account the server lacks. */
	@Test
	public void html5SendReportsItsResult() throws Exception {
		aliceOnline();
		final List<String> results = new ArrayList<String>();
		// Each outcome adds one entry, so the order shows which send got which result.
		SendMessageListener listener = new SendMessageListener() {
			public void onSuccess() { results.add("ok"); }
			public void onFailed(String error) { results.add("failed"); }
		};
		ImCoreHelperManger.getInstance().sendMessage_Text_html("10002", "from a page", listener);
		waitFor("the html5 success", () -> results.size() == 1);
		// 19999 has no account on the server.
		ImCoreHelperManger.getInstance().sendMessage_Text_html("19999", "to nobody", listener);
		waitFor("the html5 failure", () -> results.size() == 2);
		assertEquals("[ok, failed]", results.toString());
		// Finished sends leave the html5 pending map, after success and after failure alike.
		assertTrue(FhimMessageListener.sendMessagesMapHtml5.isEmpty());
	}

	/** Codes a Handler receives. */
	private static Handler recorder(final List<Integer> codes) {
		// Messages are handled on the main looper, so codes arrive only when waitFor idles it.
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				codes.add(msg.what);
			}
		};
	}

	/**
	 * A group with bob: created, listed, renamed, its notice changed, muted, carol added and
	 * removed, handed to bob, left; another one deleted. Only the owner may delete or remove others.
	 */
	@Test
	public void managesGroups() throws Exception {
		aliceOnline();
		bobOnline();
		List<Integer> codes = new ArrayList<Integer>();
		Handler h = recorder(codes);
		ImCoreHelperManger im = ImCoreHelperManger.getInstance();
		// Creates a group with bob as a member, with this Handler receiving the result codes. The
		// group id is taken from bob's group-change event.
		im.doCreateGroup("Team", "welcome", 0, 0, true, 0, new String[] { "10002" }, h, null);
		waitFor("the group created", () -> codes.contains(10016));
		waitFor("bob told of the group", () -> !bobEvents.groups.isEmpty());
		long gid = bobEvents.groups.get(0);
		// A group session is the group id with a 'g' prefix.
		String session = "g" + gid;
		List<String> listed = new ArrayList<String>();
		// Each answer is recorded as the ok flag and the id list. For example, 'true [g42]' means
		// one group.
		im.outGetAllGroupId((ok, groupIds) -> listed.add(ok + " " + groupIds));
		waitFor("the group ids for outside callers", () -> !listed.isEmpty());
		assertEquals("true [" + session + "]", listed.get(0));
		int[] result = new int[1];
		// The server answers 403 because bob is not the owner.
		bob.deleteGroup(gid, (r, m) -> result[0] = r);
		waitFor("bob's delete refused", () -> result[0] == 403);

		// The group details passed along with the rename, notice and owner changes.
		GetIMGroupResponse.IMGroupInfo info = new GetIMGroupResponse.IMGroupInfo();
		info.name = "Team";
		info.declared = "welcome";
		info.groupTodo = "";
		info.isdiscuss = "1";
		im.changeGroupName(Global.getInstance().getContext(), session, "Team 2", info, h);
		waitFor("renamed", () -> codes.contains(10007));
		waitFor("the new name stored", () -> YuntxMsgManger.getInstance(Global.getInstance().getContext())
				.getGroupByGroupId(session) != null && "Team 2".equals(YuntxMsgManger.getInstance(Global.getInstance().getContext())
				.getGroupByGroupId(session).getName()));
		// The codes are cleared so that the next wait, for the same code, sees only the notice
		// change.
		codes.clear();
		info.name = "Team 2";
		im.changeGroupNotice(Global.getInstance().getContext(), session, "meet at 10", info, h);
		waitFor("the notice changed", () -> codes.contains(10007));
		IMCommCallbacks.GroupInfo[] seen = new IMCommCallbacks.GroupInfo[1];
		bob.getGroupInfo(gid, (r, m, g) -> seen[0] = g);
		waitFor("bob reads the group", () -> seen[0] != null);
		assertEquals("Team 2", seen[0].name);
		assertEquals("meet at 10", seen[0].notice);

		im.changeNoDisturb(session, 1, h);
		waitFor("muted", () -> codes.contains(10009));
		// The Fhim store reports block status 1 for the muted group.
		assertEquals(1, IMStoreService.instance.getGroupBlockStatus(gid));

		// 10003 is carol, and the same handler is passed for both handler arguments.
		im.addGroupMember(session, "", 0, new String[] { "10003" }, h, h);
		waitFor("carol added", () -> codes.contains(9));
		im.removeGroupMember(session, "10003", h);
		waitFor("carol removed", () -> codes.contains(10001));

		im.changeGroupOwner(Global.getInstance().getContext(), session, "10002", "Bob Li", info, h);
		waitFor("bob owns it", () -> codes.contains(10019));
		// The group now belongs to bob, so alice's attempt to remove him returns a different code
		// from carol's removal.
		im.removeGroupMember(session, "10002", h);
		waitFor("alice may no longer remove bob", () -> codes.contains(10002));
		im.quitTheGroup(session, h);
		waitFor("alice left", () -> codes.contains(10005));
		seen[0] = null;
		bob.getGroupInfo(gid, (r, m, g) -> seen[0] = g);
		waitFor("bob reads the group", () -> seen[0] != null);
		// Bob is now the creator and the only member, since alice has left.
		assertEquals(10002, seen[0].creator);
		assertEquals("[10002]", java.util.Arrays.toString(seen[0].members));

		im.doCreateGroup("Short lived", "", 0, 0, true, 0, new String[] { "10002" }, h, null);
		// The second group is told apart from the first by its id.
		waitFor("bob told of the second group", () -> bobEvents.groups.stream().anyMatch(g -> g != gid));
		long second = bobEvents.groups.stream().filter(g -> g != gid).findFirst().get();
		im.delGroup("g" + second, h);
		waitFor("deleted", () -> codes.contains(10003));
		long[][] ids = new long[1][];
		bob.getGroups((r, m, list, tss) -> ids[0] = list);
		waitFor("bob's groups", () -> ids[0] != null);
		// Only the first group remains in bob's list.
		assertEquals("[" + gid + "]", java.util.Arrays.toString(ids[0]));
	}

	/** A file of this many random bytes (more than one 512 KB slice). */
	private static File randomFile(String name, int size) throws Exception {
		File f = new File(Global.getInstance().getContext().getCacheDir(), name);
		byte[] data = new byte[size];
		// Seeding Random with the size makes the content the same on every run for a given size.
		new Random(size).nextBytes(data);
		Files.write(f.toPath(), data);
		return f;
	}

	private static float lastProgress(boolean send) {
		float last = -1;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Keeps the value of the last progress broadcast in the asked direction, or -1 if
			// there is none. The default of !send means an intent without issend never matches.
			if ("refresh_progress_action".equals(i.getAction()) && i.getBooleanExtra("issend", !send) == send) {
				last = i.getFloatExtra("progress", -1);
			}
		}
		return last;
	}

	/** A document to bob and one from him, each moved in slices with progress. */
	@Test
	public void movesDocuments() throws Exception {
		aliceOnline();
		bobOnline();
		// 700 KB over 512 KB slices needs 2 slices, as asserted below.
		File report = randomFile("report.bin", 700 * 1024);
		ImCoreHelperManger.getInstance().sendMessage_File(GlobalConfig.im_account, "10002", report.getPath());
		waitFor("bob gets the file message", () -> bobEvents.msgs.size() == 1);
		assertEquals("file", bobEvents.msgs.get(0).mime);
		DocumentContent doc = ContentParser.getDocument(bobEvents.msgs.get(0));
		assertEquals(2, doc.slicenum);
		// The upload progress for the send ends at 100.
		waitFor("the upload done", () -> lastProgress(true) == 100f);
		File got = new File(Global.getInstance().getContext().getCacheDir(), "got.bin");
		int[] result = new int[1];
		// Documents are fetched by file id, size and slice count, rather than by a slice list.
		bob.downloadDocument(doc.fileid, doc.filesize, doc.slicenum, got.getPath(), new IMCommDownloadListener() {
			public void onDownloadProcess(String taskId, long total, long done) {}
			public void onDownloadFinished(String taskId, int r, String err) { result[0] = r; }
		});
		waitFor("bob's download", () -> result[0] != 0);
		assertEquals(200, result[0]);
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(report.toPath()), Files.readAllBytes(got.toPath())));

		// from bob: uploaded, announced, then fetched by alice from its message
		File plan = randomFile("plan.bin", 600 * 1024);
		DocumentContent planDoc = new DocumentContent();
		// A unique id from nanoTime, so the history check matches this upload and no earlier one.
		planDoc.fileid = "plan-" + System.nanoTime();
		planDoc.filename = plan.getName();
		planDoc.setDocumentSize(plan.length());
		// Reset because result[0] still holds the download's 200, which would end the wait below
		// at once.
		result[0] = 0;
		bob.uploadDocument(planDoc.fileid, plan.getPath(), new IMCommUploadListener() {
			public void onUploadProcess(String taskId, long total, long done) {}
			public void onUploadFinished(String taskId, int r, String err, String[] hashes) { result[0] = r; }
		});
		waitFor("bob's upload", () -> result[0] == 200);
		sendToAlice(bob, "file", planDoc.toString());
		// The wait reads the first history row and looks for the file id in its remote path.
		waitFor("alice gets the file message", () -> !history("10002").isEmpty() && String.valueOf(history("10002").get(0).getRemotepath()).contains(planDoc.fileid));
		YuntxBaseMsg row = history("10002").get(0);
		// Fetches the document from the stored row into the IM file path for bob's session, under
		// the original name.
		ImCoreHelperManger.getInstance().downloadDocument(row);
		File saved = new File(IMUtil.getImFileSavePath("10002") + "plan.bin");
		waitFor("alice's download", () -> saved.exists());
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(plan.toPath()), Files.readAllBytes(saved.toPath())));
		// The receiving progress ends at 100 too.
		assertEquals(100f, lastProgress(false), 0f);
	}
}
