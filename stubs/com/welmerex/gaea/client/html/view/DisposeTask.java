/* Stand-in for the ExMobi engine (not rebuilt): takes a disposed element's web view off the screen and destroys it. */
package com.welmerex.gaea.client.html.view;

import android.view.ViewGroup;

class DisposeTask implements Runnable {
	final ExmobiWebView owner;

	DisposeTask(ExmobiWebView owner) {
		this.owner = owner;
	}

	public void run() {
		if (owner.webView != null) {
			if (owner.webView.getParent() != null) {
				((ViewGroup) owner.webView.getParent()).removeView(owner.webView);
			}
			owner.webView.destroy();
			owner.webView = null;
		}
	}
}
