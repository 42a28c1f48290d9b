/*
 * A request for notices newer than a time stamp, with the GETNOTICELIST command header and a body
 * of version and timestamp.
 */
package com.welmerex.mobileark.net.event;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * Asks for the notices newer than a time stamp (GETNOTICELIST).
 */
public class GetNoticeListEvent extends BaseRequest {
	/**
	 * Until setTimeStamp is called, the body carries an empty timestamp; setting null leaves the
	 * key out of the body.
	 */
	private String timeStamp = "";

	public GetNoticeListEvent() {
		super(12357);
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		// Added after the base headers, which the super call rebuilds from scratch.
		headList.add(new BasicHeader("cmd", "GETNOTICELIST"));
		return headList;
	}

	public String getHttpReqBody() {
		// Gives a fresh json object, so only version and timestamp are sent.
		super.getHttpReqBody();
		try {
			json.put("version", "3.0");
			json.put("timestamp", timeStamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
