/*
 * Wraps one private SharedPreferences file in a process-wide singleton that callers reach through
 * getInstance, reading and writing single boolean and string keys. Each put goes through commit,
 * so the value is written to disk before the call returns.
 */
package com.welmerex.mobileark.watchdog.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's small switches (hand lock, lock password, PC-online state, IM type), kept in one
 * SharedPreferences file.
 */
public class SharedPreferencesHelper {

	private static final String PREFS_NAME = "mobark_watchdog";

	private static SharedPreferencesHelper instance;

	private final SharedPreferences sp;

	private SharedPreferencesHelper(Context context) {
		sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SharedPreferencesHelper getInstance(Context context) {
		if (instance == null) {
			// The application context is kept instead of the caller's, so the long-lived singleton
			// does not hold on to an Activity passed in.
			instance = new SharedPreferencesHelper(context.getApplicationContext());
		}
		return instance;
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}
