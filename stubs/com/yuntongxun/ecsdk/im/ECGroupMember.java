/* Stand-in for the Yuntongxun IM SDK (not served): one member of an IM group. */
package com.yuntongxun.ecsdk.im;

public class ECGroupMember {
	private String voipAccount;

	public String getVoipAccount() {
		return voipAccount;
	}

	public void setVoipAccount(String voipAccount) {
		this.voipAccount = voipAccount;
	}
}
