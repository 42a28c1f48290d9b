/* Stand-in for the ExMobi engine (not rebuilt): moves the web view to the element's visible rect. */
package com.welmerex.gaea.client.html.view;

import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.common.ViewRect;

class LayoutUpdateTask implements Runnable {
	final ExmobiWebView owner;
	final ViewRect rect;

	LayoutUpdateTask(ExmobiWebView owner, ViewRect rect) {
		this.owner = owner;
		this.rect = new ViewRect(rect);
	}

	public void run() {
		if (owner.webView != null) {
			owner.webView.setLayoutParams(new AbsoluteLayout.LayoutParams(rect.width, rect.height, rect.x, rect.y));
		}
	}
}
