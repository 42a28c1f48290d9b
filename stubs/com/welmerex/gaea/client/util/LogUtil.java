/* Stand-in for the ExMobi engine (not rebuilt): its log, written to the Android log. */
package com.welmerex.gaea.client.util;

import android.util.Log;

public class LogUtil {
	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
