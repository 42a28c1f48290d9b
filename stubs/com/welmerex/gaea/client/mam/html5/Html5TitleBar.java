/* Stand-in for the ExMobi engine (not rebuilt): an HTML5 page's title bar element, with the page options it carries (bridge, zoom, progress, error page). */
package com.welmerex.gaea.client.mam.html5;

import android.webkit.WebView;

import com.welmerex.gaea.client.html.dom.Element;
import com.welmerex.gaea.client.html.view.ElementView;

public class Html5TitleBar extends ElementView {
	public String title = "";

	public Html5TitleBar(Element element) {
		super(element);
	}

	public boolean isBridgeEnabled() {
		return getAttributes().getBoolean(1, true);
	}

	public boolean isZoomEnabled() {
		return getAttributes().getBoolean(2, false);
	}

	public boolean isProgressShown() {
		return getAttributes().getBoolean(3, true);
	}

	public boolean isErrorPageShown() {
		return getAttributes().getBoolean(4, false);
	}

	public void onPageFinished(WebView view, String url) {
	}

	public void onReceivedError(WebView view, int code, String description, String url) {
	}

	public void onReceivedTitle(WebView view, String title) {
		this.title = title;
	}
}
