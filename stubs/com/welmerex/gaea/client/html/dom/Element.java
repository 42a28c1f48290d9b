/* Stand-in for the ExMobi engine (not rebuilt): an element of a page's document: its attributes and the page it is in. */
package com.welmerex.gaea.client.html.dom;

import com.welmerex.gaea.client.html.HtmlPage;

public class Element {
	public final AttributeSet attributes = new AttributeSet();
	public final HtmlPage page;

	public Element(HtmlPage page) {
		this.page = page;
	}
}
