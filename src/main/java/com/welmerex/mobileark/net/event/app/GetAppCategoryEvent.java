/*
 * A request for the app store's categories, with the GETAPPCATEGORY command header and a body
 * holding only the version.
 */
package com.welmerex.mobileark.net.event.app;

import com.welmerex.mobileark.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * The categories of the app store (GETAPPCATEGORY, answered by GetAppCategoryRsp).
 */
public class GetAppCategoryEvent extends BaseRequest {

	public GetAppCategoryEvent() {
		super(12293);
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		// Rebuilds the ecid and optional session headers before the command header is added.
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "GETAPPCATEGORY"));
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		// Replaces json with a new object, so the body below starts empty.
		super.getHttpReqBody();
		try {
			json.put("version", "3.0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
