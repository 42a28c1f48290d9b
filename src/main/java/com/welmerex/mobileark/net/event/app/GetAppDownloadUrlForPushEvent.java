package com.welmerex.mobileark.net.event.app;

import com.welmerex.mobileark.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * Asks for the download url of an app that a push told the device to install
 * (GETAPPDOWNLOADURLFORPUSH, answered by GetAppDownloadUrlForPushRsp 1035); esn names the device.
 */
public class GetAppDownloadUrlForPushEvent extends BaseRequest {
	public String appid_ = "";
	public String type = "";
	public String esn = "";

	public GetAppDownloadUrlForPushEvent() {
		super(12297);
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "GETAPPDOWNLOADURLFORPUSH"));
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		super.getHttpReqBody();
		try {
			json.put("version", "3.0");
			json.put("appid", appid_);
			json.put("apptype", type);
			json.put("esn", esn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
