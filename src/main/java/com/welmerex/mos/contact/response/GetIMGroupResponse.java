/*
 * Parses the list of the user's IM groups. On code "1" each "imgroup" element under "list" is
 * parsed into an IMGroupInfo, otherwise solution and message are kept. The flags and the count are
 * stored as the server's strings, not as numbers.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

import java.io.Serializable;
import java.util.List;

/**
 * Reply listing the IM groups of the user.
 */
public class GetIMGroupResponse extends FhContactResponse {
	private static final long serialVersionUID = 8944888654436656403L;
	private String solution;
	private String message;
	private List<IMGroupInfo> allIMGroupData;

	@SuppressWarnings("unchecked")
	public GetIMGroupResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				code = (String) reader.getPrimitiveObject("code");
				if ("1".equalsIgnoreCase(code)) {
					// A cast failure here leaves the list null and is only logged.
					allIMGroupData = (List<IMGroupInfo>) reader.getListObjects("list", "imgroup", IMGroupInfo.class);
				} else {
					solution = (String) reader.getPrimitiveObject("solution");
					message = (String) reader.getPrimitiveObject("message");
					if (message == null) {
						// "error_message" supplies the text when "message" is absent.
						message = (String) reader.getPrimitiveObject("error_message");
					}
				}
			} catch (Exception e) {
				// Swallowed after logging, so callers must check code and the list for null.
				Log.debugMessagePush("GetIMGroupResponse.parseReader(): " + e.getMessage());
			}
		}
		return this;
	}

	public List<IMGroupInfo> getAllIMGroupData() {
		return allIMGroupData;
	}

	public String getSolution() {
		return solution;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * One IM group: contact-server id, IM group id, name, member count, owner, discussion flag
	 * ("1"), do-not-disturb flag ("1") and notice text.
	 */
	public static final class IMGroupInfo implements Serializable {
		private static final long serialVersionUID = 8944888654436656404L;
		public String group_id;
		public String im_groupid;
		public String name;
		/**
		 * Held as a string, so numeric use needs parsing, and a null count must be handled before
		 * that.
		 */
		public String count;
		public String owner;
		public String isdiscuss;
		public String disturb;
		public String declared;
		/**
		 * Filled from the reply's "param" key, not from a key with its own name.
		 */
		public String groupTodo;

		public IMGroupInfo parseReader(Reader reader) {
			if (reader != null) {
				group_id = (String) reader.getPrimitiveObject("group_id");
				im_groupid = (String) reader.getPrimitiveObject("im_groupid");
				name = (String) reader.getPrimitiveObject("name");
				// Cast to String, so a count the reader yields as a number throws a
				// ClassCastException out of this method.
				count = (String) reader.getPrimitiveObject("count");
				owner = (String) reader.getPrimitiveObject("owner");
				isdiscuss = (String) reader.getPrimitiveObject("isdiscuss");
				disturb = (String) reader.getPrimitiveObject("disturb");
				declared = (String) reader.getPrimitiveObject("declared");
				// The reply key is "param", so renaming this field does not change what is read.
				groupTodo = (String) reader.getPrimitiveObject("param");
			}
			return this;
		}
	}
}
