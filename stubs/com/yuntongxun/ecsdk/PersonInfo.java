/* Stand-in for the Yuntongxun IM SDK (not served): the account's own profile (nick name). */
package com.yuntongxun.ecsdk;

public class PersonInfo {
	private String nickName;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
}
