/* Stand-in for the ExMobi engine (not rebuilt): an element wrapping others; it knows whether it holds a web view. */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.ViewRect;
import com.welmerex.gaea.client.html.dom.Element;

public class WrapperView extends ElementView {
	public boolean containsWebView;

	public WrapperView(Element element) {
		super(element);
	}
}
