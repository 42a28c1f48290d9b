/* Stand-in for the ExMobi engine (not rebuilt): a cancelled file chooser answers the page with no file. */
package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;

class UploadCancelListener implements DialogInterface.OnCancelListener {
	final ExmobiWebView$MyWebChromeClient client;

	UploadCancelListener(ExmobiWebView$MyWebChromeClient client) {
		this.client = client;
	}

	@SuppressWarnings("unchecked")
	public void onCancel(DialogInterface dialog) {
		if (ExmobiWebView.uploadMessageAboveL != null) {
			ExmobiWebView.uploadMessageAboveL.onReceiveValue(null);
			ExmobiWebView.uploadMessageAboveL = null;
		}
		if (ExmobiWebView.uploadMessage != null) {
			ExmobiWebView.uploadMessage.onReceiveValue(null);
			ExmobiWebView.uploadMessage = null;
		}
	}
}
