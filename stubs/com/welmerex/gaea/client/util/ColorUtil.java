/* Stand-in for the ExMobi engine (not rebuilt): reads a colour ("#rrggbb" and the like), or the fallback. */
package com.welmerex.gaea.client.util;

import android.graphics.Color;

public class ColorUtil {
	public static int parseColor(String value, int fallback) {
		try {
			return value == null ? fallback : Color.parseColor(value.trim());
		} catch (IllegalArgumentException e) {
			return fallback;
		}
	}
}
