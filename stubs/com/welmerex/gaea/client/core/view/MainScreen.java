/* Stand-in for the ExMobi engine (not rebuilt): the engine's main screen: its page holder and the native view that web views are placed in. */
package com.welmerex.gaea.client.core.view;

import com.welmerex.gaea.client.html.view.ElementView;
import com.welmerex.gaea.client.html.view.ExmobiWebView;
import com.welmerex.gaea.client.html.view.ScreenView;

import java.util.ArrayList;
import java.util.List;

public class MainScreen {
	private final PageHolder holder = new PageHolder();
	private final ScreenView screenView;
	private final List<ElementView> views = new ArrayList<ElementView>();

	public MainScreen(ScreenView screenView) {
		this.screenView = screenView;
	}

	public PageHolder getPageHolder() {
		return holder;
	}

	public ScreenView getScreenView() {
		return screenView;
	}

	public void registerView(ElementView view) {
		views.add(view);
	}

	public void showWebView(ExmobiWebView view) {
		if (view.webView != null) {
			view.webView.bringToFront();
		}
	}
}
