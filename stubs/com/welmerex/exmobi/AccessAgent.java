/* Stand-in for the ExMobi access sign-in SDK (not served), which ExmobiSdkAccessAuthEngine loads by name: a service that is there but hands out no token. init keeps the access code; getToken refuses, without it as not initialised. Answers reach ExmobiSdkAccessAuthEngine.setTokenResponse on the main thread. */
package com.welmerex.exmobi;

import android.content.Context;

import com.welmerex.gaea.client.util.UiHandlers;
import com.welmerex.gaea.export.accessauth.ExmobiSdkAccessAuthEngine;

public class AccessAgent {
	private static String accessCode;

	public static void init(Context context, String code, String secret) {
		accessCode = code;
	}

	public static void getToken(Context context, String url) {
		final String message = accessCode == null ? "not initialised" : "token refused";
		UiHandlers.mainHandler.post(() -> ExmobiSdkAccessAuthEngine.setTokenResponse(1, null, message, null));
	}
}
