/* Stand-in for the ExMobi engine (not rebuilt): the engine's globals: its root folder and the running app's configuration (none runs, so an empty one). */
package com.welmerex.gaea.client.core;

import com.welmerex.gaea.client.data.config.AppConfig;

public class ClientGlobal {
	private static final AppConfig CONFIG = new AppConfig();

	public static AppConfig getConfig() {
		return CONFIG;
	}

	public static String getRootPath() {
		return PathUtil.getBasePath();
	}
}
