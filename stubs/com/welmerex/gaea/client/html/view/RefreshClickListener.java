/* Stand-in for the ExMobi engine (not rebuilt): the error page's refresh button: hides the error page and reloads. */
package com.welmerex.gaea.client.html.view;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
	final ExmobiWebView owner;

	RefreshClickListener(ExmobiWebView owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.hideErrorView();
		owner.webView.reload();
	}
}
