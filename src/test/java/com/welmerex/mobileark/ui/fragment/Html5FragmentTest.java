/*
 * Robolectric tests that sign in as alice against a StandInServer, open the H5 tab and drive
 * Html5Fragment through its nativeCall bridge. Every bridge answer arrives as a
 * javascript:Bridge.callJS(id, status, 'json') URL loaded into the web view, so the tests read
 * ShadowWebView's last loaded URL; status 0 marks an answer and 1 an error message. Answers that
 * come back after network work are polled with awaitUrl, and json unwraps the quoted payload.
 * setUp changes the process-wide HTTPS defaults before any test signs in, and tearDown stops the
 * server after each test.
 */
package com.welmerex.mobileark.ui.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.LocalAbility.CommonAbilities;
import com.welmerex.mobileark.LocalAbility.ResultHolder;
import com.welmerex.mobileark.Start;
import com.welmerex.mobileark.model.GlobalSet;
import com.baidu.location.LocationClient;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.app.AppDetailActivity;
import com.welmerex.mobileark.ui.widget.qrcode.QRCodeScancerActivity;
import com.welmerex.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The H5 tab: the HTML5 app it downloads and opens, its page events, and the NativeObj bridge. */
@RunWith(RobolectricTestRunner.class)
public class Html5FragmentTest {
	/**
	 * A fresh server is started for each test, and its port goes into the sign-in and into every
	 * URL the tests build.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(0);
		// the device trusts the stand-in server's own certificate, as it would its company's CA
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] c, String a) {
			}

			public void checkServerTrusted(X509Certificate[] c, String a) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, null);
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
			public boolean verify(String host, SSLSession session) {
				return "127.0.0.1".equals(host);
			}
		});
	}

	@After
	public void tearDown() {
		// Stopping here means each test's sign-in, downloads and uploads run against a server
		// started only for that test.
		server.stop();
	}

	private Html5Fragment openTab() throws Exception {
		MainActivity main = (MainActivity) Start.signIn(Start.toLogin(Start.PHONE, server.getPort()), "alice", "alice123");
		main.selectTab("html5");
		Start.settle();
		return (Html5Fragment) main.getCurrentFragment();
	}

	/**
	 * The web view is looked up again on each call, so the fragment's view must already exist;
	 * getLastLoadedUrl also reports the javascript: URLs the bridge loads.
	 */
	private static ShadowWebView web(Html5Fragment h5) {
		return shadowOf((WebView) h5.getView().findViewById(R.id.html_5_webview));
	}

	/** Waits (up to 10 s) until the page loads a URL that starts so; returns it. */
	private static String awaitUrl(Html5Fragment h5, String prefix) throws InterruptedException {
		// 100 rounds of 100 ms make the 10 s limit; idling the main looper first runs posted
		// answers before the URL is read.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			String url = web(h5).getLastLoadedUrl();
			if (url != null && url.startsWith(prefix)) {
				return url;
			}
			Thread.sleep(100);
		}
		// The message carries the last URL seen so that a timeout shows what the page did load.
		throw new AssertionError("no " + prefix + "...; last " + web(h5).getLastLoadedUrl());
	}

	@Test
	public void tabDownloadsTheHtml5AppOpensItsConfigPageAndTellsPageEvents() throws Exception {
		Html5Fragment h5 = openTab();
		// GetAppDownloadUrl type 4 for the tab's app, the zip downloaded and unzipped: config.xml names the page
		String page = awaitUrl(h5, "file://");
		assertTrue(page, page.endsWith("/html5TAB/notes/index.html"));
		assertTrue(new File(page.substring(7)).exists());

		WebView view = (WebView) h5.getView().findViewById(R.id.html_5_webview);
		// The shadow web view runs no page lifecycle, so the test calls onPageFinished itself; the
		// fragment answers by loading a javascript URL that names 'onstart'.
		web(h5).getWebViewClient().onPageFinished(view, page);
		assertTrue(web(h5).getLastLoadedUrl(), web(h5).getLastLoadedUrl().contains("'onstart'"));
		// Pausing the fragment tells the page 'onstop' in the same way.
		h5.onPause();
		assertTrue(web(h5).getLastLoadedUrl().contains("'onstop'"));

		// with the page's back listener on, back is the page's event; without, back leaves the app
		MainActivity main = (MainActivity) h5.getActivity();
		// Calls whose answer the test does not read use -1 as the callback id.
		h5.nativeCall("setBackListener", -1, "{\"active\":\"1\"}");
		main.onBackPressed();
		assertTrue(web(h5).getLastLoadedUrl(), web(h5).getLastLoadedUrl().contains("'backpressed'"));
		h5.nativeCall("setBackListener", -1, "{\"active\":\"0\"}");
		main.onBackPressed();
		// With the listener off, back starts the home screen; getNextStartedActivity takes that
		// intent off the shadow application's queue.
		Intent home = shadowOf(main.getApplication()).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void bridgeAnswersThroughCallJsAndMovesImagesThroughTheMediaService() throws Exception {
		Html5Fragment h5 = openTab();
		awaitUrl(h5, "file://");
		h5.nativeCall("getDeviceType", 1, "{}");
		// The exact form: callback id, status 0, then the JSON as a single-quoted string.
		assertEquals("javascript:Bridge.callJS(1, 0, '{\"deviceType\":\"phone\"}');", web(h5).getLastLoadedUrl());
		h5.nativeCall("getUserName", 2, "{}");
		assertEquals("javascript:Bridge.callJS(2, 0, '{\"userName\":\"" + GlobalSet.USERNAME + "\"}');", web(h5).getLastLoadedUrl());
		h5.nativeCall("canBack", 3, "{}");
		assertTrue(web(h5).getLastLoadedUrl().contains("(3, 0, '{\"canBack\":\"0\"}')"));
		h5.nativeCall("hideHeader", -1, "{}");
		// Header visibility changes are posted, so the test settles before reading them.
		Start.settle();
		assertEquals(View.GONE, h5.getView().findViewById(R.id.mobark_topbar_layout).getVisibility());
		h5.nativeCall("showHeader", -1, "{}");
		Start.settle();
		assertEquals(View.VISIBLE, h5.getView().findViewById(R.id.mobark_topbar_layout).getVisibility());

		// upload and download need the page's access id (config)
		File image = File.createTempFile("photo", ".jpg");
		// Known bytes, so the later download can be compared byte for byte.
		byte[] bytes = "stand-in jpeg bytes".getBytes("UTF-8");
		try (FileOutputStream out = new FileOutputStream(image)) {
			out.write(bytes);
		}
		String upload = "{\"localId\":\"" + image.getPath() + "\",\"isShowProgressTips\":\"0\"}";
		h5.nativeCall("uploadImage", 4, upload);
		// Without an access id the upload is refused at once with status 1, so no waiting is
		// needed.
		assertTrue(web(h5).getLastLoadedUrl().contains("(4, 1, '{\"errMsg\":\"no accessId\"}')"));
		h5.nativeCall("config", -1, "{\"accessid\":\"page-1\"}");
		h5.nativeCall("uploadImage", 5, upload);
		// With access id page-1 the upload goes to the server; the serverId in its answer is the
		// handle for the download.
		String uploaded = awaitUrl(h5, "javascript:Bridge.callJS(5, 0, ");
		String serverId = json(uploaded).getString("serverId");

		h5.nativeCall("downloadImage", 6, "{\"serverId\":\"" + serverId + "\"}");
		// downloadImage answers with a downloadUrl, and reading that URL must give back exactly
		// the uploaded bytes.
		String url = json(awaitUrl(h5, "javascript:Bridge.callJS(6, 0, ")).getString("downloadUrl");
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
		// another page (access id) does not get this page's media
		h5.nativeCall("config", -1, "{\"accessid\":\"page-2\"}");
		h5.nativeCall("downloadImage", 7, "{\"serverId\":\"" + serverId + "\"}");
		// Under access id page-2 the same serverId is refused with status 1.
		assertTrue(awaitUrl(h5, "javascript:Bridge.callJS(7, ").contains("(7, 1, '{\"errMsg\":\"server is busy\"}')"));
	}

	@Test
	public void bridgeLocatesScansCallsAndOpensAppDetails() throws Exception {
		Html5Fragment h5 = openTab();
		awaitUrl(h5, "file://");
		MainActivity main = (MainActivity) h5.getActivity();
		// no fix (0,0) fails; the stand-in's configured location is answered
		h5.nativeCall("getLocation", 1, "{}");
		// With nothing in the location preferences the lookup fails with status 1.
		assertEquals("{\"errMsg\":\"get location failed\"}", json(awaitUrl(h5, "javascript:Bridge.callJS(1, 1, ")).toString());
		// commit writes the preferences synchronously, so the next getLocation call already reads
		// these strings.
		main.getSharedPreferences(LocationClient.PREFS_NAME, 0).edit().putString("latitude", "22.54")
				.putString("longitude", "114.06").putString("city", "Shenzhen").commit();
		h5.nativeCall("getLocation", 2, "{}");
		JSONObject at = json(awaitUrl(h5, "javascript:Bridge.callJS(2, 0, "));
		assertEquals("22.54", at.getString("latitude"));
		assertEquals("Shenzhen", at.getString("city"));

		// the scanner's result goes back to the page
		h5.nativeCall("scanQRCode", 3, "{}");
		// The scanner is started for a result; receiveResult hands its answer back to the activity
		// as if the scanner had returned.
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(QRCodeScancerActivity.class.getName(), scan.getComponent().getClassName());
		// The result holds a double quote, a backslash and a single quote, to show that escaping
		// into the single-quoted JavaScript string keeps the text intact.
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "ABC \"1\\2'3\""));
		assertEquals("ABC \"1\\2'3\"", json(awaitUrl(h5, "javascript:Bridge.callJS(3, 0, ")).getString("resultStr"));

		h5.nativeCall("callPhone", 4, "{\"phones\":[\"10086\"]}");
		// The first number of the phones array becomes a tel: URI.
		assertEquals("tel:10086", shadowOf(main.getApplication()).getNextStartedActivity().getDataString());
		h5.nativeCall("startEmail", 9, "{}"); // no mail app on the device
		assertTrue(web(h5).getLastLoadedUrl().contains("(9, 1, '{\"errMsg\":\"EmailAPP not found\"}')"));
		ComponentName mail = new ComponentName("com.android.email", "com.android.email.Inbox");
		// Adding the activity with a MAIN/LAUNCHER filter makes it resolvable through the shadow
		// package manager, which is what the second startEmail call needs.
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(mail);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(mail, launcher);
		h5.nativeCall("startEmail", 10, "{}");
		assertEquals(mail, shadowOf(main.getApplication()).getNextStartedActivity().getComponent());
		assertTrue(web(h5).getLastLoadedUrl(), web(h5).getLastLoadedUrl().startsWith("javascript:Bridge.callJS(10, 0, "));
		h5.nativeCall("showBackButton", -1, "{}");
		h5.nativeCall("hideOptionButton", -1, "{}");
		Start.settle();
		assertEquals(View.VISIBLE, h5.getView().findViewById(R.id.iv_html_back).getVisibility());
		assertEquals(View.GONE, h5.getView().findViewById(R.id.iv_html_more).getVisibility());
		// An empty phones array fails with status 1 and starts nothing.
		h5.nativeCall("callPhone", 5, "{\"phones\":[]}");
		assertTrue(web(h5).getLastLoadedUrl().contains("(5, 1, '{\"errMsg\":\"no phone number\"}')"));

		// an app's detail page, after the server's check; an unknown app is refused
		h5.nativeCall("openAppDetail", 6, "{\"appid\":\"scanner\",\"apptype\":\"2\"}");
		awaitUrl(h5, "javascript:Bridge.callJS(6, 0, ");
		Intent detail = shadowOf(main.getApplication()).getNextStartedActivity();
		// The detail screen opens only after the check's status-0 answer, with the appid passed as
		// an extra.
		assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("scanner", detail.getStringExtra("appid"));
		h5.nativeCall("openAppDetail", 7, "{\"appid\":\"nosuch\",\"apptype\":\"4\"}");
		// An app the server does not know gets status 1 instead of a detail screen.
		awaitUrl(h5, "javascript:Bridge.callJS(7, 1, ");
	}

	@Test
	public void bridgeAnswersOrgQueriesFromTheContactData() throws Exception {
		Html5Fragment h5 = openTab();
		awaitUrl(h5, "file://");
		h5.nativeCall("getOrgName", 1, "{}");
		// getOrgName answers synchronously, so the last URL is read without waiting.
		assertEquals("{\"orgName\":\"Demo Company\"}", json(web(h5).getLastLoadedUrl()).toString());
		h5.nativeCall("getOrgGroups", 2, "{\"groupId\":\"g1\"}");
		// g1's child groups come back with id and name, Engineering listed before Sales.
		assertEquals("{\"orgGroups\":[{\"id\":\"g3\",\"name\":\"Engineering\"},{\"id\":\"g2\",\"name\":\"Sales\"}]}",
				json(awaitUrl(h5, "javascript:Bridge.callJS(2, 0, ")).toString());
		h5.nativeCall("getOrgMembers", 3, "{\"groupId\":\"g2\"}");
		assertEquals("alice", json(awaitUrl(h5, "javascript:Bridge.callJS(3, 0, ")).getJSONArray("orgMembers").getJSONObject(0).getString("loginId"));
		h5.nativeCall("searchOrgMembers", 4, "{\"condition\":\"bob\",\"limit\":\"10\",\"from\":\"0\"}");
		JSONObject bob = json(awaitUrl(h5, "javascript:Bridge.callJS(4, 0, ")).getJSONArray("orgMembers").getJSONObject(0);
		// departmentName is the full path from the company down to the member's team.
		assertEquals("Demo Company/Engineering/Mobile Team", bob.getString("departmentName"));
		h5.nativeCall("getUserGroupId", 5, "{}");
		assertEquals("g2", json(awaitUrl(h5, "javascript:Bridge.callJS(5, 0, ")).getString("groupId"));
		// a group id that is not JSON text fails
		h5.nativeCall("getOrgGroups", 6, "{}");
		assertTrue(web(h5).getLastLoadedUrl().startsWith("javascript:Bridge.callJS(6, 1, "));

		// opening a chat needs the "im" licence, which the server grants no one; past that check
		// the person is looked up by IM account
		h5.nativeCall("showChatMessage", 7, "{\"imaccount\":\"bob_demo\",\"name\":\"Bob Li\"}");
		// The licence check fails first, so the answer is status 1 before any account lookup.
		assertTrue(web(h5).getLastLoadedUrl().contains("(7, 1, '{\"errMsg\":\"im login error\"}')"));
		// found is final so that the anonymous callback can add to it; settling runs the
		// callbacks, and the expected order is bob_demo then nobody_demo.
		final List<String> found = new ArrayList<String>();
		for (String account : new String[] { "bob_demo", "nobody_demo" }) {
			CommonAbilities.imAuthentication(false, account, new CommonAbilities.CommonAbilityCallBack() {
				@Override
				public void onCallBack(boolean isSuccess, String data, ResultHolder result) {
					found.add(String.valueOf(isSuccess));
				}
			});
		}
		Start.settle();
		assertEquals("[true, false]", found.toString());
	}

	/** The json of a Bridge.callJS url, read as the page's JavaScript reads its single-quoted string. */
	private static JSONObject json(String callJs) throws Exception {
		// Takes the text between the first and the last single quote, then replaceAll drops each
		// backslash and keeps the character after it; for example \\\" in the URL becomes \" in
		// the JSON text, which JSONObject reads as a quote.
		return new JSONObject(callJs.substring(callJs.indexOf('\'') + 1, callJs.lastIndexOf('\'')).replaceAll("\\\\(.)", "$1"));
	}

	@Test
	public void aPageUrlGetsItsPlaceholdersFilledAndThePasswordOnlyWhenAllowed() throws Exception {
		MainActivity main = (MainActivity) Start.signIn(Start.toLogin(Start.PHONE, server.getPort()), "alice", "alice123");
		String url = "https://127.0.0.1:" + server.getPort() + "/portal?u=${username}&e=${ecid}&p=${password}&t=${token}&d=${phonetype}";
		// A fresh fragment is built from the same URL template for each password flag; only "1"
		// fills ${password}, while "0" leaves it empty in both the URL and getPassWord.
		for (String passwordFlag : new String[] { "0", "1" }) {
			Html5Fragment h5 = Html5Fragment.getInstance(Html5Fragment.FROM_APP, url, false, true, false, false,
					true, "Portal", passwordFlag, "1", null);
			// commitNow adds the fragment synchronously, so its web view exists and the URL is
			// already loaded when the next line reads it.
			main.getSupportFragmentManager().beginTransaction().add(R.id.index_layout, h5).commitNow();
			String loaded = web(h5).getLastLoadedUrl();
			// Worked out: ${username} gives alice, ${ecid} gives demo, ${password} gives alice123
			// or nothing, ${token} gives GlobalSet.secrettoken and ${phonetype} gives 0.
			assertEquals("https://127.0.0.1:" + server.getPort() + "/portal?u=alice&e=demo&p="
					+ ("1".equals(passwordFlag) ? "alice123" : "") + "&t=" + GlobalSet.secrettoken + "&d=0", loaded);
			assertEquals("1".equals(passwordFlag) ? "alice123" : "", h5.getPassWord());
			assertEquals("alice", h5.getUserName());
			assertEquals("demo", h5.getEcid());
		}

		// jsdnsflag "2": the bridge answers only pages whose host matches the dns list
		ArrayList<String> dns = new ArrayList<String>();
		// The wildcard entry matches portal.demo.example but not 127.0.0.1.
		dns.add("*.demo.example");
		for (String page : new String[] { "https://127.0.0.1/a", "https://portal.demo.example/a" }) {
			Html5Fragment h5 = Html5Fragment.getInstance(Html5Fragment.FROM_APP, page, false, true, false, false,
					true, "Portal", "0", "2", dns);
			main.getSupportFragmentManager().beginTransaction().add(R.id.index_layout, h5).commitNow();
			WebView view = (WebView) h5.getView().findViewById(R.id.html_5_webview);
			web(h5).getWebViewClient().onPageFinished(view, page);
			assertEquals(page.contains("demo.example") ? "alice" : "", h5.getUserName());
			// a link to a host off the list takes the bridge away as the new page starts loading
			web(h5).getWebViewClient().onPageStarted(view, "https://127.0.0.1/b", null);
			assertEquals("", h5.getUserName());
		}
	}
}
