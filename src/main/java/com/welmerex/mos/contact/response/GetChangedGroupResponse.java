/*
 * Parses one page of the incremental group sync. On code "1" it reads three GroupData lists and
 * the three new versions, otherwise the failure's solution and message. The caller sends the
 * versions back with the next request, and hasMore tells it whether to ask again.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.contact.response.GetGroupResponse.GroupData;
import com.welmerex.pushsdk.utils.Log;

import java.util.List;

/**
 * Reply of the incremental group sync: groups added, changed and deleted since the versions sent,
 * the new versions and whether more pages follow.
 */
public class GetChangedGroupResponse extends FhContactResponse {
	private static final long serialVersionUID = 8944888654436656413L;
	private String solution;
	private String message;
	public List<GroupData> new_list;
	public List<GroupData> update_list;
	public List<GroupData> delete_list;
	public String new_version;
	public String update_version;
	public String delete_version;
	public String hasMore;

	@SuppressWarnings("unchecked")
	public GetChangedGroupResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				code = (String) reader.getPrimitiveObject("code");
				if ("1".equalsIgnoreCase(code)) {
					// Each list sits under its own key and holds "group" elements, each one parsed
					// by GroupData.parseReader. A list the reply leaves out may stay null, so
					// check before iterating.
					new_list = (List<GroupData>) reader.getListObjects("new_list", "group", GroupData.class);
					update_list = (List<GroupData>) reader.getListObjects("update_list", "group", GroupData.class);
					delete_list = (List<GroupData>) reader.getListObjects("delete_list", "group", GroupData.class);
					// These are read after the lists, so a cast error in any of the list reads
					// leaves all three versions null.
					new_version = (String) reader.getPrimitiveObject("new_version");
					update_version = (String) reader.getPrimitiveObject("update_version");
					delete_version = (String) reader.getPrimitiveObject("delete_version");
					// String.valueOf turns the raw value into text: a Boolean true gives "true",
					// and a null gives the string "null", never a null reference.
					hasMore = String.valueOf(reader.getPrimitiveObject("hasMore"));
				} else {
					// Reached for any code other than "1", including a null code.
					solution = (String) reader.getPrimitiveObject("solution");
					message = (String) reader.getPrimitiveObject("message");
					if (message == null) {
						message = (String) reader.getPrimitiveObject("error_message");
					}
				}
			} catch (Exception e) {
				// Errors are only logged. A half-filled reply comes back with whatever code was
				// read.
				Log.debugMessagePush("GetChangedGroupResponse.parseReader(): " + e.getMessage());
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
