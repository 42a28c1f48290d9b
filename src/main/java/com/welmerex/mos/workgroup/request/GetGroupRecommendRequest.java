/*
 * Builds the parameter map for one page of recommended groups once, in the constructor, and hands
 * it unchanged to the sender through getTextParams, with getResponseClass naming the class the
 * answer is parsed into.
 */
package com.welmerex.mos.workgroup.request;

import android.text.TextUtils;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.workgroup.response.GetGroupRecommendResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Request for the recommended groups, paged by limit and offset.
 */
public class GetGroupRecommendRequest implements FhContactRequest<GetGroupRecommendResponse> {
	private Map<String, String> mTextParams;

	/**
	 * limit and offset become decimal strings: limit 20 and offset 40 give "20" and "40". Neither
	 * is range-checked here.
	 */
	public GetGroupRecommendRequest(int limit, int offset) {
		mTextParams = new HashMap<String, String>();
		mTextParams.put("format", "json");
		mTextParams.put("v", "1.0");
		mTextParams.put("appKey", "quanzi");
		mTextParams.put("limit", String.valueOf(limit));
		mTextParams.put("offset", String.valueOf(offset));
		mTextParams.put("method", "mapps.wg.group.recommend");
		// The token is read when the request is built, so a token set later is not picked up; a
		// null or empty token is sent as "".
		mTextParams.put("sessionId", TextUtils.isEmpty(GlobalSet.secrettoken)?"":GlobalSet.secrettoken);
	}

	@Override
	public String getApiMethodName() {
		// Returns the HTTP verb; the service operation itself travels in the method text
		// parameter.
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
	public Class<GetGroupRecommendResponse> getResponseClass() {
		return GetGroupRecommendResponse.class;
	}

	public String toString() {
		return mTextParams.toString();
	}
}
