/*
 * A request for one page of the company's app store, under the GETAPPLIST command header, with
 * paging taken from two public fields at each send.
 */
package com.welmerex.mobileark.net.event.app;

import com.welmerex.mobileark.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * One page of the company's app store (GETAPPLIST, answered by GetAppListRsp 1002).
 */
public class GetAppListEvent extends BaseRequest {
	/**
	 * Page 1 of ten apps by default; a caller pages by changing these between sends.
	 */
	public int pageIndex = 1;
	public int pageSize = 10;

	public GetAppListEvent() {
		super(12292);
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		// Added after the super call has cleared and refilled the base headers.
		headList.add(new BasicHeader("cmd", "GETAPPLIST"));
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		// A fresh json object holds only version and the paging values.
		super.getHttpReqBody();
		try {
			json.put("version", "3.0");
			json.put("pageindex", pageIndex);
			json.put("pagesize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
