/* Stand-in for the ExMobi engine (not rebuilt): its time formatting (0 means now), number reading and client id (the host's package, as ExmobiUtil.init registers it). */
package com.welmerex.gaea.client.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UiHandlers {
	public static int toInt(Object value, int fallback) {
		try {
			return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	public static String getClientId() {
		return com.welmerex.gaea.export.ExMobiEngine.getClientId();
	}

	public static String formatTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time == 0L ? System.currentTimeMillis() : time));
	}
}
