/*
 * Static helpers for the push client: string preferences in a shared file named after the package,
 * network and debug-flag checks, the external storage path, number padding and parsing, date
 * formatting, resource lookup by dotted name and MD5 hex digests. The methods hold no state of
 * their own beyond that preferences file.
 */
package com.welmerex.pushsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers of the push client. Preferences live in the file named after the package, opened
 * MODE_MULTI_PROCESS because the push services and receivers read them too.
 */
public class Utils {

	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(context.getPackageName(),
				Context.MODE_MULTI_PROCESS);
	}

	/**
	 * Returns the stored string typed as Object, so callers must cast it; gives defaultValue when
	 * the key is absent.
	 */
	public static Object getPreference(Context context, String key, String defaultValue) {
		return getSharedPreferences(context).getString(key, defaultValue);
	}

	public static boolean savePreference(Context context, String key, String value) {
		// commit writes synchronously and returns whether the write reached storage.
		return getSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network yields false rather than a null dereference.
		return info != null && info.isConnected();
	}

	public static boolean isApkDebugable(Context context) {
		// Tests the debuggable bit of the application flags with a mask.
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static String getmSdCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** 5 gives "05". */
	public static String pad(int value) {
		// Values of 10 and up are returned as they are, e.g. 12 gives "12".
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	public static int parseToInt(String value, int defaultValue) {
		try {
			// trim lets " 42 " parse as 42; null or non-numeric text falls into the catch and
			// yields defaultValue.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static String getCurrentDateAndTime(long time) {
		// A new formatter each call means no instance is shared between threads; the output uses
		// the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/**
	 * The id of a resource named like "R.drawable.push_icon", 0 if there is none.
	 */
	public static int getResourcesIdentifier(Context context, String name) {
		// The dot is escaped because split takes a regex; "R.drawable.push_icon" gives type
		// "drawable" and name "push_icon", so the name needs at least three parts.
		String[] parts = name.split("\\.");
		return context.getResources().getIdentifier(parts[2], parts[1],
				context.getPackageName());
	}

	/** Lower-case hex MD5 of the UTF-8 text. */
	public static String md5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// %02x prints a byte as unsigned, so -1 becomes "ff" and 5 becomes "05".
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
