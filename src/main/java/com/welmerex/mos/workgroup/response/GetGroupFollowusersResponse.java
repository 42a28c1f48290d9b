/*
 * Turns a parsed reply into a total count and a list of users. parseReader first reads code, and
 * any value other than "100000" (compared ignoring case) is handled as an error: only solution and
 * message are filled, total stays 0 and users stays null. An exception while reading is logged and
 * swallowed, leaving whatever was set before it.
 */
package com.welmerex.mos.workgroup.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.pushsdk.utils.Log;

import java.util.List;

/**
 * The users who follow the user's groups, found by keywords.
 */
public class GetGroupFollowusersResponse extends FhContactResponse {

	private String message;
	private String solution;
	private int total;
	private List<WorkGroupPersoninfo> users;

	@Override
	public GetGroupFollowusersResponse parseReader(Reader reader) {
		// A null reader returns the object untouched.
		if (reader != null) {
			try {
				code = (String) reader.getPrimitiveObject("code");
				if (!"100000".equalsIgnoreCase(code)) {
					solution = (String) reader.getPrimitiveObject("solution");
					message = (String) reader.getPrimitiveObject("message");
					// Falls back to error_message, so message stays null only when both fields are
					// missing.
					if (message == null)
						message = (String) reader.getPrimitiveObject("error_message");
					return this;
				}
				total = ObjtoInt(reader.getPrimitiveObject("total"));
				// The list sits under the outer key userInfo, and its items are also named
				// userInfo.
				users = reader.getListObjects("userInfo", "userInfo", WorkGroupPersoninfo.class);
			} catch (Exception ex) {
				Log.debugMessagePush(getClass().getSimpleName() + ".parseReader(): " + ex.getMessage());
			}
		}
		return this;
	}

	public String getMessage() {
		return message;
	}

	public String getSolution() {
		return solution;
	}

	public int getTotal() {
		return total;
	}

	public List<WorkGroupPersoninfo> getUsers() {
		return users;
	}
}
