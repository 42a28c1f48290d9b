package com.welmerex.mobileark.crash;

import android.content.Context;
import android.os.Build;

import com.welmerex.mobileark.model.AppConstant;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes an uncaught exception to a log file in the crash directory (AppConstant.getCrashPath),
 * then hands it on to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;

	private Context context;
	private Thread.UncaughtExceptionHandler previous;

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File dir = new File(AppConstant.getCrashPath(context));
			dir.mkdirs();
			String time = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
			PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			try {
				out.println("time: " + time);
				out.println("thread: " + thread.getName());
				out.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android "
						+ Build.VERSION.RELEASE);
				out.println("version: " + AppConstant.getVersionName(context));
				ex.printStackTrace(out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// The crash is still handed on when the log cannot be written.
		}
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
