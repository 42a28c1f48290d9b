package com.welmerex.sso_v2.utils;

import android.app.Activity;
import android.util.Log;

/**
 * Single sign-on hooks of the login flow. A third-party app that asked for a login
 * ("com.welmerex.mobileark.sso_v2.connect") is answered here. No SSO client registers a request
 * in this build, so a login never ends in an SSO answer and the normal flow goes on.
 */
public class SSOLoginEvents {

	private static final String TAG = "SSOLoginEvents";

	/** true when an SSO request took over after the login (the caller then stops its flow). */
	public static boolean loginSuccess(Activity activity) {
		return false;
	}

	public static void loginFailed(Activity activity, String message) {
		Log.d(TAG, "login failed: " + message);
	}
}
