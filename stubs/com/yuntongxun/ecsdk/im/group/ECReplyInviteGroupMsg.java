/* Stand-in for the Yuntongxun IM SDK (not served): a reply to a group invitation. */
package com.yuntongxun.ecsdk.im.group;

public class ECReplyInviteGroupMsg extends ECGroupNoticeMessage {
	private String admin;
	private String member;

	public ECReplyInviteGroupMsg() {
		super(ECGroupMessageType.REPLY_INVITE);
	}

	public String getAdmin() {
		return admin;
	}

	public void setAdmin(String admin) {
		this.admin = admin;
	}

	public String getMember() {
		return member;
	}

	public void setMember(String member) {
		this.member = member;
	}
}
