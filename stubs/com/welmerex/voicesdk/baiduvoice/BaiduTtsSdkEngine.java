/* Stand-in for the Baidu speech synthesis SDK (not served), which ExmobiSdkBaiduTtsEngine loads by name: init keeps the key, and speech is not available, so startPlay answers ExmobiSdkBaiduTtsEngine.onPlayResp with an error (not initialised without a key) on the main thread. */
package com.welmerex.voicesdk.baiduvoice;

import android.content.Context;

import com.welmerex.gaea.client.util.UiHandlers;
import com.welmerex.gaea.export.baiduvoice.ExmobiSdkBaiduTtsEngine;

public class BaiduTtsSdkEngine {
	private static String apiKey;

	public static void init(Context context, String key, String secret) {
		apiKey = key;
	}

	public static void startPlay(String command) {
		final String message = apiKey == null ? "not initialised" : "speech synthesis not available";
		UiHandlers.mainHandler.post(() -> ExmobiSdkBaiduTtsEngine.onPlayResp("{\"code\":1,\"message\":\"" + message + "\"}"));
	}
}
