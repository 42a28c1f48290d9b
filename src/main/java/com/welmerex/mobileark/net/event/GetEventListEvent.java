/*
 * A request for the to-dos not yet delivered to this device, with the GETEVENTLIST command header
 * and a version-only body.
 */
package com.welmerex.mobileark.net.event;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * Asks for the to-dos not yet delivered to this device (GETEVENTLIST).
 */
public class GetEventListEvent extends BaseRequest {

	public GetEventListEvent() {
		super(12305);
	}

	public ArrayList<Header> getHttpReqHead() {
		// Runs first so the list holds the fresh ecid and session headers, then the command
		// header.
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "GETEVENTLIST"));
		return headList;
	}

	public String getHttpReqBody() {
		// Replacing json here keeps the body to the single version key.
		super.getHttpReqBody();
		try {
			json.put("version", "3.0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
