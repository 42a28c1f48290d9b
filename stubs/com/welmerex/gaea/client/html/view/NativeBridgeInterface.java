/* Stand-in for the ExMobi engine (not rebuilt): the "NativeBridge" object of a web view's page: answers of bridge calls, calls to the engine page's script. */
package com.welmerex.gaea.client.html.view;

import android.webkit.JavascriptInterface;

class NativeBridgeInterface {
	final ExmobiWebView owner;

	NativeBridgeInterface(ExmobiWebView owner) {
		this.owner = owner;
	}

	@JavascriptInterface
	public void bridgeReturnStr(long callId, String value) {
		owner.receiveBridgeReturn(callId, value);
	}

	@JavascriptInterface
	public void callRetStrUiThread(long callId, String function, String a1, String a2, String a3, String a4, String a5, String a6, String a7) {
		owner.callUiThreadJs(callId, function, a1, a2, a3, a4, a5, a6, a7);
	}
}
