package com.welmerex.mobileark.net.rsp;

import org.apache.http.HttpResponse;

/**
 * Reply to GETIDENTIFYCODE (message 1069): the account the phone number belongs to and how many
 * seconds to wait before a new code may be asked for.
 */
public class GetIdentifyCodeResponse extends BaseJsonResponseMsg {
	private String loginId;
	private String time;

	public GetIdentifyCodeResponse() {
		setMsgno(1069);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if (isOK()) {
			loginId = jso.optString("loginid");
			time = jso.optString("time", "60");
		}
	}

	public String getLoginId() {
		return loginId;
	}

	public String getTime() {
		return time;
	}
}
