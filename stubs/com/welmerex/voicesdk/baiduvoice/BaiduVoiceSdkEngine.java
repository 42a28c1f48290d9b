/* Stand-in for the Baidu speech recognition SDK (not served), which ExmobiSdkBaiduVoiceEngine loads by name: init keeps the key, and speech is not available, so startVoice answers ExmobiSdkBaiduVoiceEngine.onRecordResp with an error (not initialised without a key) on the main thread. */
package com.welmerex.voicesdk.baiduvoice;

import android.content.Context;

import com.welmerex.gaea.client.util.UiHandlers;
import com.welmerex.gaea.export.baiduvoice.ExmobiSdkBaiduVoiceEngine;

public class BaiduVoiceSdkEngine {
	private static String apiKey;

	public static void init(Context context, String key, String secret) {
		apiKey = key;
	}

	public static void startVoice(String command) {
		final String message = apiKey == null ? "not initialised" : "speech recognition not available";
		UiHandlers.mainHandler.post(() -> ExmobiSdkBaiduVoiceEngine.onRecordResp("{\"code\":1,\"message\":\"" + message + "\"}"));
	}
}
