package com.welmerex.rtc;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the Fhim IM store kept across starts, in the preferences file "im_sysconfig".
 */
public class SystemConfig {

	public enum SysCfgItems {
		// the highest message id received, where the next offline sync starts
		LOCMAX_MESSAGEID
	}

	private static SystemConfig instance;

	private SharedPreferences mPrefs;

	public static synchronized SystemConfig instance() {
		if (instance == null) {
			instance = new SystemConfig();
		}
		return instance;
	}

	public void init(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences("im_sysconfig", Context.MODE_PRIVATE);
	}

	public String getStrConfig(SysCfgItems item) {
		return mPrefs.getString(item.name(), "");
	}

	public void setStrConfig(SysCfgItems item, String value) {
		mPrefs.edit().putString(item.name(), value).commit();
	}
}
