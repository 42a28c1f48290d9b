/* Stand-in for the ExMobi engine (not rebuilt): its log, written to the Android log. */
package com.welmerex.gaea.client.util;

import android.util.Log;

public class Logger2 {
	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void error(String msg) {
		Log.e("Logger2", msg);
	}
}
