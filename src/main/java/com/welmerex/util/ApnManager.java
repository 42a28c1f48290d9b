package com.welmerex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The access point name of the current mobile connection (e.g. "3GWAP"), null on Wi-Fi or
 * without a connection.
 */
public class ApnManager {
	private String apn;

	public ApnManager(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
				&& info.getExtraInfo() != null) {
			apn = info.getExtraInfo().toUpperCase();
		}
	}

	public String getApn() {
		return apn;
	}
}
