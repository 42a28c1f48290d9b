/* Stand-in for the Yuntongxun IM SDK (not served): a member who joined a group. */
package com.yuntongxun.ecsdk.im.group;

public class ECJoinGroupMsg extends ECGroupNoticeMessage {
	private String member;
	private String sender;

	public ECJoinGroupMsg() {
		super(ECGroupMessageType.JOIN);
	}

	public String getMember() {
		return member;
	}

	public void setMember(String member) {
		this.member = member;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}
}
