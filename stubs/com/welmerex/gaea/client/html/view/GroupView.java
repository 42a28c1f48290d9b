/* Stand-in for the ExMobi engine (not rebuilt): a group element and its rect. */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.ViewRect;
import com.welmerex.gaea.client.html.dom.Element;

public class GroupView extends ElementView {
	public final ViewRect groupRect = new ViewRect();

	public GroupView(Element element) {
		super(element);
	}

	@Override
	public int getViewType() {
		return 14;
	}
}
