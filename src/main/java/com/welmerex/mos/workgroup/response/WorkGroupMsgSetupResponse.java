/*
 * Parses a reply through a Reader into code, solution and message, returning this object for
 * chaining. Only a code other than 100000 (ignoring case) reads solution and message, with
 * error_message as the fallback. A code of 100000 leaves both fields null.
 */
package com.welmerex.mos.workgroup.response;

import android.annotation.SuppressLint;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

public class WorkGroupMsgSetupResponse extends FhContactResponse {

	private String message;
	private String solution;

	@SuppressLint("NewApi")
	public WorkGroupMsgSetupResponse parseReader(Reader reader) {
		try {
			if (reader != null) {
				code = (String) reader.getPrimitiveObject("code");
				if (!"100000".equalsIgnoreCase(code)) {
					solution = (String) reader.getPrimitiveObject("solution");
					message = (String) reader.getPrimitiveObject("message");
					if (message == null) {
						message = (String) reader
								.getPrimitiveObject("error_message");
					}
				}
			}
		} catch (Exception e) {
			// Read errors are only logged, so callers see the fields that were filled before the
			// failure and null for the rest.
			Log.debugMessagePush(getClass().getSimpleName()
					+ ".parseReader(): " + e.getMessage());
		}
		return this;
	}

	public String getMessage() {
		return message;
	}

	public String getSolution() {
		return solution;
	}

}
