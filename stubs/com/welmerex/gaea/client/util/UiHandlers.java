/* Stand-in for the ExMobi engine (not rebuilt): its time formatting (0 means now), number reading, client id (the host's package, as ExmobiUtil.init registers it), main-thread handler, resources by "R.type.name", screen size, network type and orientation. */
package com.welmerex.gaea.client.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.welmerex.gaea.client.base.Engine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UiHandlers {
	public static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static final Handler handler = mainHandler;

	/** The path of a file of the engine's own resources ("img", "home\\x.png"). */
	public static String resourcePath(String type, String name) {
		java.io.File base = com.welmerex.gaea.export.ExMobiEngine.getBaseDir();
		return new java.io.File(base == null ? "res" : base.getPath() + "/res", type + "/" + name.replace('\\', '/')).getPath();
	}

	/** Design pixels (a 320-wide screen) to screen pixels. */
	public static int scaleX(int px) {
		return px * getScreenWidth() / 320;
	}

	public static int scaleY(int px) {
		return scaleX(px);
	}

	public static int scale(int px) {
		return scaleX(px);
	}

	public static float scaleFont(double size, float zoom) {
		return (float) (size * zoom * Engine.getContext().getResources().getDisplayMetrics().scaledDensity);
	}

	public static int screenWidth() {
		return getScreenWidth();
	}

	public static Handler getHandler() {
		return mainHandler;
	}

	/** The id of "R.type.name" in the app's resources, 0 when there is none. */
	public static int getResourceId(Context context, String name) {
		String[] parts = name.split("\\.");
		return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
	}

	public static int getScreenWidth() {
		return Engine.getContext().getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return Engine.getContext().getResources().getDisplayMetrics().heightPixels;
	}

	/** "wifi", "mobile" or "none". */
	public static String getNetworkType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	public static boolean isLocalUrl(String url) {
		return url != null && !url.contains("http") && !url.contains("cache@");
	}

	/** "landscape" or "portrait"; the engine's activity turns to it. */
	public static void setOrientation(String orientation) {
		if (Engine.getContext() instanceof Activity) {
			((Activity) Engine.getContext()).setRequestedOrientation("landscape".equals(orientation)
					? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	public static void resetOrientation() {
		if (Engine.getContext() instanceof Activity) {
			((Activity) Engine.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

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
