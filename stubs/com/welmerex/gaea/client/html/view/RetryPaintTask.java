/* Stand-in for the ExMobi engine (not rebuilt): paints the element again once its page has a canvas. */
package com.welmerex.gaea.client.html.view;

class RetryPaintTask implements Runnable {
	final ExmobiWebView owner;

	RetryPaintTask(ExmobiWebView owner) {
		this.owner = owner;
	}

	public void run() {
		owner.layoutValid = false;
		owner.attachWebView();
	}
}
