/* Stand-in for the ExMobi engine's text helper (not rebuilt): emptiness of a string. */
package com.way.util;

public class TextUtil {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
