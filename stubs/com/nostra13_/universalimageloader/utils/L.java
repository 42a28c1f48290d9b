/* Stand-in for the renamed Universal Image Loader copy (com.nostra13_): its small log helper, on android.util.Log. */
package com.nostra13_.universalimageloader.utils;

import android.util.Log;

public final class L {
	private L() {
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}
}
