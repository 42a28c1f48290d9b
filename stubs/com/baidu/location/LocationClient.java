/* Stand-in for the Baidu location SDK (not served): there is no positioning engine; the location delivered is the one set in the SharedPreferences file "baidu_location" (string keys latitude, longitude, speed, address, province, city, district, street, streetNumber) or, failing that, in the system properties baidu.location.latitude / baidu.location.longitude. With nothing set it is 0,0, which callers treat as a failed fix. */
package com.baidu.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	public static final String PREFS_NAME = "baidu_location";

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption option;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** Starts the client: the configured location is delivered once to the listeners. */
	public void start() {
		requestLocation();
	}

	/** Stops the client: a location not yet delivered is dropped. */
	public void stop() {
		mainHandler.removeCallbacksAndMessages(null);
	}

	public int requestLocation() {
		final BDLocation location = readLocation();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}

	private BDLocation readLocation() {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		BDLocation location = new BDLocation();
		location.setLatitude(Double.parseDouble(sp.getString("latitude",
				System.getProperty("baidu.location.latitude", "0"))));
		location.setLongitude(Double.parseDouble(sp.getString("longitude",
				System.getProperty("baidu.location.longitude", "0"))));
		location.setSpeed(Float.parseFloat(sp.getString("speed", "0")));
		location.setAddrStr(sp.getString("address", null));
		location.setProvince(sp.getString("province", null));
		location.setCity(sp.getString("city", null));
		location.setDistrict(sp.getString("district", null));
		location.setStreet(sp.getString("street", null));
		location.setStreetNumber(sp.getString("streetNumber", null));
		return location;
	}
}
