/* Stand-in for the ExMobi engine (not rebuilt): the engine's front. It draws no pages: a web view's placement message puts the web view on the main screen at the given rect. */
package com.welmerex.gaea.client.base;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.common.ViewRect;
import com.welmerex.gaea.client.core.engine.ViewManager;
import com.welmerex.gaea.client.core.engine.WebViewMessage;
import com.welmerex.gaea.client.core.view.MainScreen;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.HtmlView$WebViewInfo;

public class Engine {
	private static final Engine INSTANCE = new Engine();

	public static Engine getInstance() {
		return INSTANCE;
	}

	public static Context getContext() {
		return BaseApp.getContext();
	}

	/** Hides the page's loading indicator (the stand-in shows none). */
	public void dismissLoading(HtmlPage page) {
		if (page != null) {
			page.loading = false;
		}
	}

	public void postMessage(Object sender, WebViewMessage message, HtmlPage page) {
		HtmlView$WebViewInfo info = (HtmlView$WebViewInfo) message.info;
		MainScreen screen = (MainScreen) ViewManager.getInstance().getScreen(0);
		WebView webView = info.webView;
		if (screen == null || webView == null) {
			return;
		}
		ViewRect r = message.rect;
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(r.width, r.height, r.x, r.y);
		if (webView.getParent() == null) {
			screen.getScreenView().addView(webView, lp);
		} else {
			webView.setLayoutParams(lp);
		}
	}
}
