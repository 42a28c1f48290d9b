/* Stand-in for the ExMobi engine (not rebuilt): a page made from PageData, with its view, its script and the state its web views read (holder, split parts, transition flags). It paints nothing itself: a snapshot is a blank bitmap of the asked size. */
package com.welmerex.gaea.client.html;

import com.welmerex.gaea.client.core.page.PageData;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.common.ViewRect;
import com.welmerex.gaea.client.core.view.PageHolder;
import com.welmerex.gaea.client.html.model.LoadUrlInfo;
import com.welmerex.gaea.client.html.view.ElementView;
import com.welmerex.gaea.client.html.view.ExmobiWebView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.HashMap;
import java.util.Map;

public class HtmlPage {
	private final PageData data;
	private final HtmlView view = new HtmlView();
	public final JScript script = new JScript();
	public HtmlPage leftPage, centerPage, rightPage;
	public Object styleContext;
	public boolean bridgeEnabled = true;
	public boolean hasWebView, fullScreenWebView;
	public boolean transitioning, suspended, animating, popup, loading;
	public Object overlay;
	public String slideDirection = "";
	public String orientation;
	public String baseUrl = "";
	public PageHolder holder;
	public ExmobiWebView activeWebView;
	public ElementView backKeyView;
	private final Map<String, ElementView> views = new HashMap<String, ElementView>();
	private final CanvasHolder canvasView = new CanvasHolder();
	private Bitmap snapshot;

	/** The native view the page is drawn in; drawing can be turned off while a web view covers it. */
	public static class CanvasHolder {
		public boolean drawEnabled = true;

		public void setDrawEnabled(boolean enabled) {
			drawEnabled = enabled;
		}
	}

	private static HtmlPage current;
	public LoadUrlInfo lastLink;

	/** The page in front. */
	public static HtmlPage current() {
		return current;
	}

	public static void setCurrent(HtmlPage page) {
		current = page;
	}

	/** Opens a link from this page; the stand-in engine opens no page and keeps the last link asked for. */
	public void loadUrl(LoadUrlInfo info, Object from, boolean fromKey, Context context) {
		lastLink = info;
	}

	public void putView(String id, ElementView view) {
		views.put(id, view);
	}

	public ElementView findView(String id) {
		return views.get(id);
	}

	public CanvasHolder getCanvasView() {
		return canvasView;
	}

	public Bitmap getSnapshot(ViewRect rect) {
		if (rect != null && rect.width > 0 && rect.height > 0
				&& (snapshot == null || snapshot.getWidth() != rect.width || snapshot.getHeight() != rect.height)) {
			snapshot = Bitmap.createBitmap(rect.width, rect.height, Bitmap.Config.ARGB_8888);
		}
		return snapshot;
	}

	public Canvas getCanvas(ViewRect rect) {
		Bitmap b = getSnapshot(rect);
		return b == null ? null : new Canvas(b);
	}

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
