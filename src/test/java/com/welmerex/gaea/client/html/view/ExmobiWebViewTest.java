/*
 * Robolectric test that drives an ExmobiWebView element through its life on a page. The page's
 * script gets recording functions, and the element gets a URL and callback names as attributes.
 * The test then checks the loaded URL and where the web view sits after painting. It also checks
 * the script calls made by the web and chrome clients, the error page with its refresh button, and
 * tel: link handling. The main looper is idled after initialisation and after painting so that
 * posted work runs before the checks.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welmerex.gaea.client.common.GraphicsContext;
import com.welmerex.gaea.client.common.ViewRect;
import com.welmerex.gaea.client.core.ClientContext;
import com.welmerex.gaea.client.core.engine.PaintOptions;
import com.welmerex.gaea.client.core.engine.ViewManager;
import com.welmerex.gaea.client.core.page.PageData;
import com.welmerex.gaea.client.core.view.MainScreen;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.Element;
import com.welmerex.gaea.client.html.js.JScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A page's web view element on the stand-in engine: it loads its URL, takes its place on the screen and hands its clients' events to the page's script. */
@RunWith(RobolectricTestRunner.class)
public class ExmobiWebViewTest {
	/**
	 * Each script call is recorded as the function name, followed by its first argument if it has
	 * one, in call order. The assertions index into this list.
	 */
	private final List<String> calls = new ArrayList<String>();

	@Test
	public void loadsItsPageAndReportsThePageEvents() {
		// ClientContext, the screen view and the dial intent all use this one activity.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ClientContext.init(activity);
		HtmlPage page = new HtmlPage(new PageData());
		// Each recorder captures its own name f, so the entries show which callback fired.
		for (final String f : new String[] { "onLoad", "onTitle", "onError" }) {
			page.script.define(f, new JScript.Function() {
				@Override
				public Object call(Object[] args) {
					calls.add(f + (args.length > 0 ? " " + args[0] : ""));
					return null;
				}
			});
		}
		ScreenView screenView = new ScreenView(activity);
		MainScreen screen = new MainScreen(screenView);
		// Screen 0 holds the page as current, and web.getParent() is later checked against this
		// ScreenView.
		ViewManager.getInstance().setScreen(0, screen);
		screen.getPageHolder().setCurrentPage(page);

		String url = "https://127.0.0.1:8443/page.html";
		Element element = new Element(page);
		// The values set here are the URL and the names of the three script functions defined
		// above, and the last value is a flag.
		element.attributes.put(288, url);
		element.attributes.put(806, "onLoad");
		element.attributes.put(832, "onTitle");
		element.attributes.put(831, "onError");
		element.attributes.put(848, "true");
		ContainerView parent = new ContainerView(new Element(page));
		// The parent's content rect gives the view an area of 320 by 400.
		parent.getContentRect().set(new ViewRect(0, 0, 320, 400));
		ExmobiWebView view = new ExmobiWebView(element);
		view.initialize(parent, activity);
		ShadowLooper.idleMainLooper();
		WebView web = view.webView;
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		// painting places the web view on the screen at the element's rect
		view.paint(new GraphicsContext(new Canvas()), new ViewRect(0, 40, 320, 300), activity, new PaintOptions());
		// Painting at a rect of height 300 sets the web view's layout height to 300 once the
		// looper runs.
		ShadowLooper.idleMainLooper();
		assertSame(screenView, web.getParent());
		assertEquals(300, web.getLayoutParams().height);

		WebViewClient client = shadowOf(web).getWebViewClient();
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		// Together, the page-start event and 100 percent progress produce the onLoad call and an
		// evaluated script that mentions 'plusready'.
		client.onPageStarted(web, url, null);
		chrome.onProgressChanged(web, 100);
		assertEquals("onLoad", calls.get(0));
		assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("'plusready'"));
		chrome.onReceivedTitle(web, "Hello");
		// The title reaches the script as a JSON object with a title field.
		assertEquals("onTitle {\"title\":\"Hello\"}", calls.get(1));

		// a failed load reports the URL and shows the error page; its refresh button takes it away
		client.onReceivedError(web, -2, "unreachable", url);
		// The expected text escapes each '/' as '\/' to match the JSON the view hands to the
		// script.
		assertEquals("onError {\"url\":\"" + url.replace("/", "\\/") + "\"}", calls.get(2));
		// The error page is a second child of the screen view, beside the web view. Clicking its
		// refresh button leaves one child.
		assertEquals(2, screenView.getChildCount());
		screenView.getChildAt(1).findViewById(com.gzcentaline.mobileark.R.id.exmobi_mam_html5_fail_refresh_button_error).performClick();
		assertEquals(1, screenView.getChildCount());

		// tel: links dial
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
	}
}
