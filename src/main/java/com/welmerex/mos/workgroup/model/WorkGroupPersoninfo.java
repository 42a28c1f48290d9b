/*
 * Holds one person (userid, name, jianpin, pinyin, photo) parsed from JSON or a mapping Reader,
 * logging all five values after each parse. Every field starts as "", so a key absent from the
 * JSON stays an empty string.
 */
package com.welmerex.mos.workgroup.model;

import android.util.JsonReader;

import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

import java.io.Serializable;

public class WorkGroupPersoninfo implements Serializable {
	public String userid = "", name = "", jianpin = "", pinyin = "",
			photo = "";

	/**
	 * Consumes exactly one object, which lets WorkGroupinfo call it once per element while inside
	 * its userInfo array. Keys match case-insensitively and unknown ones are skipped.
	 */
	public WorkGroupPersoninfo parseReader(JsonReader json) throws Exception {
		if (json != null) {
			json.beginObject();
			while (json.hasNext()) {
				String name = json.nextName();
				if (name.equalsIgnoreCase("userid")) {
					userid = json.nextString();
				} else if (name.equalsIgnoreCase("jianpin")) {
					jianpin = json.nextString();
				} else if (name.equalsIgnoreCase("name")) {
					this.name = json.nextString();
				} else if (name.equalsIgnoreCase("pinyin")) {
					pinyin = json.nextString();
				} else if (name.equalsIgnoreCase("photo")) {
					photo = json.nextString();
				} else {
					json.skipValue();
				}
			}
			Log.d(userid);
			Log.d(jianpin);
			Log.d(this.name);
			Log.d(pinyin);
			Log.d(photo);
			json.endObject();
		}
		return this;
	}

	public WorkGroupPersoninfo parseReader(Reader reader) {
		if (reader != null) {
			// Every field is assigned unconditionally, so a missing key replaces the "" default
			// with whatever getPrimitiveObject returns for it.
			userid = (String) reader.getPrimitiveObject("userid");
			jianpin = (String) reader.getPrimitiveObject("jianpin");
			name = (String) reader.getPrimitiveObject("name");
			pinyin = (String) reader.getPrimitiveObject("pinyin");
			photo = (String) reader.getPrimitiveObject("photo");
			Log.d(userid);
			Log.d(jianpin);
			Log.d(name);
			Log.d(pinyin);
			Log.d(photo);
		}

		return this;
	}
}
