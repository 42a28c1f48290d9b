/*
 * A request asking whether the user may open an app of a given id, version and type, and how to
 * get it, under the CHECKAPPINFO command header. The caller sets the public fields before the body
 * is built.
 */
package com.welmerex.mobileark.net.event.app;

import com.welmerex.mobileark.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * Asks whether the user may open an app of the given version, and how to get it (CHECKAPPINFO).
 */
public class CheckAppInfoReqEvent extends BaseRequest {
	public String appid_ = "";
	public String appVersion = "";
	public String apptype = "";
	/**
	 * Unlike the other fields it has no default, so it is null unless set and is then left out of
	 * the body.
	 */
	public String scheme;

	public CheckAppInfoReqEvent() {
		super(12290);
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		// Comes after the ecid and session headers that the super call rebuilt.
		headList.add(new BasicHeader("cmd", "CHECKAPPINFO"));
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		// Starts from a new json object, so no field of an earlier send remains.
		super.getHttpReqBody();
		try {
			json.put("version", "3.0");
			json.put("appid", appid_);
			json.put("appversion", appVersion);
			json.put("apptype", apptype);
			// A null scheme removes the key instead of throwing.
			json.put("scheme", scheme);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
