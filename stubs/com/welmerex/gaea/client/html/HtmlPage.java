/* Stand-in for the ExMobi engine (not rebuilt): a page made from PageData, with its view. */
package com.welmerex.gaea.client.html;

import com.welmerex.gaea.client.core.page.PageData;
import com.welmerex.gaea.client.html.js.JScript;

public class HtmlPage {
	private final PageData data;
	private final HtmlView view = new HtmlView();
	public final JScript script = new JScript();

	public HtmlPage(PageData data) {
		this.data = data;
		view.page = this;
		view.left = data.left;
		view.top = data.top;
		view.right = data.right;
		view.bottom = data.bottom;
	}

	public PageData getData() {
		return data;
	}

	public HtmlView getHtmlView() {
		return view;
	}
}
