/*
 * Robolectric tests that sign in against a local StandInServer and drive two bridges the host
 * offers to web pages. The first is bridge.callByBridge, which takes a JSON command and hands its
 * JSON answer to listener; every answer is appended to answers. The second is
 * Html5Fragment.nativeCall, which answers by loading a javascript:Bridge.callJS URL into the
 * fragment's WebView. The helpers answer, started and find poll the main looper, the
 * started-activity queue and the view tree. The single test runs every stage in order on one
 * sign-in, one MainActivity and one fragment.
 */
package com.welmerex.mobileark.mplusexmobibridge;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;

import com.welmerex.mobiark.mebridge.MplusExmobiBridgeCallBackListener;
import com.welmerex.mobileark.Start;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.PhotoViewActivity;
import com.welmerex.mobileark.ui.activity.app.AppDetailActivity;
import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.activity.location.DetailActivity;
import com.welmerex.mobileark.ui.activity.workcircle.ShowWorkCirleActivityTest;
import com.welmerex.mobileark.ui.fragment.Html5Fragment;
import com.welmerex.photoselecter.PhotoSelecterTest;
import com.welmerex.photoselecter.ui.WxAlbumActivity;
import com.welmerex.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An ExMobi page calling the host through bridge.callByBridge, after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	/**
	 * Started fresh before each test and stopped after it, so no test sees another's server state.
	 */
	private StandInServer server;
	/**
	 * Every bridge answer in arrival order; call reads only the newest entry.
	 */
	private final List<String> answers = new ArrayList<String>();
	/**
	 * Shared by every callByBridge call in the test, so answers keeps growing across calls.
	 */
	private final MplusExmobiBridgeCallBackListener listener = new MplusExmobiBridgeCallBackListener() {
		@Override
		public void callback(String result) {
			answers.add(result);
		}
	};

	@Before
	public void setUp() throws Exception {
		// Port 0 is passed, and the port actually used is read back with getPort for the sign-in
		// and every page URL.
		server = StandInServer.start(0);
		// the apps an earlier test in this JVM installed
		Field apps = AppManager.class.getDeclaredField("sInstance");
		// Needed because the field is private; set(null, null) targets the static field and clears
		// it.
		apps.setAccessible(true);
		apps.set(null, null);
	}

	@After
	public void tearDown() {
		// Pairs with setUp, so each test method gets its own server.
		server.stop();
	}

	/**
	 * Works only if the listener was called before callByBridge returned; otherwise the previous
	 * call's answer would be parsed, or the list would be empty on the first call.
	 */
	private JSONObject call(String json) throws Exception {
		// Zero from callByBridge means the command was accepted; refusals are checked separately
		// below, because this helper would fail on them.
		assertEquals(0, new bridge().callByBridge(json, listener));
		return new JSONObject(answers.get(answers.size() - 1));
	}

	/** One sign-in: an ExMobi page's bridge.callByBridge, then an H5 page's NativeObj bridge. */
	@Test
	public void bridgesAnswerTheirPagesAndOpenTheHostsScreens() throws Exception {
		// The PHONE layout signs in as alice and lands on MainActivity, which all the later stages
		// reuse.
		MainActivity main = (MainActivity) Start.signIn(Start.toLogin(Start.PHONE, server.getPort()), "alice", "alice123");
		eachMethodAnswersItsCallerAndOpensTheHostsScreens(main);
		// The fragment is added only after the callByBridge stage, which needs no page.
		Html5Fragment h5 = page(main);
		pageSharesItsLinkThroughTheShareMenu(main, h5);
		pagePicksAndPreviewsImagesOpensLocationsAppsAndChats(main, h5);
	}

	private void eachMethodAnswersItsCallerAndOpensTheHostsScreens(MainActivity main) throws Exception {
		// The test method echoes incomeMessage back, so the answer for "hello" carries "hello"
		// with status 0.
		JSONObject r = call("{\"method\":\"test\",\"param\":{\"incomeMessage\":\"hello\"}}");
		assertEquals(0, r.getInt("status"));
		assertEquals("hello", r.getString("incomeMessage"));

		r = call("{\"method\":\"openMessageChat\",\"param\":{\"imAccount\":\"bob\",\"imName\":\"Bob\"}}");
		assertEquals(0, r.getInt("status"));
		// getNextStartedActivity consumes the queue, so later checks in this test see only screens
		// started after this one.
		Intent chat = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(MessageChatActivity.class.getName(), chat.getComponent().getClassName());

		// a missing field, an unlicensed page: status -1
		assertEquals(-1, call("{\"method\":\"openGroupChat\",\"param\":{\"groupId\":\"g1\"}}").getInt("status"));
		assertEquals(-1, call("{\"method\":\"createGroupChat\",\"param\":{\"groupName\":\"x\"}}").getInt("status"));
		assertEquals(-1, call("{\"method\":\"inviteJoinGroupChat\",\"param\":{\"groupId\":\"g1\"}}").getInt("status"));
		// openMCM carries no param, and its refusal is told by errMsg rather than status.
		r = call("{\"method\":\"openMCM\"}");
		assertEquals("not allowed", r.getString("errMsg"));

		// no method, no JSON: refused at once
		assertEquals(-1, new bridge().callByBridge("{\"param\":{}}", listener));
		assertEquals(-1, new bridge().callByBridge("not json", listener));
	}

	// ---- the H5 page's NativeObj bridge (Html5Fragment.nativeCall), as a page calls it

	/** An H5 app page after sign-in, its bridge open to the page (jsdnsflag "1"). */
	private Html5Fragment page(MainActivity main) {
		// The page URL points at the local server's /portal; pageSharesItsLinkThroughTheShareMenu
		// expects this same link in the clipboard and browser.
		Html5Fragment h5 = Html5Fragment.getInstance(Html5Fragment.FROM_APP, "https://127.0.0.1:" + server.getPort()
				+ "/portal", false, true, false, false, false, "Portal", "0", "1", null);
		// commitNow creates the fragment's view before returning, so nativeCall and lastUrl can
		// use the WebView at once.
		main.getSupportFragmentManager().beginTransaction().add(R.id.index_layout, h5).commitNow();
		return h5;
	}

	private static String lastUrl(Html5Fragment h5) {
		// The shadow WebView records loadUrl calls; a page answer is the newest javascript: URL
		// loaded.
		return shadowOf((WebView) h5.getView().findViewById(R.id.html_5_webview)).getLastLoadedUrl();
	}

	/** Waits (up to 10 s) for the page's answer Bridge.callJS(id, status, json); returns its json as the page's JavaScript reads it. */
	private static String answer(Html5Fragment h5, int id, int status) throws InterruptedException {
		// The prefix carries both the call id and the status, so an older answer of another call,
		// or the same id with another status, is not taken.
		String prefix = "javascript:Bridge.callJS(" + id + ", " + status + ", '";
		// At most 100 rounds of a 100 ms sleep, about 10 s; each round idles the main looper so
		// posted answers are delivered.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			String url = lastUrl(h5);
			if (url != null && url.startsWith(prefix)) {
				// The text between the prefix and the last quote, with each backslash escape
				// reduced to its character. For example, the URL javascript:Bridge.callJS(2, 1,
				// '{\"errMsg\":\"cancel\"}') yields {"errMsg":"cancel"}.
				return url.substring(prefix.length(), url.lastIndexOf('\'')).replaceAll("\\\\(.)", "$1");
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + prefix + "...; last " + lastUrl(h5));
	}

	/** Waits (up to 10 s) for the next screen of this app started (skipping other apps'); it must be of that class. */
	private static Intent started(Activity main, Class<?> type) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(main.getApplication()).getNextStartedActivity();
			// Intents without a component, such as the camera's or the browser's implicit ones,
			// are drained so that only this app's own screens are matched.
			while (next != null && next.getComponent() == null) {
				next = shadowOf(main.getApplication()).getNextStartedActivity();
			}
			if (next != null) {
				// The first explicit intent found must be of the expected class; a different
				// screen started first fails here instead of being skipped.
				assertEquals(type.getName(), next.getComponent().getClassName());
				return next;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getName());
	}

	/**
	 * Depth-first search for the first TextView whose whole text equals text; returns null when
	 * none matches.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void pagePicksAndPreviewsImagesOpensLocationsAppsAndChats(MainActivity main, Html5Fragment h5) throws Exception {
		// album or camera: the sheet offers both; the camera's photo is the page's local id
		Robolectric.setupContentProvider(com.welmerex.mobileark.ui.activity.more.UserPageTest.MediaScanner.class, MediaStore.AUTHORITY);
		// Id 1 with both sources offered shows a popup sheet instead of starting a screen, so the
		// sheet is read from the latest popup window.
		h5.nativeCall("chooseImage", 1, "{\"sourceType\":[\"album\",\"camera\"]}");
		PopupWindow sheet = shadowOf(main.getApplication()).getLatestPopupWindow();
		// The item labelled item_photo is the one that starts the camera capture asserted next.
		find(sheet.getContentView(), main.getString(R.string.item_photo)).performClick();
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The result carries no data Intent, so the localId must come from the file the host chose
		// for the capture.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		// answer is called twice, once for the failure message and once for the match; both read
		// the same last URL.
		assertTrue(answer(h5, 1, 0), answer(h5, 1, 0).matches("\\{\"localIds\":\\[\".*image.*temp\\.jpg\"\\]\\}"));
		// With showOption "0" and only the camera, no sheet is shown and the capture starts
		// straight away; cancelling it answers id 2 with status 1.
		h5.nativeCall("chooseImage", 2, "{\"sourceType\":[\"camera\"],\"showOption\":\"0\"}");
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("{\"errMsg\":\"cancel\"}", answer(h5, 2, 1));

		// from the album (the device's pictures): one picked and sent, or backed out of
		String a = ShowWorkCirleActivityTest.picture("a.png");
		// One row for the Pictures provider, pointing at a real picture file so the album grid has
		// one cell.
		PhotoSelecterTest.Pictures.rows = new String[][] { { "1", a, "Camera", "100", "1" } };
		Robolectric.buildContentProvider(PhotoSelecterTest.Pictures.class).create(MediaStore.AUTHORITY);
		h5.nativeCall("chooseImage", 3, "{\"sourceType\":[\"album\"],\"showOption\":\"0\",\"max\":\"1\"}");
		// started only waits for the intent; the album activity is then built from that intent by
		// hand.
		Activity album = Robolectric.buildActivity(WxAlbumActivity.class, started(main, WxAlbumActivity.class)).setup().get();
		RecyclerView grid = (RecyclerView) album.findViewById(R.id.myGrid);
		// Checks the first cell's picture; the right title button then sends the selection,
		// answered with status 0.
		grid.getChildAt(0).findViewById(R.id.choosedbt).performClick();
		album.findViewById(R.id.mobark_righttitle).performClick();
		assertTrue(answer(h5, 3, 0), answer(h5, 3, 0).startsWith("{\"localIds\":[\""));
		h5.nativeCall("chooseImage", 4, "{\"sourceType\":[\"album\"],\"showOption\":\"0\"}");
		// Backing out of the album with nothing chosen answers id 4 with status 1 and cancel.
		Robolectric.buildActivity(WxAlbumActivity.class, started(main, WxAlbumActivity.class)).setup().get().onBackPressed();
		assertEquals("{\"errMsg\":\"cancel\"}", answer(h5, 4, 1));

		// the preview opens on the current one of the page's images
		String img = "https://127.0.0.1:" + server.getPort() + "/img/";
		// Id -1 expects no answer; the preview is checked through the screen it opens instead.
		h5.nativeCall("previewImage", -1, "{\"current\":\"" + img + "b.png\",\"urls\":[\"" + img + "a.png\",\"" + img
				+ "b.png\",\"" + img + "c.png\"]}");
		Activity preview = Robolectric.buildActivity(PhotoViewActivity.class, started(main, PhotoViewActivity.class)).setup().get();
		// The current b.png is the second of three urls, so the 1-based counter reads "2/3".
		assertEquals("2/3", ((TextView) preview.findViewById(R.id.imgnum)).getText().toString());
		// a place: its address and coordinates
		h5.nativeCall("openLocation", -1, "{\"latitude\":22.54,\"longitude\":114.06,\"address\":\"1 Harbour Road\"}");
		Activity place = Robolectric.buildActivity(DetailActivity.class, started(main, DetailActivity.class)).setup().get();
		assertTrue(Start.screen(place), Start.screen(place).contains("1 Harbour Road"));

		// an installed H5 app opens after the server's check; another is not there
		assertEquals(-1, h5.isInstalled("2", "notes"));
		Intent notes = new Intent(main, AppDetailActivity.class).putExtra("appid", "notes").putExtra("apptype", "4");
		View install = Robolectric.buildActivity(AppDetailActivity.class, notes).setup().get().findViewById(R.id.ui_button);
		// the button shows once the server's details are in
		for (int i = 0; i < 100 && install.getVisibility() != View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		install.performClick();
		// The download and unzip finish asynchronously; the loop waits until isInstalled reports 0
		// for notes.
		for (int i = 0; i < 100 && h5.isInstalled("2", "notes") != 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertEquals(0, h5.isInstalled("2", "notes"));
		h5.openApp("2", "notes", "");
		// An installed H5 app opens its local index.html through AppHtmlPreviewActivity.
		String url = started(main, AppHtmlPreviewActivity.class).getStringExtra("url");
		assertTrue(url, url.startsWith("file://") && url.endsWith("index.html"));
		assertEquals(-1, h5.isInstalled("2", "nosuch"));
		// An app that is not installed starts no screen; the user is told through a toast.
		h5.openApp("2", "nosuch", "");
		assertEquals(main.getString(R.string.h5_error_app_not_exist), ShadowToast.getTextOfLatestToast());

		// a third-party app by its package: launched when on the device
		h5.nativeCall("openThirdApp", 5, "{\"appid\":\"com.example.mail\"}");
		// With no activity of that package on the device, id 5 is answered with status 1.
		assertEquals("{\"errMsg\":\"no application found\"}", answer(h5, 5, 1));
		ShadowPackageManager pm = shadowOf(main.getPackageManager());
		ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Inbox");
		pm.addActivityIfNotPresent(mail);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// The MAIN/LAUNCHER filter gives the package a launch entry that the next openThirdApp
		// call can resolve.
		pm.addIntentFilterForActivity(mail, launcher);
		h5.nativeCall("openThirdApp", 6, "{\"appid\":\"com.example.mail\"}");
		assertEquals("{\"success\":\"success\"}", answer(h5, 6, 0));
		// The launched intent names the registered Inbox component.
		assertEquals(mail, shadowOf(main.getApplication()).getNextStartedActivity().getComponent());

		// IM messages and chats need the "im" licence, which the server grants no one (past the
		// check, a chat opens as bridge.openMessageChat opens it, first above)
		String[][] im = { { "sendMessage", "{\"imaccount\":\"bob_demo\",\"message\":\"hi\"}" },
				{ "sendChatMessage", "{\"imaccount\":\"bob_demo\",\"message\":\"hi\"}" },
				{ "sendGroupMessage", "{\"imaccount\":\"g1\",\"message\":\"hi\"}" },
				{ "showGroupMessage", "{\"imaccount\":\"g1\",\"name\":\"Team\"}" } };
		// Ids 10 to 13 give each call its own answer; the method name leads the assertion message
		// so a failure shows which one broke.
		for (int i = 0; i < im.length; i++) {
			h5.nativeCall(im[i][0], 10 + i, im[i][1]);
			assertEquals(im[i][0], "{\"errMsg\":\"im login error\"}", answer(h5, 10 + i, 1));
		}
	}

	private void pageSharesItsLinkThroughTheShareMenu(MainActivity main, Html5Fragment h5) throws Exception {
		// Equal to the page's own URL given in page(), which is what copy and browser must use.
		String link = "https://127.0.0.1:" + server.getPort() + "/portal";
		// no WeChat or QQ app id: the menu holds the page's own link only (copy, browser)
		h5.nativeCall("showShare", -1, "{}");
		// Idling lets the menu popup post and show before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View menu = popup.getContentView();
		// The share row stays hidden while no share target is offered; only the bottom menu shows.
		assertEquals(View.GONE, menu.findViewById(R.id.ssv_share_content).getVisibility());
		menu.findViewById(R.id.ll_share_bottom_menu0).performClick();
		ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(link, clip.getPrimaryClip().getItemAt(0).getText().toString());
		// The second bottom item opens the link in a browser as an implicit VIEW intent.
		menu.findViewById(R.id.ll_share_bottom_menu1).performClick();
		Intent browser = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(link, browser.getDataString());

		// QQ and QZone as the page offers them: no QQ client (the stand-in), each share's page call told
		h5.nativeCall("onMenuShareQQ", 21, "{\"title\":\"Notes\",\"link\":\"" + link + "\"}");
		h5.nativeCall("onMenuShareQZone", 22, "{\"title\":\"Notes\",\"link\":\"" + link + "\"}");
		// Listing the two items in showMenuItems makes the share row visible in the popup that is
		// already showing.
		h5.nativeCall("showMenuItems", -1, "{\"menuList\":[\"menuItem:share:qq\",\"menuItem:share:QZone\"]}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.ssv_share_content).getVisibility());
		String qzone = main.getString(R.string.share_qzone);
		for (int i = 21; i <= 22; i++) {
			// Loop index i is also the callback id: 21 is the QQ entry, 22 the QZone entry by its
			// string resource.
			View target = find(menu, i == 21 ? "QQ" : qzone);
			// The matched label may have no click listener of its own, so the search climbs to the
			// first ancestor that has one.
			while (!target.hasOnClickListeners()) {
				target = (View) target.getParent();
			}
			target.performClick();
			assertEquals("{\"errMsg\":\"QQ is not available\"}", answer(h5, i, 1));
		}
		// hideAllMenuItem hides the share row again on the same popup.
		h5.nativeCall("hideAllMenuItem", -1, "{}");
		assertEquals(View.GONE, menu.findViewById(R.id.ssv_share_content).getVisibility());
		// The cancel button dismisses the popup.
		menu.findViewById(R.id.tv_share_cancel).performClick();
		assertFalse(popup.isShowing());
	}
}
