/* Stand-in for the ExMobi engine (not rebuilt): the "nativePage" object of a web view's page: the engine page's script functions. */
package com.welmerex.gaea.client.html.view;

import android.webkit.JavascriptInterface;

class NativePageInterface {
	final ExmobiWebView owner;

	NativePageInterface(ExmobiWebView owner) {
		this.owner = owner;
	}

	@JavascriptInterface
	public void callFunction(String name) {
		owner.getOwnerPage().script.callJSFunction(name);
	}
}
