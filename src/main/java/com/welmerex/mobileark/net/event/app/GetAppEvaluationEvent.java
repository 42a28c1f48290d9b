/*
 * A request for one page of an app's evaluations, under the GETAPPEVALUATION command header. App
 * id and page fields are public and read at each body build, so a caller pages by changing
 * pageIndex between sends.
 */
package com.welmerex.mobileark.net.event.app;

import com.welmerex.mobileark.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * One page of the evaluations of an app (GETAPPEVALUATION, answered by GetAppEvaluationRsp 1016).
 */
public class GetAppEvaluationEvent extends BaseRequest {
	public String appid_ = "";
	/**
	 * Starts at page 1 with ten evaluations per page.
	 */
	public int pageIndex = 1;
	public int pageSize = 10;

	public GetAppEvaluationEvent() {
		super(12296);
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		// Appended after the base headers, which the super call clears and refills.
		headList.add(new BasicHeader("cmd", "GETAPPEVALUATION"));
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		// A new json object per send, so the page values are the current ones.
		super.getHttpReqBody();
		try {
			json.put("version", "3.0");
			json.put("appid", appid_);
			json.put("pageindex", pageIndex);
			json.put("pagesize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
