/* Stand-in for the ExMobi engine (not rebuilt): a page alert's listener: the alert's OK confirms it. */
package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;
import android.webkit.JsResult;

class AlertConfirmListener implements DialogInterface.OnClickListener {
	final ExmobiWebView$MyWebChromeClient client;
	final JsResult result;

	AlertConfirmListener(ExmobiWebView$MyWebChromeClient client, JsResult result) {
		this.client = client;
		this.result = result;
	}

	public void onClick(DialogInterface dialog, int which) {
		result.confirm();
	}
}
