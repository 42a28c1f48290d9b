/* Stand-in for the ExMobi engine (not rebuilt): the base of an element drawn by the engine's own painter: its element, style, sizes, focus and the page it is in. Drawing is asked for with repaint(); the engine's draw loop is not rebuilt (whoever shows the view calls draw). */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.core.event.KeyInput;
import com.welmerex.gaea.client.core.event.RenderInfo;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.graphics.Painter;
import com.welmerex.gaea.client.graphics.Rectangle;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeSet;
import com.welmerex.gaea.client.html.dom.Element;
import com.welmerex.gaea.client.html.model.LoadUrlInfo;
import com.welmerex.gaea.client.util.UiHandlers;

public class CanvasView {
	/** The element's style: its background image (attribute 301). */
	public class Style {
		public String getBackgroundImage(String fallback) {
			return getAttributes().getString(301, fallback);
		}
	}

	protected final Element element;
	public int flags;
	public final Style style = new Style();
	public boolean initialized;
	public boolean focused;
	public int autoWidth, autoHeight;
	public Object origin;
	public int repaints;
	protected CanvasView parent;

	public CanvasView(Element element) {
		this.element = element;
	}

	public AttributeSet getAttributes() {
		return element.attributes;
	}

	public HtmlPage getHtmlPage() {
		return element.page;
	}

	/** A page-relative path against the page's base; absolute paths as they are. */
	public String resolvePath(String path) {
		if (path == null || path.length() == 0 || path.startsWith("/") || path.contains(":")) {
			return path;
		}
		String base = getHtmlPage() == null ? "" : getHtmlPage().baseUrl;
		return base == null || base.length() == 0 ? path : base + (base.endsWith("/") ? "" : "/") + path;
	}

	public LoadUrlInfo createLoadUrlInfo(String url, String method, String data, short target) {
		LoadUrlInfo info = new LoadUrlInfo();
		info.url = url;
		info.method = method;
		info.data = data;
		info.target = target;
		return info;
	}

	public void repaint() {
		repaints++;
	}

	public void setParent(CanvasView parent, Context context) {
		this.parent = parent;
	}

	public float getZoom() {
		return 1f;
	}

	public int measureHeight(boolean force) {
		return UiHandlers.getScreenHeight();
	}

	/** Starts a touch: the view takes the focus. */
	public void beginTouch() {
		focused = true;
	}

	/** Opens the item in the direction of the key (none in the base). */
	public boolean openItem(int keyCode, Context context) {
		return false;
	}

	public int calculateSize(int flag, int unitSize) {
		return 0;
	}

	public int getAutoSize(int attribute, Context context) {
		return 0;
	}

	public void draw(Painter drawer, Rectangle rect, Context context, RenderInfo info) {
	}

	public boolean onKeyDown(KeyInput ev, Context context) {
		return false;
	}

	public boolean onTouchDown(TouchDownEvent ev) {
		return false;
	}

	public boolean onTouchMove(TouchMoveEvent ev) {
		return false;
	}

	public boolean onTouchUp(TouchUpEvent ev) {
		return false;
	}

	public void release() {
	}
}
