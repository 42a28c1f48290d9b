/*
 * Builds the profile request. It sends the base headers plus cmd GETUSERATTRIBUTE, and a JSON body
 * to which only version 3.0 is added here.
 */
package com.welmerex.mobileark.net.event.more;

import com.welmerex.mobileark.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * Asks for the user's profile: name, photo and attributes (GETUSERATTRIBUTE).
 */
public class GetUserAttributeEvent extends BaseRequest {

	public GetUserAttributeEvent() {
		super(12368);
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		// The base call runs first, then the cmd header is appended to the shared headList.
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "GETUSERATTRIBUTE"));
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		super.getHttpReqBody();
		// A JSONException is only printed, and the body built so far is still returned.
		try {
			json.put("version", "3.0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
