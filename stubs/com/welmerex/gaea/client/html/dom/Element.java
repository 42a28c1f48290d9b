/* Stand-in for the ExMobi engine (not rebuilt): an element of a page's document: its attributes, children and the page it is in. */
package com.welmerex.gaea.client.html.dom;

import com.welmerex.gaea.client.html.HtmlPage;

import java.util.ArrayList;
import java.util.List;

public class Element {
	public final AttributeSet attributes = new AttributeSet();
	public final HtmlPage page;
	private final List<Element> children = new ArrayList<Element>();

	public Element(HtmlPage page) {
		this.page = page;
	}

	public Element add(Element child) {
		children.add(child);
		return child;
	}

	public int childCount() {
		return children.size();
	}

	public Element childAt(int index) {
		return children.get(index);
	}
}
