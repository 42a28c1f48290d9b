/* Stand-in for the ExMobi engine (not rebuilt): loads the element's new URL. */
package com.welmerex.gaea.client.html.view;

class UrlChangedTask implements Runnable {
	final ExmobiWebView owner;

	UrlChangedTask(ExmobiWebView owner) {
		this.owner = owner;
	}

	public void run() {
		if (owner.webView != null) {
			owner.webView.loadUrl(owner.resolvedUrl);
		}
	}
}
