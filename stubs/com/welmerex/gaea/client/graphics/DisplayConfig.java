/* Stand-in for the ExMobi engine (not rebuilt): display options; compact mode packs the page thumbnails closer. */
package com.welmerex.gaea.client.graphics;

public class DisplayConfig {
	private static final DisplayConfig INSTANCE = new DisplayConfig();
	public boolean compactMode;

	public static DisplayConfig getInstance() {
		return INSTANCE;
	}
}
