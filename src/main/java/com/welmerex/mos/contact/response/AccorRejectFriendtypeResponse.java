/*
 * Fills this response from a Reader. parseReader stores code; when it is not "1" it keeps the
 * failure text from message or, if that is null, from error_message. When code is "1" it reads
 * modifiedtime only if the reader reports that field. Exceptions are logged and stop parsing, and
 * this is returned as filled so far.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

public class AccorRejectFriendtypeResponse extends FhContactResponse {

	private static final long serialVersionUID = 8419711593093774869L;

	private String message;
	public Long modifiedtime;

	public AccorRejectFriendtypeResponse parseReader(Reader reader) {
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
					if (reader.hasReturnField("modifiedtime")) {
						modifiedtime = (Long) reader
								.getPrimitiveObject("modifiedtime");
					}
				}

			} catch (Exception e) {
				Log.debugMessagePush("AccorRejectFriendtypeResponse.parseReader(): "
						+ e.getMessage());
			}
		}
		return this;
	}

	public String getMessage() {
		return message;
	}

}
