/*
 * Parses one page of the full organisation-group download. On code "1" it reads the "group"
 * elements of "list" through GroupData.parseReader, the hasMore flag and the three versions,
 * otherwise the failure's solution and message. GetChangedGroupResponse reuses GroupData for its
 * incremental lists. Every field is read from the same Reader, and a failure midway leaves the
 * fields after it unset.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of "mapps.contact.group.get": one page of organisation groups and the versions to send
 * with the next sync.
 */
public class GetGroupResponse extends FhContactResponse {
	private static final long serialVersionUID = 8944888654436656401L;
	private String solution;
	private String message;
	private List<GroupData> allGroupData;
	public String hasMore;
	public String new_version;
	public String update_version;
	public String delete_version;

	@SuppressWarnings("unchecked")
	public GetGroupResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				code = (String) reader.getPrimitiveObject("code");
				if ("1".equalsIgnoreCase(code)) {
					// A failed cast here stops the whole success branch, so hasMore and all three
					// versions stay null.
					allGroupData = (List<GroupData>) reader.getListObjects("list", "group", GroupData.class);
					// Converted with String.valueOf: a null value becomes the text "null" and true
					// becomes "true", so compare it as a string.
					hasMore = String.valueOf(reader.getPrimitiveObject("hasMore"));
					// Kept as strings exactly as the server sends them, ready to return on the
					// next sync.
					new_version = (String) reader.getPrimitiveObject("new_version");
					update_version = (String) reader.getPrimitiveObject("update_version");
					delete_version = (String) reader.getPrimitiveObject("delete_version");
				} else {
					solution = (String) reader.getPrimitiveObject("solution");
					message = (String) reader.getPrimitiveObject("message");
					// Falls back to "error_message" when "message" is absent.
					if (message == null) {
						message = (String) reader.getPrimitiveObject("error_message");
					}
				}
			} catch (Exception e) {
				Log.debugMessagePush("GetGroupResponse.parseReader(): " + e.getMessage());
			}
		}
		return this;
	}

	/**
	 * Null until a successful parse has filled it.
	 */
	public List<GroupData> getAllGroupData() {
		return allGroupData;
	}

	public String getSolution() {
		return solution;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * One organisation group. mParentgroupId holds the same parent id as mParentId.
	 */
	public static final class GroupData implements Serializable {
		private static final long serialVersionUID = 8944888654436656402L;
		public String group_id;
		public String mId;
		public String mParentId;
		public String mParentgroupId;
		public String mName;
		public String jianpin;
		public String mPinYin;
		public String mFullName;
		public Long mCount;
		public Long mCountAll;
		public Long mSqeu;
		public String mFullId;
		public String mMail;
		public int has_privilege;
		public String client_show;
		/**
		 * parseReader never sets this field, so a parsed group holds 0.
		 */
		public int mBranch;

		public GroupData parseReader(Reader reader) {
			if (reader != null) {
				// group_id and the "id" value are read separately and stored separately in
				// group_id and mId.
				group_id = (String) reader.getPrimitiveObject("group_id");
				mId = (String) reader.getPrimitiveObject("id");
				mParentId = (String) reader.getPrimitiveObject("pid");
				// Filled from the same "pid" value, so both fields are null together when the
				// reply has no parent.
				mParentgroupId = mParentId;
				mName = (String) reader.getPrimitiveObject("name");
				jianpin = (String) reader.getPrimitiveObject("jianpin");
				mPinYin = (String) reader.getPrimitiveObject("pinyin");
				mFullName = (String) reader.getPrimitiveObject("full_name");
				// The counts and sequ stay boxed, so they are null when the reply has no value.
				// Unboxing them without a check throws.
				mCount = (Long) reader.getPrimitiveObject("member_count");
				mCountAll = (Long) reader.getPrimitiveObject("member_countall");
				mSqeu = (Long) reader.getPrimitiveObject("sequ");
				mFullId = (String) reader.getPrimitiveObject("full_id");
				mMail = (String) reader.getPrimitiveObject("mail");
				Long privilege = (Long) reader.getPrimitiveObject("has_privilege");
				// has_privilege is unboxed with a default, so a missing value reads as 0. For
				// example, 1L becomes 1.
				has_privilege = privilege == null ? 0 : privilege.intValue();
				client_show = (String) reader.getPrimitiveObject("client_show");
			}
			return this;
		}
	}
}
