/*
 * Builds the fixed parameter map for the followed groups call. It works like the
 * follow-and-recommend request but sends no paging parameters, so the server's reply is not split
 * into pages by this request.
 */
package com.welmerex.mos.workgroup.request;

import android.text.TextUtils;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.workgroup.response.GetGroupMyfollowResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Request for the groups the user follows.
 */
public class GetGroupMyfollowRequest implements FhContactRequest<GetGroupMyfollowResponse> {
	private Map<String, String> mTextParams;

	public GetGroupMyfollowRequest() {
		mTextParams = new HashMap<String, String>();
		mTextParams.put("format", "json");
		mTextParams.put("v", "1.0");
		mTextParams.put("appKey", "quanzi");
		mTextParams.put("method", "mapps.wg.group.myfollow");
		// Taken at construction time; an empty or null token gives "".
		mTextParams.put("sessionId", TextUtils.isEmpty(GlobalSet.secrettoken)?"":GlobalSet.secrettoken);
	}

	@Override
	public String getApiMethodName() {
		// Gives the HTTP verb, not the API method, which is the "method" parameter above.
		return "POST";
	}

	@Override
	public Map<String, String> getTextParams() {
		return mTextParams;
	}

	@Override
	public Long getTimestamp() {
		// Always null and setTimestamp ignores its argument, so no timestamp is attached to this
		// request.
		return null;
	}

	@Override
	public void setTimestamp(Long timestamp) {

	}

	@Override
	public void check() throws ApiRuleException {

	}

	@Override
	public Class<GetGroupMyfollowResponse> getResponseClass() {
		return GetGroupMyfollowResponse.class;
	}

	public String toString() {
		return mTextParams.toString();
	}
}
