/* Stand-in for the ExMobi engine (not rebuilt): the elements of the page being parsed, innermost last. */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.Element;

import java.util.ArrayList;
import java.util.List;

public class ElementStack {
	private static final List<Element> stack = new ArrayList<Element>();

	public static int count() {
		return stack.size();
	}

	public static Element get(int index) {
		return stack.get(index);
	}

	public static void push(Element e) {
		stack.add(e);
	}

	public static void clear() {
		stack.clear();
	}
}
