/* Stand-in for the ExMobi engine (not rebuilt): its text helpers. */
package com.welmerex.gaea.client.html.text;

public class TextUtil {
	public static String trim(String s) {
		return s == null ? "" : s.trim();
	}
}
