/* Stand-in for the Yuntongxun IM SDK (not served): a group notice (invite, removal, quit, dismiss, join, reply, modify) delivered by the server. */
package com.yuntongxun.ecsdk.im.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonObject;

public abstract class ECGroupNoticeMessage implements Parcelable {
	public enum ECGroupMessageType {
		PROPOSE, INVITE, REMOVE_MEMBER, QUIT, DISMISS, JOIN, REPLY_INVITE, MODIFY_GROUP
	}

	private final ECGroupMessageType type;
	private String groupId;
	private String groupName;
	/** The notice as the relay delivered it (what a Parcel carries). */
	private String json;

	protected ECGroupNoticeMessage(ECGroupMessageType type) {
		this.type = type;
	}

	public ECGroupMessageType getType() {
		return type;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/** The notice as the IM relay delivers it (its "type" names the kind). */
	public static ECGroupNoticeMessage fromJson(JsonObject o) {
		ECGroupNoticeMessage n;
		switch (ECGroupMessageType.valueOf(o.get("type").getAsString())) {
		case INVITE: {
			ECInviterMsg m = new ECInviterMsg();
			m.setAdmin(str(o, "admin"));
			m.setMember(str(o, "member"));
			m.setConfirm(o.has("confirm") ? o.get("confirm").getAsInt() : 1);
			m.setDeclared(str(o, "declared"));
			m.setDateCreated(o.has("dateCreated") ? o.get("dateCreated").getAsLong() : 0);
			m.setIsDiscuss(o.has("discuss") && o.get("discuss").getAsBoolean());
			n = m;
			break;
		}
		case REMOVE_MEMBER: {
			ECRemoveMemberMsg m = new ECRemoveMemberMsg();
			m.setMember(str(o, "member"));
			n = m;
			break;
		}
		case QUIT: {
			ECQuitGroupMsg m = new ECQuitGroupMsg();
			m.setMember(str(o, "member"));
			n = m;
			break;
		}
		case JOIN: {
			ECJoinGroupMsg m = new ECJoinGroupMsg();
			m.setMember(str(o, "member"));
			m.setSender(str(o, "sender"));
			n = m;
			break;
		}
		case REPLY_INVITE: {
			ECReplyInviteGroupMsg m = new ECReplyInviteGroupMsg();
			m.setMember(str(o, "member"));
			m.setAdmin(str(o, "admin"));
			n = m;
			break;
		}
		case MODIFY_GROUP: {
			ECModifyGroupMsg m = new ECModifyGroupMsg();
			m.setModifyDoc(str(o, "modifyDoc"));
			n = m;
			break;
		}
		default:
			n = new ECDismissGroupMsg();
		}
		n.setGroupId(str(o, "groupId"));
		n.setGroupName(str(o, "groupName"));
		n.json = o.toString();
		return n;
	}

	private static String str(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(json);
	}

	public static final Creator<ECGroupNoticeMessage> CREATOR = new Creator<ECGroupNoticeMessage>() {
		@Override
		public ECGroupNoticeMessage createFromParcel(Parcel in) {
			return fromJson(JsonParser.parseString(in.readString()).getAsJsonObject());
		}

		@Override
		public ECGroupNoticeMessage[] newArray(int size) {
			return new ECGroupNoticeMessage[size];
		}
	};
}
