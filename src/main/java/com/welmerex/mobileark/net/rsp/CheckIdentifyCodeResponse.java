package com.welmerex.mobileark.net.rsp;

import org.apache.http.HttpResponse;

/**
 * Reply to CHECKIDENTIFYCODE (message 1070). For a forgotten password it carries the reload id
 * that the password reset then sends with the new password.
 */
public class CheckIdentifyCodeResponse extends BaseJsonResponseMsg {
	private String reloadid;

	public CheckIdentifyCodeResponse() {
		setMsgno(1070);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if (isOK()) {
			reloadid = jso.optString("reloadid");
		}
	}

	public String getReloadid() {
		return reloadid;
	}
}
