/* Stand-in for the ExMobi engine (not rebuilt): an entry of the view stack, holding one page. */
package com.welmerex.gaea.client.core.view;

import com.welmerex.gaea.client.html.HtmlPage;

public class CoreView {
	private final HtmlPage page;

	public CoreView(HtmlPage page) {
		this.page = page;
	}

	public HtmlPage getPage() {
		return page;
	}
}
