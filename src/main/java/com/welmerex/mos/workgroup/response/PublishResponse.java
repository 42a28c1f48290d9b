/*
 * Parses a server reply read through a Reader into this object. It stores the inherited code
 * first, then branches on it. A code equal to 100000 (ignoring case) reads only id. Any other code
 * reads solution and message, using error_message when message is absent. Failures are logged and
 * the object is still returned.
 */
package com.welmerex.mos.workgroup.response;

import android.annotation.SuppressLint;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

public class PublishResponse extends FhContactResponse {

	private String id;
	private String message;
	private String solution;

	@SuppressLint("NewApi")
	public PublishResponse parseReader(Reader reader) {
		try {
			if (reader != null) {
				code = (String) reader.getPrimitiveObject("code");
				// A null code fails this test, so a reply with no code takes this branch and only
				// solution and message are filled.
				if (!"100000".equalsIgnoreCase(code)) {
					solution = (String) reader.getPrimitiveObject("solution");
					message = (String) reader.getPrimitiveObject("message");
					if (message == null) {
						message = (String) reader
								.getPrimitiveObject("error_message");
					}
				} else {
					id = (String) reader.getPrimitiveObject("id");
				}
			}
		} catch (Exception e) {
			// A field that is not a String throws ClassCastException here, and fields set before
			// it keep their values.
			Log.debugMessagePush(getClass().getSimpleName()
					+ ".parseReader(): " + e.getMessage());
		}
		return this;
	}

	public String getMessage() {
		return message;
	}

	public String getId() {
		return id;
	}

	public String getSolution() {
		return solution;
	}

}
