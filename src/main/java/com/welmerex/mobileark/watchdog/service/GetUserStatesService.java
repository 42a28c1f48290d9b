package com.welmerex.mobileark.watchdog.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.util.Utils;

/**
 * Started while the user grants usage access: reads the app in front once and reports whether
 * the MDM policy forbids it, then stops.
 */
public class GetUserStatesService extends Service {

	private static final String TAG = "GetUserStatesService";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String top = Utils.getTopActivePackages();
		String black = MAEngineManager.getInstance().getMdmAgent().getBlackAppName();
		boolean forbidden = top.length() > 0 && black.contains(top);
		Log.d(TAG, "top app " + top + (forbidden ? " is forbidden" : " is allowed"));
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
