/* Stand-in for the ExMobi engine (not rebuilt): a download link in a web view opens in the app that views it. */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

class WebDownloadListener implements DownloadListener {
	final ExmobiWebView owner;
	final Context context;

	WebDownloadListener(ExmobiWebView owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (RuntimeException e) {
			// no app views it
		}
	}
}
