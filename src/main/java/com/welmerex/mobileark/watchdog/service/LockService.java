/*
 * Calls LockTask every second on a Handler while the service runs. The first start creates the
 * task and begins the loop; later starts find the task set and add no second loop. onDestroy
 * removes the pending tick, which ends the loop.
 */
package com.welmerex.mobileark.watchdog.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * Runs LockTask once a second while it is started.
 */
public class LockService extends Service {

	private static final long PERIOD = 1000;

	/** The screen is on. */
	public static boolean screenFlag = true;

	/**
	 * The Handler binds to the thread that creates the service, so each tick runs there.
	 */
	private final Handler handler = new Handler();
	private LockTask task;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			task.run();
			// Each tick posts itself again after running, which keeps the one-second cycle going.
			handler.postDelayed(this, PERIOD);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (task == null) {
			task = new LockTask(getApplicationContext());
			handler.postDelayed(tick, PERIOD);
		}
		// START_STICKY asks the system to restart the service if its process is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(tick);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
