/*
 * Fills this response from a Reader. parseReader stores code and keeps message or error_message
 * when code is not "1". On "1" it maps the friend field into a GetMyFriendResponse.FriendInfo
 * through reader.getObject, but only if the reader reports that field.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

public class AddorDelFriendtypeResponse extends FhContactResponse {

	private static final long serialVersionUID = 8419711593093774869L;

	private String message;
	/**
	 * Public, and set only on success when a friend field is present; otherwise it stays null.
	 */
	public GetMyFriendResponse.FriendInfo friendinfo;

	public AddorDelFriendtypeResponse parseReader(Reader reader) {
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
					if (reader.hasReturnField("friend")) {
						friendinfo = (GetMyFriendResponse.FriendInfo) reader.getObject("friend", GetMyFriendResponse.FriendInfo.class);
					}
				}

			} catch (Exception e) {
				Log.debugMessagePush("AddorDelFriendtypeResponse.parseReader(): "
						+ e.getMessage());
			}
		}
		return this;
	}

	public String getMessage() {
		return message;
	}

}
