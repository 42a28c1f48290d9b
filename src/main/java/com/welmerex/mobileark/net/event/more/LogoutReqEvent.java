/*
 * Builds the logout request. It adds cmd LOGOUT to the base headers and version 3.0 to the base
 * JSON body.
 */
package com.welmerex.mobileark.net.event.more;

import com.welmerex.mobileark.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * Ends the session on the server (LOGOUT).
 */
public class LogoutReqEvent extends BaseRequest {

	public LogoutReqEvent() {
		super(12323);
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "LOGOUT"));
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		super.getHttpReqBody();
		// A failed put is only printed, so the returned body may lack version.
		try {
			json.put("version", "3.0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
