/*
 * Collects the search keywords, page size and paging stamp into a text parameter map at
 * construction. The sender reads the map through getTextParams and parses the answer as
 * GetGroupSearchResponse.
 */
package com.welmerex.mos.workgroup.request;

import android.text.TextUtils;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.workgroup.response.GetGroupSearchResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Request that searches groups by keywords; lasttime is the ts of the last page (0 for the first).
 */
public class GetGroupSearchRequest implements FhContactRequest<GetGroupSearchResponse> {
	private Map<String, String> mTextParams;

	public GetGroupSearchRequest(String keywords, int limit, long lasttime) {
		mTextParams = new HashMap<String, String>();
		mTextParams.put("format", "json");
		mTextParams.put("v", "1.0");
		mTextParams.put("appKey", "quanzi");
		// keywords go in as given; a null value is stored as null because HashMap accepts null
		// values.
		mTextParams.put("keywords", keywords);
		mTextParams.put("limit", String.valueOf(limit));
		// lasttime is written as a decimal string, so the first page sends ts "0".
		mTextParams.put("ts", String.valueOf(lasttime));
		mTextParams.put("method", "mapps.wg.group.search");
		mTextParams.put("sessionId", TextUtils.isEmpty(GlobalSet.secrettoken)?"":GlobalSet.secrettoken);
	}

	@Override
	public String getApiMethodName() {
		// Verb only; the service operation is named by the method parameter.
		return "POST";
	}

	@Override
	public Map<String, String> getTextParams() {
		return mTextParams;
	}

	@Override
	public Long getTimestamp() {
		return null;
	}

	@Override
	public void setTimestamp(Long timestamp) {

	}

	@Override
	public void check() throws ApiRuleException {

	}

	@Override
	public Class<GetGroupSearchResponse> getResponseClass() {
		return GetGroupSearchResponse.class;
	}

	public String toString() {
		return mTextParams.toString();
	}
}
