/*
 * A request that checks the SMS identify code the user typed, sending login id, phone number, type
 * and code in the JSON body under the CHECKIDENTIFYCODE header. All four setters are expected to
 * be called before the body is built.
 */
package com.welmerex.mobileark.net.event;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * Checks the identify code the user received by SMS (CHECKIDENTIFYCODE). The type is the one
 * the code was asked for with (see GetIdentifyCodeEvent).
 */
public class CheckIdentifyCodeEvent extends BaseRequest {
	private String loginId;
	private String phoneNumber;
	private String type;
	private String identityCode;

	public CheckIdentifyCodeEvent() {
		super(12371);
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

	public void setIdentityCode(String identityCode) {
		this.identityCode = identityCode;
	}

	public ArrayList<Header> getHttpReqHead() {
		// The base call clears the list first, so repeated sends carry one cmd header each.
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "CHECKIDENTIFYCODE"));
		return headList;
	}

	public String getHttpReqBody() {
		// Called first because it resets json; the puts below fill the fresh object.
		super.getHttpReqBody();
		try {
			// A field left null is dropped from the body, since org.json removes the key when put
			// is given a null value.
			json.put("loginid", loginId);
			json.put("phonenumber", phoneNumber);
			json.put("type", type);
			json.put("identifycode", identityCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
