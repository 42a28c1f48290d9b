/*
 * Builds the GETMESSAGELIST request: base headers plus the cmd header, and a JSON body carrying
 * only the protocol version.
 */
package com.welmerex.mobileark.net.event;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * Asks for the system messages not yet delivered to this device (GETMESSAGELIST).
 */
public class GetMessageListEvent extends BaseRequest {

	public GetMessageListEvent() {
		super(12337);
	}

	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "GETMESSAGELIST"));
		return headList;
	}

	public String getHttpReqBody() {
		// The base call resets json to an empty object, so repeated builds never keep old fields.
		super.getHttpReqBody();
		try {
			json.put("version", "3.0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
