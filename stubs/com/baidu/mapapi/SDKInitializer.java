/* Stand-in for the Baidu map SDK (not served): there is no map engine to start. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	/** The map engine is not rebuilt: nothing is started. */
	public static void initialize(Context context) {
	}
}
