/* Stand-in for the ExMobi engine (not rebuilt): the style sheets: rules by screen type, page style context and class. */
package com.welmerex.gaea.client.view;

import java.util.HashMap;
import java.util.Map;

public class StyleManager {
	private static final StyleManager INSTANCE = new StyleManager();
	private final Map<String, StyleRule> rules = new HashMap<String, StyleRule>();

	public static StyleManager getInstance() {
		return INSTANCE;
	}

	/** 0: phone, 1: pad. */
	public int getScreenType(Object view) {
		return 0;
	}

	public void putStyle(String styleClass, StyleRule rule) {
		rules.put(styleClass, rule);
	}

	public StyleRule getStyle(int screenType, Object styleContext, String styleClass) {
		return styleClass == null ? null : rules.get(styleClass);
	}
}
