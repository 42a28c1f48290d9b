/* Stand-in for the ExMobi engine (not rebuilt): the "Log" object of a web view's page. */
package com.welmerex.gaea.client.html.view;

import android.webkit.JavascriptInterface;

import com.welmerex.gaea.client.util.Logger2;

class LogInterface {
	final ExmobiWebView owner;

	LogInterface(ExmobiWebView owner) {
		this.owner = owner;
	}

	@JavascriptInterface
	public void info(String msg) {
		Logger2.info("ExmobiWebView", msg);
	}
}
