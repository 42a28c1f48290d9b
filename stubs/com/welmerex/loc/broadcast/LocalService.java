/* Stand-in for the maker's location SDK (not served): the location-reporting service. The positioning engine is not rebuilt: the service stops as soon as it is started. */
package com.welmerex.loc.broadcast;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LocalService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
