/* Stand-in for the ExMobi engine (not rebuilt): its time formatting; 0 means now. */
package com.welmerex.gaea.client.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UiHandlers {
	public static String formatTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time == 0L ? System.currentTimeMillis() : time));
	}
}
