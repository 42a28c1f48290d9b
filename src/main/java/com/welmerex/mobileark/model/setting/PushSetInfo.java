/*
 * Push notification settings, kept in the private SharedPreferences file PREFS_NAME, where the
 * alert manner is stored under the key "pushManner" as the enum constant's name.
 */
package com.welmerex.mobileark.model.setting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Push notification settings, kept in SharedPreferences. getPushManner never returns null.
 */
public class PushSetInfo {

	public static final String PREFS_NAME = "mobark_pushset";

	private final SharedPreferences sp;

	public PushSetInfo(Context context) {
		sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public PushNotiManner getPushManner() {
		// With nothing stored, this falls back to RingAndVibrate; a stored name is one written by
		// setPushManner, so valueOf maps it back to its constant.
		return PushNotiManner.valueOf(sp.getString("pushManner",
				PushNotiManner.RingAndVibrate.name()));
	}

	public void setPushManner(PushNotiManner pushManner) {
		sp.edit().putString("pushManner", pushManner.name()).commit();
	}
}
