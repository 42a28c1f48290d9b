/*
 * Fills this response from a Reader. parseReader stores code and, when code is not "1" or is null,
 * keeps message, or error_message if message is null. A success reply leaves message null, and any
 * exception is only logged before this is returned.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

public class ChangetypeFriendResponse extends FhContactResponse {

	private static final long serialVersionUID = 8419711593093774869L;

	private String message;

	public ChangetypeFriendResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				code = (String) reader.getPrimitiveObject("code");
				if (!"1".equalsIgnoreCase(code)) {
					message = (String) reader.getPrimitiveObject("message");
					if (message == null) {
						message = (String) reader
								.getPrimitiveObject("error_message");
					}
				}

			} catch (Exception e) {
				Log.debugMessagePush("ChangetypeFriendResponse.parseReader(): "
						+ e.getMessage());
			}
		}
		return this;
	}
	public String getMessage() {
		return message;
	}

}
