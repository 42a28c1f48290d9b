package com.welmerex.mobileark.watchdog.service;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * The hand-lock watchdog, run every second by LockService. When the screen came back on while
 * the app was in front (dogFlag), the lock screen is shown, unless the app itself had opened the
 * camera (cameraFlag).
 */
public class LockTask implements Runnable {

	/** The lock service runs because the hand lock is on. */
	public static boolean flag = false;
	/** The app is in front. */
	public static boolean Flag = false;
	/** The screen went off while the app was in front. */
	public static boolean screemFlag = false;
	/** The lock screen is to be shown. */
	public static boolean dogFlag = false;
	/** The app opened the camera; coming back from it does not lock. */
	public static boolean cameraFlag = false;
	/** First start after login: the user is asked to set a lock. */
	public static boolean isFirstLogin = false;
	/** The running screen was opened by single sign-on. */
	public static boolean isSso = false;

	private final Context context;

	/**
	 * A screen of the app comes to the front (true) or leaves it (false). One paused while the
	 * screen is off keeps the app in front: the screen went off with the app in front. Back in
	 * front, a camera the app had opened is done with.
	 */
	public static void onFront(Context context, boolean front) {
		if (front) {
			Flag = true;
			screemFlag = false;
			cameraFlag = false;
		} else if (((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
			Flag = false;
		} else {
			screemFlag = true;
		}
	}

	public LockTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		if (!dogFlag) {
			return;
		}
		dogFlag = false;
		if (cameraFlag) {
			cameraFlag = false;
			return;
		}
		if (SharedPreferencesHelper.getInstance(context).getBoolean("isOpenHandLock", false)) {
			Intent intent = new Intent(context, WatchDogMySelfActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
