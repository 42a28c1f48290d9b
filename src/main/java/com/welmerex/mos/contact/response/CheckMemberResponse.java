/*
 * Fills this response from a Reader. parseReader stores code, then either keeps the failure text
 * from message or error_message, or, when code is "1", reads the changed field as a String.
 * Exceptions are logged and swallowed, so getChanged returns null both after a failure reply and
 * after a read error.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

public class CheckMemberResponse extends FhContactResponse{

	private static final long serialVersionUID = -5600049836910537364L;
	private String message;
	private String changed;

	public CheckMemberResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				code = (String) reader.getPrimitiveObject("code");
				if (!"1".equalsIgnoreCase(code)) {
					message = (String) reader.getPrimitiveObject("message");
					if (message == null) {
						message = (String) reader
								.getPrimitiveObject("error_message");
					}
				} else {
					changed = (String) reader.getPrimitiveObject("changed");
				}

			} catch (Exception e) {
				Log.debugMessagePush("CheckMemberResponse.parseReader(): "
						+ e.getMessage());
			}
		}
		return this;
	}

	public String getMessage() {
		return message;
	}

	public String getChanged() {
		return changed;
	}
}
