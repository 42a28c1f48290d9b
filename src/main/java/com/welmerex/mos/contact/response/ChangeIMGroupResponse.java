/*
 * Fills this response from a Reader. parseReader stores code and, for any code other than "1",
 * reads solution and message, falling back to error_message when message is null. On success
 * nothing past code is kept; exceptions are logged and this is returned as filled so far.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

public class ChangeIMGroupResponse extends FhContactResponse {

	private static final long serialVersionUID = 8944888654436656479L;
	private String solution;
	private String message;

	public ChangeIMGroupResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				code = (String) reader.getPrimitiveObject("code");
				if (!"1".equalsIgnoreCase(code)) {
					solution = (String) reader.getPrimitiveObject("solution");
					message = (String) reader.getPrimitiveObject("message");
					if (message == null) {
						message = (String) reader
								.getPrimitiveObject("error_message");
					}
				}

			} catch (Exception e) {
				Log.debugMessagePush("ChangeIMGroupResponse.parseReader(): "
						+ e.getMessage());
			}
		}
		return this;
	}

	public String getSolution() {
		return solution;
	}

	public String getMessage() {
		return message;
	}

}
