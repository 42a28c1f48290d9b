/*
 * A request for one page of the apps matching a keyword, under the GETAPPLISTFORKEYWORD command
 * header. Keyword and page fields are public and read when the body is built.
 */
package com.welmerex.mobileark.net.event.app;

import com.welmerex.mobileark.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * One page of the apps whose name or description holds the keyword (GETAPPLISTFORKEYWORD, answered by GetAppListForKeywordRsp 1036).
 */
public class GetAppListForKeywordEvent extends BaseRequest {
	/**
	 * An empty keyword is still sent, as an empty value under "keyword".
	 */
	public String keyword = "";
	/**
	 * Paging starts at 1 with ten apps per page unless the caller changes it.
	 */
	public int pageIndex = 1;
	public int pageSize = 10;

	public GetAppListForKeywordEvent() {
		super(12295);
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		// Appended after the base headers that the super call rebuilds.
		headList.add(new BasicHeader("cmd", "GETAPPLISTFORKEYWORD"));
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		// Resets json so each send carries the current keyword and page.
		super.getHttpReqBody();
		try {
			json.put("version", "3.0");
			json.put("keyword", keyword);
			json.put("pageindex", pageIndex);
			json.put("pagesize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
