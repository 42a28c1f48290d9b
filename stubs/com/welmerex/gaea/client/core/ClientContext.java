/* Stand-in for the ExMobi engine (not rebuilt): keeps the application context the engine works in. */
package com.welmerex.gaea.client.core;

import android.content.Context;

public class ClientContext {
	private static Context context;

	public static void init(Context c) {
		context = c.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
