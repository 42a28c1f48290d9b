/* Stand-in for the ExMobi engine's own script classes (not stock Rhino): a JSON value handed to a page's script, made from its text. */
package org.mozilla.javascript;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeJson {
	private final JSONObject json;

	public NativeJson(String text) {
		try {
			json = new JSONObject(text);
		} catch (JSONException e) {
			throw new IllegalArgumentException("not a JSON object: " + text, e);
		}
	}

	/** The value under the key, as the page's script reads it. */
	public Object get(String key) {
		return json.opt(key);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
