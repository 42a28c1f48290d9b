/*
 * Parses the list of the user's friend groups. Each "typeinfo" element under "typeinfo_list" is
 * parsed by FriendtypeHandleResponse.TypeInfo, so a group without sequ keeps -1 there.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse.TypeInfo;
import com.welmerex.pushsdk.utils.Log;

import java.util.List;

/**
 * Reply listing the user's friend groups.
 */
public class GetFriendtypeResponse extends FhContactResponse {
	private static final long serialVersionUID = 8944888654436656416L;
	private String solution;
	private String message;
	public List<TypeInfo> typeinfo_list;

	@SuppressWarnings("unchecked")
	public GetFriendtypeResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				code = (String) reader.getPrimitiveObject("code");
				if ("1".equalsIgnoreCase(code)) {
					// Stays null on failure, when the reply has no such list, or when the reader
					// is null.
					typeinfo_list = (List<TypeInfo>) reader.getListObjects("typeinfo_list", "typeinfo", TypeInfo.class);
				} else {
					solution = (String) reader.getPrimitiveObject("solution");
					message = (String) reader.getPrimitiveObject("message");
					if (message == null) {
						// Falls back to "error_message" when "message" is null.
						message = (String) reader.getPrimitiveObject("error_message");
					}
				}
			} catch (Exception e) {
				// The exception is logged and dropped, and code shows how far parsing got.
				Log.debugMessagePush("GetFriendtypeResponse.parseReader(): " + e.getMessage());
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
