/*
 * A request for one page of the apps of a store category, under the GETAPPLISTBYCATEGORY command
 * header. The category uuid and page fields are public and read when the body is built.
 */
package com.welmerex.mobileark.net.event.app;

import com.welmerex.mobileark.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * One page of the apps of a category (GETAPPLISTBYCATEGORY, answered by GetAppListByCategoryRsp 1037).
 */
public class GetAppListByCategoryEvent extends BaseRequest {
	/**
	 * An empty uuid is still sent as the key "categoryuuid" with an empty value.
	 */
	public String categoryUuid = "";
	/**
	 * Pages start at 1 with ten apps per page; raise pageIndex to load the next page.
	 */
	public int pageIndex = 1;
	public int pageSize = 10;

	public GetAppListByCategoryEvent() {
		super(12294);
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		// Follows the ecid and session headers rebuilt by the super call.
		headList.add(new BasicHeader("cmd", "GETAPPLISTBYCATEGORY"));
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		// Resets json so stale paging values from an earlier send are not kept.
		super.getHttpReqBody();
		try {
			json.put("version", "3.0");
			json.put("categoryuuid", categoryUuid);
			json.put("pageindex", pageIndex);
			json.put("pagesize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
