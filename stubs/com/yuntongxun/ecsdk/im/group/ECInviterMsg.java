/* Stand-in for the Yuntongxun IM SDK (not served): an invitation into a group. */
package com.yuntongxun.ecsdk.im.group;

public class ECInviterMsg extends ECGroupNoticeMessage {
	private String admin;
	private String member;
	private int confirm;
	private String declared;
	private long dateCreated;
	private boolean discuss;

	public ECInviterMsg() {
		super(ECGroupMessageType.INVITE);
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

	public int getConfirm() {
		return confirm;
	}

	public void setConfirm(int confirm) {
		this.confirm = confirm;
	}

	public String getDeclared() {
		return declared;
	}

	public void setDeclared(String declared) {
		this.declared = declared;
	}

	public long getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(long dateCreated) {
		this.dateCreated = dateCreated;
	}

	public boolean isDiscuss() {
		return discuss;
	}

	public void setIsDiscuss(boolean discuss) {
		this.discuss = discuss;
	}
}
