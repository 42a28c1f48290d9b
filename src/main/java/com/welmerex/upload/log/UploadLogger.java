/*
 * Logs upload debug messages to Logcat under the tag "uploadTask" and, through writeToLogFile,
 * appends them with a time prefix to data/tmp/uploadLog.txt under PathUtil's base path; all of it
 * runs only while debugEnabled is true.
 */
package com.welmerex.upload.log;

import android.util.Log;

import com.welmerex.gaea.client.core.Config;
import com.welmerex.gaea.client.core.PathUtil;
import com.welmerex.gaea.client.util.UiHandlers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;

public class UploadLogger {
	/**
	 * Read once from Config.debug when the class loads; it is public and mutable, so callers can
	 * switch all logging on or off at runtime.
	 */
	public static boolean debugEnabled = Config.debug;

	public static void logError(String msg) {
		if (debugEnabled) {
			Log.e("uploadTask", msg);
		}
	}

	public static void logInfo(String msg) {
		if (debugEnabled) {
			Log.i("uploadTask", msg);
		}
	}
	
	/**
	 * Synchronized so concurrent callers don't interleave rotation and appends; failures are
	 * logged, never thrown.
	 */
	public static synchronized void writeToLogFile(String content) {
		logInfo(content);
		if (debugEnabled) {
			String filePath = PathUtil.getBasePath() + "data/tmp/";
			String fileName = "uploadLog.txt";
			File tmpFile = new File(filePath + fileName);
			if (tmpFile != null) {
				try {
					// rotate the log once it grows past 5 MB
					if (tmpFile.length() > 5 * 1024 * 1024) {
						File newFile = new File(filePath + fileName + ".1");
						tmpFile.renameTo(newFile);
						tmpFile = new File(filePath + fileName);
						tmpFile.delete();
					}
				} catch (Exception e) {
					logError("Logger.debugMessageUpload_Exception1=" + e.getMessage());
				}
				try {
					if (!tmpFile.exists()) {
						tmpFile.createNewFile();
					}
				} catch (Exception e) {
					logError("Logger.debugMessageUpload_Exception2=" + e.getMessage());
				}
			}
			try {
				FileOutputStream ops = new FileOutputStream(tmpFile, true);
				
				StringBuffer sbMsgGroup = new StringBuffer();
				// Each line is four spaces, the formatTime(0L) text, three spaces, the message,
				// four spaces, then CRLF.
				sbMsgGroup.append("    " + UiHandlers.formatTime(0L));
				sbMsgGroup.append("   " + content).append("    ");
				sbMsgGroup.append("\r\n");
				try {
					ops.write(sbMsgGroup.toString().getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					// The default charset is used only if UTF-8 is reported unsupported.
					ops.write(sbMsgGroup.toString().getBytes());
				} finally {
					ops.close();
				}
			} catch (Exception e) {
				logError("Logger.debugMessageUpload_Exception3="
						+ e.getMessage());
			}
		}
	}
}
