/*
 * Drives the chat screen as a user would, after ImScreens signs alice in against a local
 * StandInServer and stores incoming messages. It covers history paging and drafts, sending text,
 * the long-press menu, mentions and emoji, location, photos and short video, files, and voice
 * recording. On the Fhim back end it also covers typing, read receipts and revoke. Private helpers
 * reach into the screen's fields by name (the message adapter, the input bar's buttons and grids).
 * Others act as bob through the relay or Fhim server, so both sides of a conversation are checked.
 * Steps that finish on background threads are polled with ImScreens.await, which idles the main
 * looper between checks; Start.settle runs pending UI work and returns the front activity.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.content.Intent;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.os.Environment;
import android.widget.ListView;
import com.welmerex.mobileark.ui.activity.selector.HomeActivity;
import java.nio.file.Files;
import com.welmerex.util.Utils;
import org.robolectric.Robolectric;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import com.welmerex.mobileark.ui.activity.PhotoViewActivity;
import com.welmerex.photoselecter.ui.GalleryActivity;
import java.io.File;
import java.io.FileOutputStream;
import com.welmerex.mobileark.ui.activity.location.DetailActivity;
import com.welmerex.mobileark.ui.activity.location.LocationActivity;
import static org.robolectric.Shadows.shadowOf;
import android.widget.EditText;
import android.widget.GridView;
import com.welmerex.mobileark.ui.widget.msg.Emoji;
import java.util.List;
import android.widget.PopupWindow;
import com.welmerex.mobileark.ui.activity.TransformInfoActivity;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.gson.JsonParser;
import com.welmerex.im.fhim.FhimMessageListener;
import com.welmerex.imsdk.network.IMCommEventListener;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.imsdk.network.IMCommService;
import com.welmerex.mobileark.model.GlobalSet;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import java.io.OutputStream;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import android.support.v7.widget.RecyclerView;
import com.welmerex.photoselecter.PhotoSelecterTest;
import com.welmerex.photoselecter.ui.WxAlbumActivity;
import com.welmerex.mobileark.ui.activity.workcircle.ShowWorkCirleActivityTest;
import android.app.AlertDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.standin.ImRelayClient;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import android.media.MediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import com.welmerex.mobileark.ui.activity.im.shortview.VideoPlayFullScreenActivity;
import com.welmerex.mobileark.ui.activity.im.shortview.VideoRecordActivity;

import com.gzcentaline.mobileark.R;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mobileark.Start;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.ui.adapter.im.ChatMsgViewAdapter;
import com.welmerex.mobileark.ui.fragment.IMFragment;
import com.welmerex.mobileark.ui.widget.XListView;
import com.welmerex.mobileark.ui.widget.msg.MsgRelativeLayout;
import com.welmerex.standin.StandInServer;
import com.welmerex.util.IMUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A conversation opened from the message tab. */
@RunWith(RobolectricTestRunner.class)
public class MessageChatActivityTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		// Each test gets its own server and a reset IM state, so rows and sessions never carry
		// over between tests.
		server = StandInServer.start(0);
		ImScreens.reset();
	}

	@After
	public void tearDown() {
		// the IM long poll ends before the server, posting nothing into the next test
		com.yuntongxun.ecsdk.ECDevice.unInitial();
		server.stop();
	}

	/**
	 * The chat's message adapter is a private field, read by reflection; its items are
	 * YuntxBaseMsg rows, oldest at index 0.
	 */
	private static ChatMsgViewAdapter rows(Activity chat) throws Exception {
		return (ChatMsgViewAdapter) ImScreens.get(chat, "mChatMsgViewAdapter");
	}

	/**
	 * The input bar at the bottom of the chat; its private buttons, grids and input are read with
	 * ImScreens.get.
	 */
	private static MsgRelativeLayout bar(Activity chat) {
		return (MsgRelativeLayout) chat.findViewById(R.id.msg_chat_bottom);
	}

	/** Pages of 20 from the local history, older ones on pull; opening marks read; the draft is kept. */
	@Test
	public void pagesHistoryMarksReadAndKeepsDraft() throws Exception {
		MainPadActivity main = ImScreens.toMessages(server.getPort());
		IMFragment tab = (IMFragment) main.getCurrentFragment();
		String bob = ImScreens.bob();
		// Starts 100 s in the past, and each message is one second later. So m1..m25 sort in order
		// and all lie before now (m25 is 75 s ago).
		long t = System.currentTimeMillis() - 100000;
		for (int i = 1; i <= 25; i++) {
			// post rather than receive, so all 25 are queued without settling after each one.
			ImScreens.post(bob, bob, "m" + i, t + i * 1000);
		}
		Start.settle();
		ImScreens.showSessions(tab);
		Start.settle();
		// Before the chat opens, all 25 count as unread on the session.
		assertEquals(25, YuntxMsgManger.getInstance(main).getSessionNoticeById(bob).getUnreadcount());

		Activity chat = ImScreens.open(main, 0);
		assertTrue(chat instanceof MessageChatActivity);
		ChatMsgViewAdapter rows = rows(chat);
		// The first page holds the 20 newest, m6..m25, with m25 last at index 19.
		assertEquals(20, rows.getCount());
		assertEquals("m25", ((YuntxBaseMsg) rows.getItem(19)).getText());
		// Opening the chat resets the session's unread count to 0.
		assertEquals(0, YuntxMsgManger.getInstance(main).getSessionNoticeById(bob).getUnreadcount());
		((XListView) chat.findViewById(R.id.msg_chat_list)).beginRefesh();
		// The pull loads the remaining 5 older messages above the page, making 25 with m1 at index
		// 0.
		Start.settle();
		assertEquals(25, rows.getCount());
		assertEquals("m1", ((YuntxBaseMsg) rows.getItem(0)).getText());

		bar(chat).setMsgContent("see you later");
		// Finishing while the bar holds text stores that text as the session's draft.
		chat.finish();
		Start.settle();
		assertEquals("see you later", YuntxMsgManger.getInstance(main).getSessionNoticeById(bob).getDraft());
		ImScreens.showSessions(tab);
		Start.settle();
		// After the sessions are reloaded, the tab shows the draft on bob's row.
		assertTrue(Start.screen(main).contains("see you later"));
		chat = ImScreens.open(main, 0);
		// Reopening the chat puts the draft back into the bar.
		assertEquals("see you later", bar(chat).getMsgContent().toString());
	}

	/** Send posts the row at once; text over 2047 characters is refused. */
	@Test
	public void sendsTextAndRefusesTooLong() throws Exception {
		MainPadActivity main = ImScreens.toMessages(server.getPort());
		IMFragment tab = (IMFragment) main.getCurrentFragment();
		String bob = ImScreens.bob();
		ImScreens.receive(bob, bob, "hi");
		ImScreens.showSessions(tab);
		Start.settle();
		Activity chat = ImScreens.open(main, 0);

		bar(chat).setMsgContent("hello bob");
		// The send button is a private field of the bar, so it is reached by reflection.
		View send = (View) ImScreens.get(bar(chat), "mBtnSend");
		send.performClick();
		Start.settle();
		ChatMsgViewAdapter rows = rows(chat);
		// The new row is appended last and is from alice's own account.
		YuntxBaseMsg last = (YuntxBaseMsg) rows.getItem(rows.getCount() - 1);
		assertEquals("hello bob", last.getText());
		assertEquals(IMUtil.getMineLoginName(), last.getFrom());
		// Building the row's view checks that the text is rendered, not only stored in the model.
		View row = rows.getView(rows.getCount() - 1, null, (ViewGroup) chat.findViewById(R.id.msg_chat_list));
		assertEquals("hello bob", ((TextView) row.findViewById(R.id.tv_chatcontent)).getText().toString());

		StringBuilder tooLong = new StringBuilder();
		// 2048 characters, one more than the 2047 that send accepts.
		while (tooLong.length() < 2048) {
			tooLong.append("x");
		}
		int before = rows.getCount();
		bar(chat).setMsgContent(tooLong);
		send.performClick();
		Start.settle();
		// A refused text adds no row and shows the too-long toast instead.
		assertEquals(before, rows.getCount());
		assertEquals(chat.getString(R.string.im_sendmessage_toolang), ShadowToast.getTextOfLatestToast());
	}

	/** The menu of a long-pressed text: copy, delete, forward (TransformInfoActivity); a double tap enlarges it. */
	@Test
	public void actsOnAMessage() throws Exception {
		MainPadActivity main = ImScreens.toMessages(server.getPort());
		IMFragment tab = (IMFragment) main.getCurrentFragment();
		String bob = ImScreens.bob();
		ImScreens.receive(bob, bob, "first");
		ImScreens.receive(bob, bob, "copy me");
		ImScreens.showSessions(tab);
		Start.settle();
		Activity chat = ImScreens.open(main, 0);
		ChatMsgViewAdapter rows = rows(chat);
		ViewGroup list = (ViewGroup) chat.findViewById(R.id.msg_chat_list);
		// Row 0 is "first" and row 1 is "copy me"; the row view is built off screen to reach its
		// text bubble.
		TextView text = (TextView) rows.getView(1, null, list).findViewById(R.id.tv_chatcontent);
		// One PopupWindow owned by the adapter serves every long press, so it is read once and
		// used for copy, forward and delete below.
		PopupWindow menu = (PopupWindow) ImScreens.get(rows, "titlePopup");

		text.performLongClick();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.menu_copy).performClick();
		ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy puts the bubble's text on the system clipboard.
		assertEquals("copy me", clip.getText().toString());

		text.performLongClick();
		menu.getContentView().findViewById(R.id.menu_transmit).performClick();
		Activity forward = Start.settle();
		assertTrue(forward instanceof TransformInfoActivity);
		forward.finish();
		Start.settle();

		text.performClick();
		// Two clicks in a row count as the double tap that opens IMEnlargeActivity.
		text.performClick();
		Activity enlarged = Start.settle();
		assertTrue(enlarged instanceof IMEnlargeActivity);
		assertTrue(Start.screen(enlarged).contains("copy me"));
		enlarged.finish();
		Start.settle();

		text.performLongClick();
		menu.getContentView().findViewById(R.id.menu_delete).performClick();
		Start.settle();
		// Delete removes both the row and the stored message, leaving only "first".
		assertEquals(1, rows.getCount());
		assertEquals(1, YuntxMsgManger.getInstance(main).getPerSionMessageList(bob, 0, 20).size());
	}

	/** In a group: a long-pressed avatar puts "@name" in the bar, an emoji is added, and both go out. */
	@Test
	public void sendsAnEmojiAndAMention() throws Exception {
		MainPadActivity main = ImScreens.toMessages(server.getPort());
		Activity chat = ImScreens.openGroupChat(main);
		ChatMsgViewAdapter rows = rows(chat);
		ViewGroup list = (ViewGroup) chat.findViewById(R.id.msg_chat_list);
		// Row 0 is bob's "hello group"; a long press on his left avatar inserts a mention of him
		// into the bar.
		rows.getView(0, null, list).findViewById(R.id.tv_userhead_left).performLongClick();
		// The mention ends in U+2005 rather than a plain space. The sent text below expects an
		// ordinary space after the name.
		assertEquals("@Bob Li\u2005", bar(chat).getMsgContent().toString());

		((View) ImScreens.get(bar(chat), "mBtnEmoji")).performClick();
		ViewPager pages = (ViewPager) ImScreens.get(bar(chat), "mEmojiPager");
		GridView first = (GridView) ((List<?>) ImScreens.get(pages.getAdapter(), "views")).get(0);
		EditText input = (EditText) ImScreens.get(bar(chat), "mEtInput");
		// The cursor goes to the end so the emoji lands after the mention, not at position 0.
		input.setSelection(input.length());
		first.performItemClick(null, 0, 0);
		// getTxt is the emoji's text form as it appears inside the sent message.
		String emoji = ((Emoji) first.getAdapter().getItem(0)).getTxt();
		bar(chat).setMsgContentAppend(" see the doc");
		((View) ImScreens.get(bar(chat), "mBtnSend")).performClick();
		Start.settle();

		YuntxBaseMsg sent = (YuntxBaseMsg) rows.getItem(rows.getCount() - 1);
		assertEquals("@Bob Li " + emoji + " see the doc", sent.getText());
		// The message's userdata carries the mentioned account and nickname as JSON fields.
		assertTrue(sent.getUserdata(), sent.getUserdata().contains("\"account\":\"" + ImScreens.bob() + "\"")
				&& sent.getUserdata().contains("\"nickname\":\"Bob Li\""));
	}

	/** Opens the more panel and taps its item with this label; returns the screen it opens. */
	private static Activity more(Activity chat, int label) throws Exception {
		((View) ImScreens.get(bar(chat), "mBtnMore")).performClick();
		// The more panel's grid of items, filled when the more button is pressed.
		GridView grid = (GridView) ImScreens.get(bar(chat), "mMoreGrid");
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			// Each cell is built with getView and matched on its label string, so the test does
			// not depend on item order.
			if (chat.getString(label).equals(((TextView) item).getText().toString())) {
				grid.performItemClick(item, i, i);
				return Start.settle();
			}
		}
		// Fails loudly if the panel has no item with that label.
		throw new AssertionError("no item " + chat.getString(label));
	}

	/** A place picked in LocationActivity goes out as a location message; a tap on it opens its detail. */
	@Test
	public void sendsALocationAndShowsIt() throws Exception {
		MainPadActivity main = ImScreens.toMessages(server.getPort());
		String bob = ImScreens.bob();
		ImScreens.receive(bob, bob, "where are you?");
		ImScreens.showSessions((IMFragment) main.getCurrentFragment());
		Start.settle();
		Activity chat = ImScreens.open(main, 0);

		Activity pick = more(chat, R.string.w_more_location);
		assertTrue(pick instanceof LocationActivity);
		// Taking the chat's pending request here lets the place be handed back for it below.
		Intent asked = shadowOf(chat).getNextStartedActivityForResult().intent;
		((EditText) pick.findViewById(R.id.ui_location_address)).setText("1 Harbour Road");
		((EditText) pick.findViewById(R.id.ui_location_lat)).setText("22.28");
		((EditText) pick.findViewById(R.id.ui_location_lng)).setText("114.17");
		pick.findViewById(R.id.ui_location_ok).performClick();
		// The location screen returns the typed address and coordinates in its result intent.
		Intent place = shadowOf(pick).getResultIntent();
		Start.settle();
		// Handing the result back to the chat is what sends the location message.
		shadowOf(chat).receiveResult(asked, Activity.RESULT_OK, place);
		Start.settle();

		ChatMsgViewAdapter rows = rows(chat);
		YuntxBaseMsg sent = (YuntxBaseMsg) rows.getItem(rows.getCount() - 1);
		// The address travels in the message's userdata.
		assertTrue(sent.getUserdata(), sent.getUserdata().contains("1 Harbour Road"));
		View row = rows.getView(rows.getCount() - 1, null, (ViewGroup) chat.findViewById(R.id.msg_chat_list));
		// A location row shows its location layout with the address text.
		assertEquals(View.VISIBLE, row.findViewById(R.id.message_location_layout).getVisibility());
		assertEquals("1 Harbour Road", ((TextView) row.findViewById(R.id.tv_location_address)).getText().toString());
		row.findViewById(R.id.iv_location_preview).performClick();
		// A tap on the preview opens DetailActivity.
		assertTrue(Start.settle() instanceof DetailActivity);
	}

	/**
	 * A picture picked in the album (PhotoSelecter) goes out as an image; so does a photo from the
	 * camera, confirmed in GalleryActivity; a tap opens PhotoViewActivity. A short video from the
	 * recorder goes out, plays in its row and full screen.
	 */
	@Test
	public void sendsPhotosAndAShortVideoAndShowsThem() throws Exception {
		MainPadActivity main = ImScreens.toMessages(server.getPort());
		String bob = ImScreens.bob();
		ImScreens.receive(bob, bob, "send me a photo");
		ImScreens.showSessions((IMFragment) main.getCurrentFragment());
		Start.settle();
		Activity chat = ImScreens.open(main, 0);

		// The album's picture provider gets one row for a.png, so the album grid shows exactly one
		// picture.
		ImScreens.set(PhotoSelecterTest.Pictures.class, "rows",
				new String[][] { { "1", ShowWorkCirleActivityTest.picture("a.png"), "Camera", "100", "1" } });
		// Registered under MediaStore.AUTHORITY so that the app's media queries reach it.
		Robolectric.buildContentProvider(PhotoSelecterTest.Pictures.class).create(MediaStore.AUTHORITY);
		Activity album = more(chat, R.string.w_more_album);
		assertTrue(album instanceof WxAlbumActivity);
		RecyclerView grid = (RecyclerView) album.findViewById(R.id.myGrid);
		// Selects the last picture cell, then the right title button sends the selection.
		grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.choosedbt).performClick();
		album.findViewById(R.id.mobark_righttitle).performClick();
		Start.settle();
		ChatMsgViewAdapter picked = rows(chat);
		// Waits until the picture's row (index 1, after "send me a photo") has body type 2 and
		// state 0, the state used for sent messages throughout these tests.
		ImScreens.await("the album picture sent", () -> picked.getCount() == 2
				&& ((YuntxBaseMsg) picked.getItem(1)).getMessagebodytype() == 2
				&& ((YuntxBaseMsg) picked.getItem(1)).getMessagestate() == 0);

		// A different media provider takes the authority for the camera step.
		Robolectric.setupContentProvider(com.welmerex.mobileark.ui.activity.more.UserPageTest.MediaScanner.class, MediaStore.AUTHORITY);
		more(chat, R.string.w_more_camera);
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The camera item asks another app for a picture with IMAGE_CAPTURE, for a result.
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// The camera app writes the photo where it was asked to.
		File shot = new File(Utils.getSysDirectory("im_files") + "/temp/", "temp.jpg");
		// A 40 × 30 JPEG written to the temp path does what the camera app would do for the chat.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(shot)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// No data comes back: the chat reads the photo from the path it asked for.
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		Activity gallery = Start.settle();
		assertTrue(gallery instanceof GalleryActivity);
		// The chat then starts GalleryActivity to confirm the photo; its request is kept to hand
		// the confirmation back.
		Intent preview = shadowOf(chat).getNextStartedActivityForResult().intent;
		gallery.findViewById(R.id.mobark_righttitle).performClick();
		Intent confirmed = shadowOf(gallery).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
		Start.settle();
		shadowOf(chat).receiveResult(preview, Activity.RESULT_OK, confirmed);
		Start.settle();

		ChatMsgViewAdapter rows = rows(chat);
		YuntxBaseMsg sent = (YuntxBaseMsg) rows.getItem(rows.getCount() - 1);
		assertEquals(2, sent.getMessagebodytype());
		// The sent image row points to a local file that exists.
		assertTrue(sent.getLocalpath(), new File(sent.getLocalpath()).exists());
		View row = rows.getView(rows.getCount() - 1, null, (ViewGroup) chat.findViewById(R.id.msg_chat_list));
		row.findViewById(R.id.tv_chatimg).performClick();
		Activity photo = Start.settle();
		assertTrue(photo instanceof PhotoViewActivity);
		photo.finish();
		Start.settle();

		// a clip from the recorder (the camera app writes it where asked) goes out as a short
		// video with its thumbnail; play runs it in the row, a tap there opens it full screen
		Activity recorder = more(chat, R.string.w_more_video);
		assertTrue(recorder instanceof VideoRecordActivity);
		// Two requests are pending: the recorder's capture request to the camera app, and the
		// chat's request to the recorder.
		Intent capture = shadowOf(recorder).getNextStartedActivityForResult().intent;
		Intent recording = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
		// The recorder asked for the clip at this EXTRA_OUTPUT path, where the test writes it.
		String clip = ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// 4096 zero bytes stand for the clip file; its size, length and frame come from the
		// metadata registered below.
		Files.write(new File(clip).toPath(), new byte[4096]);
		// what the device's decoder reads from the clip
		ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
		ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "24");
		// The duration is given in milliseconds: 2000 ms.
		ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		// The frame at 1,000,000 µs (1 s) is the one available for the thumbnail.
		ShadowMediaMetadataRetriever.addFrame(clip, 1000000, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
		shadowOf(recorder).receiveResult(capture, Activity.RESULT_OK, null);
		// The recorder accepts the capture and returns RESULT_OK to the chat.
		assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
		Start.settle();
		shadowOf(chat).receiveResult(recording, Activity.RESULT_OK, null);
		ImScreens.await("the video sent", () -> {
			YuntxBaseMsg last = (YuntxBaseMsg) rows.getItem(rows.getCount() - 1);
			// Waits for body type 13 with download status 2, the same status the file download
			// waits for below.
			return last.getMessagebodytype() == 13 && last.getMediadownloadstatus() == 2;
		});
		// The sent video refers to the recorder's clip path.
		assertEquals(clip, ((YuntxBaseMsg) rows.getItem(rows.getCount() - 1)).getLocalpath());

		row = rows.getView(rows.getCount() - 1, null, (ViewGroup) chat.findViewById(R.id.msg_chat_list));
		View play = row.findViewById(R.id.mobark_playVideo);
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		// Play shows the video view inside the row and hides the thumbnail.
		assertEquals(View.VISIBLE, row.findViewById(R.id.mobark_video_view).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.video_img).getVisibility());
		row.findViewById(R.id.mobark_video_play_lay).performClick();
		assertTrue(Start.settle() instanceof VideoPlayFullScreenActivity);
		// The full-screen player receives the clip path through its static videoPath.
		assertEquals(clip, VideoPlayFullScreenActivity.videoPath);
	}

	/** How many times the app has broadcast this action. */
	/** The row of the last file from this account. */
	private static int fileRow(ChatMsgViewAdapter rows, String from) {
		// Scans from the newest row, so the last matching file wins. Body type 3 is what bob's
		// FILE message becomes (see the wait on it below). Returns -1 when there is none.
		for (int i = rows.getCount() - 1; i >= 0; i--) {
			YuntxBaseMsg msg = (YuntxBaseMsg) rows.getItem(i);
			if (msg.getMessagebodytype() == 3 && from.equals(msg.getFrom())) {
				return i;
			}
		}
		return -1;
	}

	/** Bob's (or another device's) client of the IM relay. */
	private ImRelayClient relay(String account) throws Exception {
		// Signs in to the relay on this test's server port as the given account, as another client
		// would.
		ImRelayClient c = new ImRelayClient("127.0.0.1", String.valueOf(server.getPort()), null, null);
		c.login(account, GlobalConfig.im_appid, GlobalConfig.im_apptoken, "ANDROID_PHONE");
		return c;
	}

	/** Waits for the relay to hand the client a message of this type; returns it. */
	private static JsonObject heard(ImRelayClient c, String type) throws Exception {
		// Up to 100 rounds, idling the main looper in each one so the app can keep sending while
		// the client polls.
		for (int i = 0; i < 100; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			JsonArray events = c.poll(200);
			for (int j = 0; j < events.size(); j++) {
				JsonObject e = events.get(j).getAsJsonObject();
				// Only "message" events of the requested type count; any other event is skipped.
				if ("message".equals(e.get("event").getAsString()) && type.equals(e.get("type").getAsString())) {
					return e;
				}
			}
		}
		throw new AssertionError("the relay handed no " + type);
	}

	/**
	 * Bob's file is downloaded after asking, then opens in another app and goes on to another app
	 * from its menu; a file alice picks in the selector, failed while another login put her out,
	 * is sent again from its menu once she is back.
	 */
	@Test
	public void downloadsOpensSendsOnAndResendsFiles() throws Exception {
		MainPadActivity main = ImScreens.toMessages(server.getPort());
		String bob = ImScreens.bob();
		String me = IMUtil.getMineLoginName();
		// Bob signs in to the relay directly, outside the app.
		ImRelayClient bobIm = relay(bob);
		byte[] plan = "the plan".getBytes("UTF-8");
		JsonObject m = new JsonObject();
		m.addProperty("type", "FILE");
		m.addProperty("to", me);
		m.addProperty("userData", "");
		JsonObject body = new JsonObject();
		body.addProperty("fileName", "plan.txt");
		// The bytes are uploaded first; the upload's remote URL goes into the file body.
		body.addProperty("remoteUrl", bobIm.upload(plan, "plan.txt", null));
		body.addProperty("length", plan.length);
		m.add("body", body);
		JsonObject req = new JsonObject();
		req.add("message", m);
		// Sends the FILE message to alice through the relay.
		bobIm.call("send", req);
		YuntxMsgManger db = YuntxMsgManger.getInstance(main);
		// Waits until alice's store holds bob's latest message as a file (body type 3).
		ImScreens.await("bob's file", () -> db.getPersionLastMsg(bob) != null && db.getPersionLastMsg(bob).getMessagebodytype() == 3);
		ImScreens.showSessions((IMFragment) main.getCurrentFragment());
		Start.settle();
		Activity chat = ImScreens.open(main, 0);
		ChatMsgViewAdapter rows = rows(chat);
		ViewGroup list = (ViewGroup) chat.findViewById(R.id.msg_chat_list);

		rows.getView(rows.getCount() - 1, null, list).findViewById(R.id.ll_message_file).performClick();
		// A tap on a file not yet downloaded asks first; the positive button starts the download.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		File doc = new File(db.getPersionLastMsg(bob).getLocalpath());
		// Done when the local file holds all 8 bytes of "the plan" and the row's download status
		// is 2.
		ImScreens.await("the download", () -> doc.length() == plan.length
				&& ((YuntxBaseMsg) rows.getItem(fileRow(rows, bob))).getMediadownloadstatus() == 2);
		View file = rows.getView(fileRow(rows, bob), null, list).findViewById(R.id.ll_message_file);
		// A tap on a downloaded file opens it with ACTION_VIEW on its local path.
		file.performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(doc.getAbsolutePath(), open.getData().getPath());
		// "send to another app" (shown with the "content" licence, tried past that check)
		file.performLongClick();
		PopupWindow menu = (PopupWindow) ImScreens.get(rows, "titlePopup");
		menu.getContentView().findViewById(R.id.menu_transdownload).performClick();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The chooser wraps an ACTION_SEND whose EXTRA_STREAM is the downloaded file.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(doc.getAbsolutePath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

		// A second login as alice from another client puts this device out, and the app raises
		// isLogedOutByOther. The other client then logs out again.
		ImRelayClient elsewhere = relay(me);
		ImScreens.await("put out", () -> YuntxConstant.isLogedOutByOther);
		elsewhere.logout();
		File report = new File(Environment.getExternalStorageDirectory(), "report.pdf");
		// A 2048-byte file at the external storage root, where the file picker lists it.
		Files.write(report.toPath(), new byte[2048]);
		Activity picker = more(chat, R.string.w_more_file);
		assertTrue(picker instanceof HomeActivity);
		Intent asked = shadowOf(chat).getNextStartedActivityForResult().intent;
		ListView files = (ListView) picker.findViewById(R.id.ui_list);
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			// Items are File objects, so the matching one is found by equality and clicked.
			if (report.equals(files.getAdapter().getItem(i))) {
				files.performItemClick(null, i, i);
			}
		}
		picker.findViewById(R.id.ui_button).performClick();
		Intent picked = shadowOf(picker).getResultIntent();
		Start.settle();
		shadowOf(chat).receiveResult(asked, Activity.RESULT_OK, picked);
		ImScreens.await("the failed send", () -> fileRow(rows, me) >= 0
				&& ((YuntxBaseMsg) rows.getItem(fileRow(rows, me))).getMessagestate() == -1);
		View mine = rows.getView(fileRow(rows, me), null, list);
		assertEquals("report.pdf", ((TextView) mine.findViewById(R.id.tv_message_file_name)).getText().toString());
		// Login-success broadcasts are counted before the tap, so the wait below sees only a new
		// one.
		int logins = ImScreens.broadcasts("im_isloginsuccessed");
		// This button signs alice in again; a new im_isloginsuccessed broadcast shows she is back.
		chat.findViewById(R.id.msg_chat_note_btn).performClick();
		ImScreens.await("back", () -> ImScreens.broadcasts("im_isloginsuccessed") > logins);
		rows.getView(fileRow(rows, me), null, list).findViewById(R.id.ll_message_file).performLongClick();
		menu.getContentView().findViewById(R.id.menu_re_send).performClick();
		// The resent file reaches bob through the relay under the same name.
		assertEquals("report.pdf", heard(bobIm, "FILE").getAsJsonObject("body").get("fileName").getAsString());
		bobIm.logout();
	}

	/** Bob's Fhim IM client, signed in with the number and secret his MOS login hands out. */
	private IMCommService fhimBob(final List<IMCommNormalMessage> heard) throws Exception {
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] c, String a) {}
			public void checkServerTrusted(X509Certificate[] c, String a) {}
			public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
		} }, null);
		HttpsURLConnection c = (HttpsURLConnection) new URL("https://localhost:" + server.getPort() + "/mos/api").openConnection();
		c.setSSLSocketFactory(ctx.getSocketFactory());
		c.setHostnameVerifier((h, v) -> true);
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write("method=mapps.userservice.login&username=bob%40demo&password=bob123".getBytes("UTF-8"));
		}
		// The MOS login reply gives bob's IM number and password under imAccount and imPassword.
		JsonObject mos = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), "UTF-8")).getAsJsonObject();
		// A one-element array, so the listener's callback can record the login result.
		final int[] login = new int[1];
		IMCommService bob = new IMCommService();
		bob.setEventListener(new IMCommEventListener() {
			public void IMComm_onConnecting() {}
			public void IMComm_onHeartbeat() {}
			public void IMComm_onConnectResult(boolean success) {}
			public void IMComm_onConnectionClosed() {}
			public void IMComm_onLoginResult(int result, String msg) { login[0] = result; }
			public void IMComm_onNormalMessage(IMCommNormalMessage message) { heard.add(message); }
			public void IMComm_onMsgReaded(int sender, long[] msgids) {}
			public void IMComm_onGroupMemberChanged(long groupId) {}
			public void IMComm_onKickOff() {}
			public void IMComm_onOnlineStatusChanged() {}
			public void IMComm_onInputStatusChanged(int sender, int status) {}
			public void IMComm_onSeltOtherStatus(int sender, int status) {}
		});
		// Bob connects to the same IM address and port that the app uses; the same port is passed
		// for both port arguments.
		int port = Integer.parseInt(GlobalSet.im_port);
		bob.setIMServerAddress(GlobalSet.im_ipaddress, port, port, false);
		bob.login(mos.get("imAccount").getAsInt(), mos.get("imPassword").getAsString());
		// Waits for login result 200 before the client is used.
		ImScreens.await("bob's IM login", () -> login[0] == 200);
		return bob;
	}

	/** The last message bob heard has this mime type and names this message id. */
	private static boolean heard(List<IMCommNormalMessage> heard, String mime, String msgid) {
		// Iterates over a copy, so messages the listener adds during the loop cannot disturb the
		// iteration.
		for (IMCommNormalMessage m : new ArrayList<IMCommNormalMessage>(heard)) {
			// The message id is matched as a substring of the content.
			if (mime.equals(m.mime) && m.content.contains(msgid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * On the Fhim back end (the company's IM product "3"): bob typing shows in the title; his
	 * voice plays on a tap, which sends him the read receipt; alice revokes her text from its menu.
	 */
	@Test
	public void showsTypingSendsReadReceiptsAndRevokesOnFhim() throws Exception {
		ImScreens.useFhim(server);
		List<IMCommNormalMessage> bobHeard = new ArrayList<IMCommNormalMessage>();
		IMCommService bob = null;
		try {
			MainPadActivity main = ImScreens.toMessages(server.getPort());
			ImScreens.await("alice's IM login", () -> FhimMessageListener.imLoginStaus);
			bob = fhimBob(bobHeard);
			YuntxMsgManger db = YuntxMsgManger.getInstance(main);
			com.welmerex.im.fhim.FhimTest.sendToAlice(bob, "txt", "hi alice");
			// Bob's messages are stored under his IM number 10002; he sends his input status to
			// alice's 10001 below.
			ImScreens.await("bob's text", () -> db.getPersionLastMsg("10002") != null);
			ImScreens.showSessions((IMFragment) main.getCurrentFragment());
			Start.settle();
			Activity chat = ImScreens.open(main, 0);
			TextView title = (TextView) chat.findViewById(R.id.mobark_maintitle);

			bob.sendInputStatus(10001, true, null);
			// Typing replaces the chat title with the "other is typing" string.
			ImScreens.await("bob typing", () -> chat.getString(R.string.im_message_other_inputing).equals(title.getText().toString()));

			File voice = new File(chat.getCacheDir(), "hello.amr");
			// A 1300-byte voice file, which bob sends through the Fhim server.
			Files.write(voice.toPath(), new byte[1300]);
			com.welmerex.im.fhim.FhimTest.sendVoice(bob, voice);
			ChatMsgViewAdapter rows = rows(chat);
			ViewGroup list = (ViewGroup) chat.findViewById(R.id.msg_chat_list);
			ImScreens.await("the voice row, downloaded", () -> {
				YuntxBaseMsg last = (YuntxBaseMsg) rows.getItem(rows.getCount() - 1);
				// Waits for a voice row (body type 4) whose downloaded file has all 1300 bytes.
				return last.getMessagebodytype() == 4 && new File(last.getLocalpath()).length() == 1300;
			});
			YuntxBaseMsg voiceRow = (YuntxBaseMsg) rows.getItem(rows.getCount() - 1);
			// The media player needs information for this path before it can play; a 2000 ms
			// duration is registered.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voiceRow.getLocalpath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
			View bubble = rows.getView(rows.getCount() - 1, null, list);
			assertEquals(View.VISIBLE, bubble.findViewById(R.id.audio_unread_notify).getVisibility());
			bubble.findViewById(R.id.message_audio_layout).performClick();
			// Before playing, the unread dot shows; the tap that plays the voice hides it.
			assertEquals(View.GONE, bubble.findViewById(R.id.audio_unread_notify).getVisibility());
			// Playing sends bob a system_readreply that names the voice message's id.
			ImScreens.await("bob's read receipt", () -> heard(bobHeard, "system_readreply", voiceRow.getMessageid()));
			// the typing state lasts 10 s after bob's last keystroke
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
			assertEquals("Bob Li", title.getText().toString());

			bar(chat).setMsgContent("oops");
			((View) ImScreens.get(bar(chat), "mBtnSend")).performClick();
			ImScreens.await("alice's text sent", () -> {
				YuntxBaseMsg last = (YuntxBaseMsg) rows.getItem(rows.getCount() - 1);
				// Waits for state 0 so the text has a message id before it is revoked.
				return "oops".equals(last.getText()) && last.getMessagestate() == 0;
			});
			String oops = ((YuntxBaseMsg) rows.getItem(rows.getCount() - 1)).getMessageid();
			rows.getView(rows.getCount() - 1, null, list).findViewById(R.id.tv_chatcontent).performLongClick();
			PopupWindow menu = (PopupWindow) ImScreens.get(rows, "titlePopup");
			View revoke = menu.getContentView().findViewById(R.id.menu_revoke);
			// The revoke item is visible in the menu of alice's own sent text.
			assertEquals(View.VISIBLE, revoke.getVisibility());
			revoke.performClick();
			// Bob hears a system_revise that names the revoked message's id.
			ImScreens.await("bob hears the revoke", () -> heard(bobHeard, "system_revise", oops));
		} finally {
			ImScreens.endFhim();
			// bob is null when his login failed before assignment.
			if (bob != null) {
				bob.logout();
			}
		}
	}

	private static void touch(View v, int action, float y) {
		// A single-pointer event at x = 10 and the given y, with down time 0; it is recycled after
		// dispatch.
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Hold to talk: the volume dialog; let go at once: too short; slide up: cancelled. Neither
	 * sends; a hold of over 1.2 s does.
	 */
	@Test
	public void recordsVoiceButNotTooShortOrCancelled() throws Exception {
		MainPadActivity main = ImScreens.toMessages(server.getPort());
		String bob = ImScreens.bob();
		ImScreens.receive(bob, bob, "call me");
		ImScreens.showSessions((IMFragment) main.getCurrentFragment());
		Start.settle();
		Activity chat = ImScreens.open(main, 0);
		ChatMsgViewAdapter rows = rows(chat);
		int before = rows.getCount();
		((View) ImScreens.get(bar(chat), "mBtnVoice")).performClick();
		View hold = (View) ImScreens.get(bar(chat), "mBtnRecord");
		assertEquals(View.VISIBLE, hold.getVisibility());
		Dialog volume = (Dialog) ImScreens.get(chat, "soundVolumeDialog");
		TextView record = (TextView) volume.findViewById(R.id.audio_text_record);
		TextView cancel = (TextView) volume.findViewById(R.id.andio_text_cancle);

		// Pressing at y = 300 opens the volume dialog with the "slide up to cancel" hint.
		touch(hold, MotionEvent.ACTION_DOWN, 300);
		assertTrue(volume.isShowing());
		assertEquals(chat.getString(R.string.im_chatmessage_toast_uptocanclesend), record.getText().toString());
		touch(hold, MotionEvent.ACTION_MOVE, 302);
		// A 2 px move stays in the record area, and an immediate release is too short to send.
		touch(hold, MotionEvent.ACTION_UP, 302);
		assertEquals(chat.getString(R.string.im_chatmessage_toast_speaktoshort), record.getText().toString());
		Start.settle();

		Thread.sleep(600);
		touch(hold, MotionEvent.ACTION_DOWN, 300);
		// Sliding up 200 px, to y = 100, switches the dialog to its cancel text.
		touch(hold, MotionEvent.ACTION_MOVE, 100);
		assertEquals(View.VISIBLE, cancel.getVisibility());
		assertEquals(View.GONE, record.getVisibility());
		Thread.sleep(1300);
		// Held 1.3 s, longer than 1.2 s, but released in the cancel area, so nothing is sent.
		touch(hold, MotionEvent.ACTION_UP, 100);
		Start.settle();
		assertEquals(before, rows.getCount());
		// Only "call me" is stored, which proves neither attempt saved a message.
		assertEquals(1, YuntxMsgManger.getInstance(main).getPerSionMessageList(bob, 0, 20).size());

		// held long enough: what the microphone wrote goes out as a voice message
		Thread.sleep(600);
		touch(hold, MotionEvent.ACTION_DOWN, 300);
		// mAmrPathName is the file name chosen on touch down; 1300 bytes written there stand for
		// what the microphone recorded.
		File clip = new File(IMUtil.sendAudioSaveFile(bob), (String) ImScreens.get(chat, "mAmrPathName"));
		clip.getParentFile().mkdirs();
		Files.write(clip.toPath(), new byte[1300]);
		touch(hold, MotionEvent.ACTION_MOVE, 302);
		Thread.sleep(1300);
		touch(hold, MotionEvent.ACTION_UP, 302);
		// The voice row is appended at the old count as body type 4 with state 0.
		ImScreens.await("the voice message", () -> rows.getCount() == before + 1
				&& ((YuntxBaseMsg) rows.getItem(before)).getMessagebodytype() == 4
				&& ((YuntxBaseMsg) rows.getItem(before)).getMessagestate() == 0);
		View voice = rows.getView(before, null, (ViewGroup) chat.findViewById(R.id.msg_chat_list));
		assertEquals("2\"", ((TextView) voice.findViewById(R.id.audio_duration)).getText().toString());
	}
}
