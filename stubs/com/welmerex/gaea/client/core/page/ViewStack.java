/* Stand-in for the ExMobi engine (not rebuilt): the stack of open pages; inserting page data makes a page for it (nothing is drawn). */
package com.welmerex.gaea.client.core.page;

import android.content.Context;

import com.welmerex.gaea.client.core.view.CoreView;
import com.welmerex.gaea.client.html.HtmlPage;

import java.util.ArrayList;
import java.util.List;

public class ViewStack {
	private static final ViewStack INSTANCE = new ViewStack();
	private final List<CoreView> views = new ArrayList<CoreView>();

	public static ViewStack getInstance() {
		return INSTANCE;
	}

	/** The view at the index, or null. */
	public synchronized Object get(int index) {
		return index >= 0 && index < views.size() ? views.get(index) : null;
	}

	public synchronized void insert(int index, PageData data, Context context) {
		views.add(Math.min(index, views.size()), new CoreView(new HtmlPage(data)));
	}

	public synchronized void remove(HtmlPage page) {
		for (int i = 0; i < views.size(); i++) {
			if (views.get(i).getPage() == page) {
				views.remove(i);
				return;
			}
		}
	}

	public synchronized int size() {
		return views.size();
	}
}
