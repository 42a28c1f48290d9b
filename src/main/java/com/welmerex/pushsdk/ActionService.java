package com.welmerex.pushsdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welmerex.pushsdk.utils.Global;
import com.welmerex.pushsdk.utils.Services;

/**
 * Started on boot and on every push timer tick: makes sure the push client's context, event
 * handler and device identity are set up in this process, then stops.
 */
public class ActionService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Services.context == null) {
			Services.context = getApplicationContext();
		}
		if (Services.eventHandler == null) {
			Services.initEventHandle();
		}
		if (!Global.is_ready_) {
			Global.getGlobal().init(getApplicationContext());
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
