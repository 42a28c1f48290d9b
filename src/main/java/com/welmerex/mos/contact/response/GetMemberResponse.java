/*
 * Parses every member reply, both the sync pages and the online queries. On code "1" all four
 * EnterDetailInfo lists are read, whichever kind of call was made, and the lists the reply leaves
 * out may stay null. The versions and hasMore serve the sync caller, who sends the versions back
 * and repeats while more pages follow.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.pushsdk.utils.Log;

import java.util.List;

/**
 * Reply carrying members: the sync lists (new_list, update_list, delete_list) with the new
 * versions and whether more pages follow, or the plain result list of an online query.
 */
public class GetMemberResponse extends FhContactResponse {
	private static final long serialVersionUID = 8944888654436656420L;
	private String solution;
	private String message;
	public List<EnterDetailInfo> new_list;
	public List<EnterDetailInfo> update_list;
	public List<EnterDetailInfo> delete_list;
	public List<EnterDetailInfo> list;
	public String new_version;
	public String update_version;
	public String delete_version;
	public String hasMore;

	@SuppressWarnings("unchecked")
	public GetMemberResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				code = (String) reader.getPrimitiveObject("code");
				if ("1".equalsIgnoreCase(code)) {
					// Each list uses "member" elements parsed as EnterDetailInfo. A cast failure
					// in one list skips every field after it.
					new_list = (List<EnterDetailInfo>) reader.getListObjects("new_list", "member", EnterDetailInfo.class);
					update_list = (List<EnterDetailInfo>) reader.getListObjects("update_list", "member", EnterDetailInfo.class);
					delete_list = (List<EnterDetailInfo>) reader.getListObjects("delete_list", "member", EnterDetailInfo.class);
					// Holds the result of an online query. Sync replies fill the three lists above
					// instead.
					list = (List<EnterDetailInfo>) reader.getListObjects("list", "member", EnterDetailInfo.class);
					new_version = (String) reader.getPrimitiveObject("new_version");
					update_version = (String) reader.getPrimitiveObject("update_version");
					delete_version = (String) reader.getPrimitiveObject("delete_version");
					// String.valueOf gives "null" for a missing value and "true" or "false" for a
					// boolean.
					hasMore = String.valueOf(reader.getPrimitiveObject("hasMore"));
				} else {
					solution = (String) reader.getPrimitiveObject("solution");
					message = (String) reader.getPrimitiveObject("message");
					if (message == null) {
						// Falls back to "error_message" when "message" is missing.
						message = (String) reader.getPrimitiveObject("error_message");
					}
				}
			} catch (Exception e) {
				// Logged and dropped: callers see a code and whichever lists were read before the
				// error.
				Log.debugMessagePush("GetMemberResponse.parseReader(): " + e.getMessage());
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
