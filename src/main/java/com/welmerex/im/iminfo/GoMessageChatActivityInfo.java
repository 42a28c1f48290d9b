/*
 * Serializable parameter object describing a chat to open. The group flag, origin string, account,
 * group id and display name come from the constructor. The disturb, gonggao, message and state
 * fields keep their defaults until their setters are called.
 */
package com.welmerex.im.iminfo;

import java.io.Serializable;

public class GoMessageChatActivityInfo implements Serializable{
	  /**
	   * Codes for isImState; the field starts at 0, which equals ImState_notKnow.
	   */
	  public static int ImState_notKnow = 0, ImState_online =1,ImState_offline = 2;

	/**
	 * A fixed version id, so serialized instances stay readable as long as the class shape remains
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private boolean isDisturb = false;
	private boolean isGroup;
	private boolean isGongGao = false;
	private String fromWhichActivity;
	private String imAccount;
	private String groupID;
	private String userOrGroupName;
	/**
	 * YuntxBaseMsg is itself Serializable, so holding it keeps the whole object serializable.
	 */
	private YuntxBaseMsg yuntxBaseMsg;
	private int isImState = 0;

	/**
	 * imActivity is stored as fromWhichActivity and account as imAccount.
	 */
	public GoMessageChatActivityInfo(boolean isGroup, String imActivity,
			String account, String userOrGroupName, String groupId) {
		this.isGroup = isGroup;
		this.fromWhichActivity = imActivity;
		this.imAccount = account;
		this.userOrGroupName = userOrGroupName;
		this.groupID = groupId;
	}
	
	public boolean isDisturb() {
		return isDisturb;
	}

	public void setDisturb(boolean isDisturb) {
		this.isDisturb = isDisturb;
	}

	public boolean isGroup() {
		return isGroup;
	}

	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	public String getUserOrGroupName() {
		return userOrGroupName;
	}

	public void setUserOrGroupName(String userOrGroupName) {
		this.userOrGroupName = userOrGroupName;
	}

	public String getFromWhichActivity() {
		return fromWhichActivity;
	}

	public void setFromWhichActivity(String fromWhichActivity) {
		this.fromWhichActivity = fromWhichActivity;
	}

	public String getImAccount() {
		return imAccount;
	}

	public void setImAccount(String imAccount) {
		this.imAccount = imAccount;
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public boolean isGongGao() {
		return isGongGao;
	}

	public void setGongGao(boolean isGongGao) {
		this.isGongGao = isGongGao;
	}

	public YuntxBaseMsg getYuntxBaseMsg() {
		return yuntxBaseMsg;

	}

	public void setYuntxBaseMsg(YuntxBaseMsg yuntxBaseMsg) {
		this.yuntxBaseMsg = yuntxBaseMsg;
	}

	public int getIsImState() {
		return isImState;
	}

	public void setIsImState(int isImState) {
		this.isImState = isImState;
	}
}
