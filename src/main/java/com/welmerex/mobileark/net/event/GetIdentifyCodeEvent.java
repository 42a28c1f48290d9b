package com.welmerex.mobileark.net.event;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * Asks the server to send an identify code by SMS (GETIDENTIFYCODE). Type: "1" bind phone,
 * "3" SMS login, "5" change the bound phone (with the check code of the old one), "6" forgotten
 * password.
 */
public class GetIdentifyCodeEvent extends BaseRequest {
	private String loginId;
	private String phoneNumber;
	private String type;
	private String checkCode;

	public GetIdentifyCodeEvent() {
		super(12370);
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}

	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "GETIDENTIFYCODE"));
		return headList;
	}

	public String getHttpReqBody() {
		super.getHttpReqBody();
		try {
			json.put("loginid", loginId);
			json.put("phonenumber", phoneNumber);
			json.put("type", type);
			json.put("checkcode", checkCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
