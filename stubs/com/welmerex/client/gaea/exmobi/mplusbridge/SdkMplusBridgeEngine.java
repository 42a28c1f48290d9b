/* Stand-in for the ExMobi engine's M+ bridge (not rebuilt), which ExMobMAMEngine.invoke loads by name: it hands a page's call to the host's bridge (mplusexmobibridge.bridge.callByBridge) and the host's answer back to ExMobMAMEngine.invokeRsp with the page's function. */
package com.welmerex.client.gaea.exmobi.mplusbridge;

import android.content.Context;

import com.welmerex.gaea.export.mam.ExMobMAMEngine;
import com.welmerex.mobileark.mplusexmobibridge.bridge;

public class SdkMplusBridgeEngine {
	public static int invoke(String params, Context context, final Object function) {
		return new bridge().callByBridge(params, result -> ExMobMAMEngine.invokeRsp(function, result));
	}
}
