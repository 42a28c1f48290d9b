/* Stand-in for the ExMobi engine (not rebuilt): display helpers: the heights of the engine's top and bottom bars (the stand-in draws none) and colour adjustment for dark mode (none). */
package com.welmerex.gaea.client.html.view;

public class DisplayUtil {
	public static int getTopBarHeight(int a, int b, int c) {
		return 0;
	}

	public static int getBottomBarHeight(int a, int b, int c) {
		return 0;
	}

	public static int adjustColor(int color, boolean dark) {
		return color;
	}
}
