/* Stand-in for the ExMobi engine (not rebuilt): holds the page in front. */
package com.welmerex.gaea.client.core.view;

import com.welmerex.gaea.client.html.HtmlPage;

public class PageHolder {
	private HtmlPage current;

	public HtmlPage getCurrentPage() {
		return current;
	}

	public void setCurrentPage(HtmlPage page) {
		current = page;
		if (page != null) {
			page.holder = this;
		}
	}
}
