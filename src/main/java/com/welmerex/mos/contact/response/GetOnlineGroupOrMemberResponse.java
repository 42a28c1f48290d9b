/*
 * Turns the reply for one organisation group into its child entries and the group's own details.
 * parseReader reads the code first; on "1" it fills the GroupOrMemberData list from the "contact"
 * items under "list", then the group id, full id, name and count, and on any other code it fills
 * solution and message. Exceptions are logged and swallowed, so fields after a failing read stay
 * unset.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the online organisation browse: the child groups and members of one group, plus the
 * group's own id, full id, name and member count.
 */
public class GetOnlineGroupOrMemberResponse extends FhContactResponse {
	private static final long serialVersionUID = 8944888654436656409L;
	private String solution;
	private String message;
	/**
	 * Private, unlike the group fields, and exposed through getAllData.
	 */
	private List<GroupOrMemberData> allData;
	public String groupId;
	public String groupfullid;
	public String groupname;
	/**
	 * Kept as the server's text; callers must parse it themselves if they need a number.
	 */
	public String groupcount;

	@SuppressWarnings("unchecked")
	public GetOnlineGroupOrMemberResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				code = (String) reader.getPrimitiveObject("code");
				if ("1".equalsIgnoreCase(code)) {
					// Read before the group fields, so a failure here leaves groupId through
					// groupcount null as well.
					allData = (List<GroupOrMemberData>) reader.getListObjects("list", "contact", GroupOrMemberData.class);
					groupId = (String) reader.getPrimitiveObject("groupId");
					groupfullid = (String) reader.getPrimitiveObject("groupfullid");
					groupname = (String) reader.getPrimitiveObject("groupname");
					groupcount = (String) reader.getPrimitiveObject("groupcount");
				} else {
					solution = (String) reader.getPrimitiveObject("solution");
					message = (String) reader.getPrimitiveObject("message");
					if (message == null) {
						// Used only when message is null, so a present but empty message is kept
						// as it is.
						message = (String) reader.getPrimitiveObject("error_message");
					}
				}
			} catch (Exception e) {
				Log.debugMessagePush("GetOnlineGroupOrMemberResponse.parseReader(): " + e.getMessage());
			}
		}
		return this;
	}

	public List<GroupOrMemberData> getAllData() {
		return allData;
	}

	public String getSolution() {
		return solution;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * One entry: a group (type "1") or a member (any other type).
	 */
	public static final class GroupOrMemberData implements Serializable {
		private static final long serialVersionUID = 8944888654436656410L;
		public String contactid;
		public String displayname;
		public String jianpin;
		public String photo;
		public String im_account;
		public String username;
		public String type;
		public String memberCountAll;

		public GroupOrMemberData parseReader(Reader reader) {
			if (reader != null) {
				contactid = (String) reader.getPrimitiveObject("contactid");
				displayname = (String) reader.getPrimitiveObject("displayname");
				jianpin = (String) reader.getPrimitiveObject("jianpin");
				photo = (String) reader.getPrimitiveObject("photo");
				im_account = (String) reader.getPrimitiveObject("im_account");
				username = (String) reader.getPrimitiveObject("username");
				type = (String) reader.getPrimitiveObject("type");
				// Stored as text, like groupcount, and not checked against the type.
				memberCountAll = (String) reader.getPrimitiveObject("memberCountAll");
			}
			return this;
		}
	}
}
