/* Stand-in for the ExMobi engine (not rebuilt): an element's attributes, by the engine's attribute numbers. */
package com.welmerex.gaea.client.html.dom;

import android.util.SparseArray;

public class AttributeSet {
	private final SparseArray<String> values = new SparseArray<String>();

	public void put(int key, String value) {
		values.put(key, value);
	}

	public String getString(int key, String fallback) {
		String v = values.get(key);
		return v == null ? fallback : v;
	}

	public boolean getBoolean(int key, boolean fallback) {
		String v = values.get(key);
		return v == null ? fallback : "true".equalsIgnoreCase(v);
	}

	public String getAttribute(int key, String fallback) {
		return getString(key, fallback);
	}
}
