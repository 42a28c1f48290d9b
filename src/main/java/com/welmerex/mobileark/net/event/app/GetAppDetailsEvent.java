/*
 * A request for one store app with its screenshots and evaluations, under the GETAPPDETAILS
 * command header. App id and type are public fields the caller fills before sending.
 */
package com.welmerex.mobileark.net.event.app;

import com.welmerex.mobileark.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * An app of the store with its screenshots and evaluations (GETAPPDETAILS, answered by GetAppDetailsRsp 12289).
 */
public class GetAppDetailsEvent extends BaseRequest {
	/**
	 * Defaults to the empty string, so an unset id is still sent as a key.
	 */
	public String appid_ = "";
	public String apptype = "";

	public GetAppDetailsEvent() {
		super(12289);
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		// Appended after the base headers from the super call, which clears the list first.
		headList.add(new BasicHeader("cmd", "GETAPPDETAILS"));
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		// A fresh json object per send keeps only the three keys below.
		super.getHttpReqBody();
		try {
			json.put("version", "3.0");
			json.put("appid", appid_);
			json.put("apptype", apptype);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
