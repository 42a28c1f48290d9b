/* Stand-in for the ExMobi engine (not rebuilt): a web view handed to a page's script. */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.ExmobiWebView;

public class JSWebviewViewValue {
	private ExmobiWebView view;

	public void setView(ExmobiWebView view) {
		this.view = view;
	}

	public ExmobiWebView getView() {
		return view;
	}
}
