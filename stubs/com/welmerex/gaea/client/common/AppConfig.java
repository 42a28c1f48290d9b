/* Stand-in for the ExMobi engine (not rebuilt): the running app's configuration: the engine version in the user agent, the key of encrypted pages. */
package com.welmerex.gaea.client.common;

public class AppConfig {
	private static final AppConfig INSTANCE = new AppConfig();
	public static String version = "5.0";
	public String encryptKey = "";

	public static AppConfig getInstance() {
		return INSTANCE;
	}
}
