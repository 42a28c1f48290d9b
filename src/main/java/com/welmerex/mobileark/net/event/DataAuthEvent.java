/*
 * A request for the session's data encryption key, with the DATAAUTH command header and a
 * version-only JSON body.
 */
package com.welmerex.mobileark.net.event;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * Asks for the data encryption key of the session (DATAAUTH).
 */
public class DataAuthEvent extends BaseRequest {

	public DataAuthEvent() {
		super(12340);
	}

	public ArrayList<Header> getHttpReqHead() {
		// Clears the inherited headers and adds ecid and any session id before the command header
		// is appended.
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "DATAAUTH"));
		return headList;
	}

	public String getHttpReqBody() {
		// Resets json so only the version key below is sent.
		super.getHttpReqBody();
		try {
			json.put("version", "3.0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
