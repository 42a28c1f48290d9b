/* Stand-in for the ExMobi engine (not rebuilt): the handler of the main thread. */
package com.welmerex.gaea.client.util;

import android.os.Handler;
import android.os.Looper;

public class MainThread {
	public static final Handler handler = new Handler(Looper.getMainLooper());
}
