/* Stand-in for the ExMobi engine (not rebuilt): a page split in left, center and right pages, one of them focused. */
package com.welmerex.gaea.client.html;

import com.welmerex.gaea.client.core.page.PageData;

public class SplitPage extends HtmlPage {
	public HtmlPage focusedPage;

	public SplitPage(PageData data) {
		super(data);
	}

	public HtmlPage getFocusedPage() {
		return focusedPage;
	}
}
