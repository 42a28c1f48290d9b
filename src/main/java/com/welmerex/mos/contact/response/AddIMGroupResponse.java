/*
 * Fills this response from a Reader. parseReader stores code, then on failure (code not "1") reads
 * solution and message with error_message as fallback, and on success reads group_id and
 * im_groupid. The getters only return what parseReader left, so they should be called after it.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

public class AddIMGroupResponse extends FhContactResponse {
	private static final long serialVersionUID = 8944888654436656478L;
	private String solution;
	private String message;
	private String group_id;

	private String im_groupid;

	public String getGroup_id() {
		return group_id;
	}

	public String getIm_groupid() {
		return im_groupid;
	}

	public AddIMGroupResponse parseReader(Reader reader) {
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
				} else {
					// These are read in this order, so an exception on group_id leaves im_groupid
					// null as well.
					group_id = (String) reader.getPrimitiveObject("group_id");
					im_groupid = (String) reader
							.getPrimitiveObject("im_groupid");
				}
			} catch (Exception e) {
				Log.debugMessagePush("AddIMGroupResponse.parseReader(): "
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
