/* Stand-in for the ExMobi engine (not rebuilt): a page's view, its bounds; closing it takes its page off the view stack. */
package com.welmerex.gaea.client.html;

import android.content.Context;

import com.welmerex.gaea.client.core.page.ViewStack;

public class HtmlView {
	public int left, top, right, bottom;
	HtmlPage page;

	public void close(Context context, boolean animate) {
		ViewStack.getInstance().remove(page);
	}
}
