/*
 * A request that marks all of the user's to-dos read, with the CHECKEVENTS command header and a
 * body that holds only the protocol version.
 */
package com.welmerex.mobileark.net.event;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * Marks all to-dos of the user read (CHECKEVENTS).
 */
public class CheckEventsEvent extends BaseRequest {

	public CheckEventsEvent() {
		super(12306);
	}

	public ArrayList<Header> getHttpReqHead() {
		// The base call clears the header list and adds ecid and, when set, sessionid, so cmd must
		// be added after it.
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "CHECKEVENTS"));
		return headList;
	}

	public String getHttpReqBody() {
		// The base call replaces json with a new object, so fields from an earlier send do not
		// carry over.
		super.getHttpReqBody();
		try {
			json.put("version", "3.0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
