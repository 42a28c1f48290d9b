/* Stand-in for the ExMobi engine (not rebuilt): a scrolling panel element and its visible rect. */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.ViewRect;
import com.welmerex.gaea.client.html.dom.Element;

public class ScrollPanelView extends ElementView {
	public final ViewRect panelRect = new ViewRect();

	public ScrollPanelView(Element element) {
		super(element);
	}

	@Override
	public int getViewType() {
		return 22;
	}
}
