/* Stand-in for the Yuntongxun IM SDK (not served): a group notice (invite, removal, quit, dismiss, join, reply, modify) delivered by the server. */
package com.yuntongxun.ecsdk.im.group;

public abstract class ECGroupNoticeMessage {
	public enum ECGroupMessageType {
		PROPOSE, INVITE, REMOVE_MEMBER, QUIT, DISMISS, JOIN, REPLY_INVITE, MODIFY_GROUP
	}

	private final ECGroupMessageType type;
	private String groupId;
	private String groupName;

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
}
