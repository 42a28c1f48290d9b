/* Stand-in for the ExMobi engine (not rebuilt): the context of the running app. */
package com.welmerex.gaea.client.base;

import android.content.Context;

public class AppGlobal {
	public static Context context;
}
