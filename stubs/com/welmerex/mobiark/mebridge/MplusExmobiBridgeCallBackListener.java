/* Stand-in for the ExMobi engine (not rebuilt): the callback an ExMobi page hands to the host's bridge (mplusexmobibridge.bridge.callByBridge); the host answers it with a JSON string. */
package com.welmerex.mobiark.mebridge;

public interface MplusExmobiBridgeCallBackListener {
	void callback(String result);
}
