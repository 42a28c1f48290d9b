/* Stand-in for the Yuntongxun IM SDK (not served): a member who left a group. */
package com.yuntongxun.ecsdk.im.group;

public class ECQuitGroupMsg extends ECGroupNoticeMessage {
	private String member;

	public ECQuitGroupMsg() {
		super(ECGroupMessageType.QUIT);
	}

	public String getMember() {
		return member;
	}

	public void setMember(String member) {
		this.member = member;
	}
}
