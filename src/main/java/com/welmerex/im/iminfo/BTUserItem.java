package com.welmerex.im.iminfo;

/**
 * The other side of an open chat: a person (login name) or a group (group id).
 */
public class BTUserItem {
	private String loginName;
	private String groupID;
	private String name;

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
