/* Stand-in for the ExMobi engine (not rebuilt): the web view of a page element. */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.webkit.WebView;

class ContentWebView extends WebView {
	final ExmobiWebView owner;

	ContentWebView(ExmobiWebView owner, Context context) {
		super(context);
		this.owner = owner;
	}
}
