/*
 * Funnels every log level into one synchronized writer. While printLog is on, the writer prints to
 * logcat when isdebug is also set, and it appends a timestamped line to pushLog.txt under the SD
 * card path. The file is renamed once it passes 2 MiB. A background thread deletes the oldest file
 * whenever the log folder holds more than five entries. Both flags start from TCPPushConfig.DEBUG.
 */
package com.welmerex.pushsdk.utils;

import android.text.TextUtils;

import com.welmerex.pushsdk.TCPPushConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

public class Log {
	public static final String LOGTAG = TCPPushConfig.Tag;
	public static final String LOGPUSHTAG = TCPPushConfig.Tag;
	public static boolean printLog = TCPPushConfig.DEBUG;
	public static boolean isdebug = TCPPushConfig.DEBUG;

	/**
	 * Changes only printLog; isdebug keeps its value, and logcat output needs both to be true.
	 */
	public static void setPrintLog(boolean printer) {
		printLog = printer;
	}

	public static void v(String logMe) {
		if (printLog)
			debugMessagePush(logMe);
	}

	public static void e(String logMe) {
		if (printLog)
			debugMessagePush(logMe);
	}

	/**
	 * A non-null exception adds its message on a second line.
	 */
	public static void e(String logMe, Exception ex) {
		if (printLog) {
			if (ex != null)
				debugMessagePush(logMe + "\n" + ex.getMessage());
			else
				debugMessagePush(logMe);
		}
	}

	public static void i(String logMe) {
		if (printLog)
			debugMessagePush(logMe);
	}

	public static void w(String logMe) {
		if (printLog)
			debugMessagePush(logMe);
	}

	public static void d(String logMe) {
		if (printLog)
			debugMessagePush(logMe);
	}

	public static synchronized void debugMessagePush(String logMessage) {
		if (isdebug)
			android.util.Log.i(LOGPUSHTAG, logMessage);

		// Nothing is written to file while the SD card path is empty.
		if (!TextUtils.isEmpty(Utils.getmSdCardPath())) {
			String logPath = Utils.getmSdCardPath() + "/" + TCPPushConfig.Tag
					+ "/";
			// When the tag is itself a path under the SD card, it is used directly as the log
			// folder.
			if (TCPPushConfig.Tag.startsWith(Utils.getmSdCardPath())) {
				logPath = TCPPushConfig.Tag + "/";
			}
			if (printLog) {
				File fi = new File(logPath + "pushLog.txt");
				if (fi != null) {
					try {
						if (!fi.exists()) {
							if (!(fi.getParentFile().exists()))
								fi.getParentFile().mkdir();
							fi.createNewFile();
						}
						// Past 2 * 1024 * 1024 bytes the file is renamed to "<current
						// millis>pushLog.txt", and a new empty pushLog.txt is created by the next
						// block.
						if (fi.length() > 2 * 1024 * 1024) {
							File nfi = new File(logPath
									+ Calendar.getInstance()
											.getTimeInMillis() + "pushLog.txt");
							fi.renameTo(nfi);
							fi = new File(logPath + "pushLog.txt");
							fi.delete();
						}
					} catch (Exception e) {
					}
					try {
						if (!fi.exists()) {
							fi.createNewFile();
						}
					} catch (Exception e) {
					}
				}

				// Scans the SD card path plus the tag and, when it holds more than five entries,
				// deletes the one with the earliest lastModified time; failures only go to logcat.
				new Thread() {
					@Override
					public void run() {
						File nfi = new File(Utils.getmSdCardPath() + "/"
								+ TCPPushConfig.Tag);
						if (nfi.isDirectory()) {
							try {
								if (nfi.listFiles() != null
										&& nfi.listFiles().length > 5) {
									int index = 0;
									for (int i = 0; nfi.listFiles() != null
											&& i < nfi.listFiles().length; i++) {
										if (i < nfi.listFiles().length
												&& index < nfi.listFiles().length
												&& nfi.listFiles()[i]
														.lastModified() < nfi
														.listFiles()[index]
														.lastModified()) {
											index = i;
										}
									}
									nfi.listFiles()[index].delete();
								}
							} catch (Exception e) {
								android.util.Log.i(LOGPUSHTAG,
										"debugMessagePush file delete---"
												+ e.getMessage());
							}
						}

					};
				}.start();

				try {

					// Each line is four spaces, the time, three spaces, the message, four spaces
					// and CRLF, in UTF-8 or else the platform default charset; write errors are
					// dropped.
					final FileOutputStream os = new FileOutputStream(fi, true);
					StringBuffer sb = new StringBuffer();
					String strTime = Utils.getCurrentDateAndTime(0);
					sb.append("    " + strTime);
					sb.append("   " + logMessage).append("    ");
					sb.append("\r\n");
					try {
						os.write(sb.toString().getBytes("UTF-8"));
					} catch (UnsupportedEncodingException e) {
						os.write(sb.toString().getBytes());
					} finally {
						os.close();
					}
				} catch (Exception e) {
				}
			}
		}
	}
}
