/* Stand-in for the Yuntongxun IM SDK (not served): a member removed from a group. */
package com.yuntongxun.ecsdk.im.group;

public class ECRemoveMemberMsg extends ECGroupNoticeMessage {
	private String member;

	public ECRemoveMemberMsg() {
		super(ECGroupMessageType.REMOVE_MEMBER);
	}

	public String getMember() {
		return member;
	}

	public void setMember(String member) {
		this.member = member;
	}
}
