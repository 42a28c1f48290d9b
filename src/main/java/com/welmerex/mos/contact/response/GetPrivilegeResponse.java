/*
 * Turns the privilege sync reply into a version and a list of GroupPrivilegeData. parseReader
 * reads the code first; only on "1" does it read priv_version and the "privilege" items under
 * "list", and on any other code it reads solution and message. Exceptions are logged and
 * swallowed, so the object comes back with whatever was read before the failure.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the privilege sync: the user's group privileges and their version.
 */
public class GetPrivilegeResponse extends FhContactResponse {
	private static final long serialVersionUID = 8944888654436656414L;
	private String solution;
	private String message;
	/**
	 * Text whatever type the reply carries: a numeric 7 becomes "7", and it is null when the
	 * reader returns null.
	 */
	public String priv_version;
	/**
	 * Private; read through getAllGroupPrivilegeData, null after a failed or non-"1" reply.
	 */
	private List<GroupPrivilegeData> allGroupPrivilegeData;

	@SuppressWarnings("unchecked")
	public GetPrivilegeResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				code = (String) reader.getPrimitiveObject("code");
				if ("1".equalsIgnoreCase(code)) {
					Object version = reader.getPrimitiveObject("priv_version");
					priv_version = version == null ? null : String.valueOf(version);
					// Each item is built by GroupPrivilegeData.parseReader under the "privilege"
					// element.
					allGroupPrivilegeData = (List<GroupPrivilegeData>) reader.getListObjects("list", "privilege",
							GroupPrivilegeData.class);
				} else {
					solution = (String) reader.getPrimitiveObject("solution");
					message = (String) reader.getPrimitiveObject("message");
					if (message == null) {
						message = (String) reader.getPrimitiveObject("error_message");
					}
				}
			} catch (Exception e) {
				Log.debugMessagePush("GetPrivilegeResponse.parseReader(): " + e.getMessage());
			}
		}
		return this;
	}

	public List<GroupPrivilegeData> getAllGroupPrivilegeData() {
		return allGroupPrivilegeData;
	}

	public String getSolution() {
		return solution;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * One privilege: who (user_id) may see which group (full_id / dest_full_id), and of what type.
	 */
	public static final class GroupPrivilegeData implements Serializable {
		private static final long serialVersionUID = 8944888654436656415L;
		public String group_priv_id;
		public String group_id;
		public String user_id;
		public String type;
		public String full_id;
		public String dest_full_id;
		/**
		 * Boxed, unlike modifiedtime in the friend data, so it stays null when the reader returns
		 * null instead of becoming 0.
		 */
		public Long create_time;

		public GroupPrivilegeData parseReader(Reader reader) {
			if (reader != null) {
				group_priv_id = (String) reader.getPrimitiveObject("group_priv_id");
				group_id = (String) reader.getPrimitiveObject("group_id");
				user_id = (String) reader.getPrimitiveObject("user_id");
				type = (String) reader.getPrimitiveObject("type");
				full_id = (String) reader.getPrimitiveObject("full_id");
				dest_full_id = (String) reader.getPrimitiveObject("dest_full_id");
				create_time = (Long) reader.getPrimitiveObject("create_time");
			}
			return this;
		}
	}
}
