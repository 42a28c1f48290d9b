/* Stand-in for the ExMobi engine (not rebuilt): a page alert's listener: back on the alert confirms it. */
package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.JsResult;

class AlertKeyListener implements DialogInterface.OnKeyListener {
	final ExmobiWebView$MyWebChromeClient client;
	final JsResult result;

	AlertKeyListener(ExmobiWebView$MyWebChromeClient client, JsResult result) {
		this.client = client;
		this.result = result;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result.confirm();
		}
		return false;
	}
}
