/* Stand-in for the ExMobi engine (not rebuilt): a container element; its insets and content rect. */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.ViewRect;
import com.welmerex.gaea.client.html.dom.Element;

public class ContainerView extends ElementView {
	public final android.graphics.Rect insets = new android.graphics.Rect();
	private final ViewRect contentRect = new ViewRect();

	public ViewRect getContentRect() {
		return contentRect;
	}

	public ContainerView(Element element) {
		super(element);
	}

	@Override
	public int getViewType() {
		return 3;
	}
}
