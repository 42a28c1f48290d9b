/*
 * Sends log lines to the Android log under the "MobileArk" tag or a given tag. debugIMMessage also
 * appends each IM message, prefixed with the local time, to a file whose path comes from the
 * context held by Global. Failures while writing that file are caught and logged, so callers never
 * get an exception from it.
 */
package com.welmerex.util;

import android.util.Log;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logging facade over android.util.Log. IM messages are also appended to the IM log file
 * (AppConstant.getIMLogPath) that the About screen uploads.
 */
public class L {
	private static final String TAG = "MobileArk";
	private static final String IM_TAG = "MobileArkIM";

	public static void d(String msg) {
		// String.valueOf turns a null msg into the text "null" before it is handed to Log.
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}

	/**
	 * The method is synchronized on the class, so concurrent callers append whole lines one after
	 * another to the shared file.
	 */
	public static synchronized void debugIMMessage(String msg) {
		Log.d(IM_TAG, String.valueOf(msg));
		try {
			File file = new File(AppConstant.getIMLogPath(Global.getInstance().getContext()));
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			// The true argument opens the file for appending, so each call adds one line after the
			// earlier ones.
			FileWriter writer = new FileWriter(file, true);
			try {
				writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + msg + "\n");
			} finally {
				// Closing in finally releases the file even when the write throws.
				writer.close();
			}
		} catch (Exception e) {
			Log.e(IM_TAG, "write im log failed: " + e.getMessage());
		}
	}
}
