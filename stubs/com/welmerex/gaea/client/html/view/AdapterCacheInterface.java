/* Stand-in for the ExMobi engine (not rebuilt): the "adapterCache" object of a web view's page: values kept for the page while it lives. */
package com.welmerex.gaea.client.html.view;

import android.webkit.JavascriptInterface;

import java.util.HashMap;
import java.util.Map;

class AdapterCacheInterface {
	final ExmobiWebView owner;
	private final Map<String, String> cache = new HashMap<String, String>();

	AdapterCacheInterface(ExmobiWebView owner) {
		this.owner = owner;
	}

	@JavascriptInterface
	public void put(String key, String value) {
		cache.put(key, value);
	}

	@JavascriptInterface
	public String get(String key) {
		return cache.get(key);
	}
}
