/* Stand-in for the ExMobi engine (not rebuilt): loads a URL into an element's web view on the main thread. */
package com.welmerex.gaea.client.html.view;

class LoadUrlTask implements Runnable {
	final ExmobiWebView owner;
	final String url;

	LoadUrlTask(ExmobiWebView owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	public void run() {
		if (owner.webView != null) {
			owner.webView.loadUrl(url);
		}
	}
}
