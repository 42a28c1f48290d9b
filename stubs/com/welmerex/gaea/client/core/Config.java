/* Stand-in for the ExMobi engine (not rebuilt): the engine's build switches; debug logging is off, as in a release build. */
package com.welmerex.gaea.client.core;

public class Config {
	public static boolean debug = false;
}
