/* Stand-in for the ExMobi engine (not rebuilt): the base of a page element's view: its element, parent, measured size and paint rect. Layout and painting of the element tree are not rebuilt; subclasses override what they draw. */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.common.GraphicsContext;
import com.welmerex.gaea.client.common.ViewRect;
import com.welmerex.gaea.client.core.engine.InputEvent;
import com.welmerex.gaea.client.core.engine.PaintOptions;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeSet;
import com.welmerex.gaea.client.html.dom.Element;
import com.welmerex.gaea.client.util.UiHandlers;

public class ElementView {
	private static int nextId = 0x7f0f0000;

	protected final Element element;
	private ElementView parentView;
	public int measuredWidth;
	public int measuredHeight;
	public boolean layoutValid;
	public ViewRect paintRect = new ViewRect();
	public int nativeId = nextId++;
	public String nameValue = "";
	public String idValue = "";
	public boolean visible = true;
	private boolean detached;

	public ElementView(Element element) {
		this.element = element;
	}

	public Element getElement() {
		return element;
	}

	public HtmlPage getOwnerPage() {
		return element.page;
	}

	public ElementView getParentView() {
		return parentView;
	}

	public AttributeSet getAttributes() {
		return element.attributes;
	}

	public int getViewType() {
		return 0;
	}

	public void initialize(ElementView parentView, Context context) {
		this.parentView = parentView;
		detached = false;
	}

	/** A page-relative URL against the page's base; absolute ones, "res:" and "cache@" as they are. */
	public String resolveUrl(String url) {
		if (url == null || url.length() == 0 || url.contains(":") || url.contains("cache@")) {
			return url == null ? "" : url;
		}
		String base = getOwnerPage().baseUrl;
		return base == null || base.length() == 0 ? url : base + (base.endsWith("/") ? "" : "/") + url;
	}

	public boolean isFullScreen() {
		return false;
	}

	public boolean isDetached() {
		return detached;
	}

	/** The height below the page's top, the whole screen's. */
	public int getAvailableHeight(boolean withBars) {
		return UiHandlers.getScreenHeight();
	}

	public int measure(int axis, Context context) {
		return axis == 0 ? measuredWidth : measuredHeight;
	}

	public void layout(int x, int y, int width, int height, Context context) {
		paintRect.set(new ViewRect(x, y, width, height));
	}

	public void paint(GraphicsContext graphics, ViewRect rect, Context context, PaintOptions options) {
	}

	public boolean handleEvent(InputEvent event) {
		return false;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean onKeyDown(int keyCode, Context context) {
		return false;
	}

	public boolean refresh(boolean force) {
		return false;
	}

	public int getTagId() {
		return 0;
	}

	public void dispose() {
		detached = true;
	}

	public void suspendDrawing() {
	}

	public String getNameValue() {
		return nameValue;
	}

	public void recycle() {
		detached = true;
	}
}
