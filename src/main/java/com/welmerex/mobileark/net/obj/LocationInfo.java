/*
 * Serialises a location fix into a JSONObject with six string keys.
 */
package com.welmerex.mobileark.net.obj;

import com.welmerex.util.L;

import org.json.JSONObject;

public class LocationInfo {

	public String latitude, longitude, locDesc, locationtime, locatetype, precision;

	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		try {
			// A null field removes its key, so unset values are left out of the object.
			json.put("latitude", latitude);
			json.put("longitude", longitude);
			json.put("precision", precision);
			json.put("locDesc", locDesc);
			json.put("locationtime", locationtime);
			json.put("locatetype", locatetype);
		} catch (Exception e) {
			// On failure the error is logged and the partly filled object is still returned.
			L.e("LocationInfo.toJsonObject(): ", e.getMessage());
		}

		return json;
	}
}
