/*
 * A request for the download url of an app of a given id, version and type, under the
 * GETAPPDOWNLOADURL command header. The public fields are read when the body is built.
 */
package com.welmerex.mobileark.net.event.app;

import com.welmerex.mobileark.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * Asks for the download url of an app (GETAPPDOWNLOADURL). type is the app type.
 */
public class GetAppDownloadUrlEvent extends BaseRequest {
	public String appid_ = "";
	public String appVersion = "";
	/**
	 * Sent under the key "apptype", not "type".
	 */
	public String type = "";

	public GetAppDownloadUrlEvent() {
		super(12328);
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		// Added after the super call has rebuilt the ecid and session headers.
		headList.add(new BasicHeader("cmd", "GETAPPDOWNLOADURL"));
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		// Resets json so the four keys below are the whole body.
		super.getHttpReqBody();
		try {
			json.put("version", "3.0");
			json.put("appid", appid_);
			json.put("appversion", appVersion);
			json.put("apptype", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
