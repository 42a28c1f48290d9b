package com.welmerex.pushsdk.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Device identity the push client registers with: IMEI (or, without one, the first 15
 * characters of the MD5 of the Wi-Fi MAC), IMSI and phone model. Filled once by init.
 */
public class Global {
	public static boolean is_ready_ = false;
	private static Global global = new Global();

	public String imei_ = "";
	public String imsi_ = "";
	public String phoneModel_ = "";

	public static Global getGlobal() {
		return global;
	}

	public void init(Context context) {
		phoneModel_ = Build.MODEL;
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			imei_ = tm.getDeviceId();
			imsi_ = tm.getSubscriberId();
		} catch (SecurityException e) {
			// no phone permission: no device id
			imei_ = null;
		}
		if (imei_ == null || imei_.length() == 0) {
			imei_ = Utils.md5(Common.getDeviceMac(context)).substring(0, 15);
		}
		if (imsi_ == null) {
			imsi_ = "";
		}
		is_ready_ = true;
	}
}
