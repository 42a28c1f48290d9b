/* Stand-in for the ExMobi engine (not rebuilt): a page alert's listener: a cancelled alert is cancelled in the page. */
package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;
import android.webkit.JsResult;

class AlertCancelListener implements DialogInterface.OnCancelListener {
	final ExmobiWebView$MyWebChromeClient client;
	final JsResult result;

	AlertCancelListener(ExmobiWebView$MyWebChromeClient client, JsResult result) {
		this.client = client;
		this.result = result;
	}

	public void onCancel(DialogInterface dialog) {
		result.cancel();
	}
}
