/*
 * Forwards the system's screen-on and screen-off broadcasts to a single listener. The receiver is
 * registered at runtime because these broadcasts are not delivered to receivers declared in the
 * manifest. observerScreenStateUpdate must be called before stopScreenStateUpdate. Unregistering a
 * receiver that is not registered throws IllegalArgumentException.
 */
package com.welmerex.mobileark.watchdog.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells a listener when the screen goes on or off.
 */
public class ScreenObserver {

	public interface observerScreenStateUpdateListener {
		void onScreenOn();

		void onScreenOff();
	}

	private final Context context;
	private observerScreenStateUpdateListener listener;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				// The listener is set before registration, so it is present by the time a
				// broadcast arrives.
				listener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				listener.onScreenOff();
			}
		}
	};

	public ScreenObserver(Context context) {
		this.context = context;
	}

	public void observerScreenStateUpdate(observerScreenStateUpdateListener listener) {
		// A later call replaces the listener that receives the events.
		this.listener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(receiver, filter);
	}

	public void stopScreenStateUpdate() {
		context.unregisterReceiver(receiver);
	}
}
