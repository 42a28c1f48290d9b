/* Stand-in for the ExMobi engine (not rebuilt): the engine's screens, by index. */
package com.welmerex.gaea.client.core.engine;

import java.util.ArrayList;
import java.util.List;

public class ViewManager {
	private static final ViewManager INSTANCE = new ViewManager();
	private final List<Object> screens = new ArrayList<Object>();

	public static ViewManager getInstance() {
		return INSTANCE;
	}

	public Object getScreen(int index) {
		return index < screens.size() ? screens.get(index) : null;
	}

	public void setScreen(int index, Object screen) {
		while (screens.size() <= index) {
			screens.add(null);
		}
		screens.set(index, screen);
	}
}
