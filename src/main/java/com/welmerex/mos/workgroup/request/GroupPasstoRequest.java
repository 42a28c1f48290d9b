/*
 * Builds the POST parameters for the mapps.wg.group.passto call, pairing a workgroup id with a
 * userId, and reports GroupPasstoResponse as the type to parse the reply into. Both ids are stored
 * exactly as given, with no empty check, unlike replyId in the reply request.
 */
package com.welmerex.mos.workgroup.request;

import android.text.TextUtils;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.workgroup.response.GroupPasstoResponse;

import java.util.HashMap;
import java.util.Map;

public class GroupPasstoRequest implements FhContactRequest<GroupPasstoResponse> {
	private Map<String, String> mTextParams;

	public GroupPasstoRequest(String id, String userId) 
	{
		mTextParams = new HashMap<String, String>();
		mTextParams.put("format", "json");
		mTextParams.put("v", "1.0");
		mTextParams.put("appKey", "quanzi");
		mTextParams.put("id", id);
		mTextParams.put("userId", userId);
		mTextParams.put("method", "mapps.wg.group.passto");
		// The token is read once here; null or empty is sent as an empty sessionId.
		mTextParams.put("sessionId", TextUtils.isEmpty(GlobalSet.secrettoken)?"":GlobalSet.secrettoken);
	}

	public void put(String key, String value) {
		mTextParams.put(key, value);
	}

	@Override
	public String getApiMethodName() {
		return "POST";
	}

	@Override
	public Map<String, String> getTextParams() {
		return mTextParams;
	}

	@Override
	public Long getTimestamp()
	{
		return null;
	}

	@Override
	public void setTimestamp(Long timestamp) 
	{
		
	}

	@Override
	public void check() throws ApiRuleException {

	}

	@Override
	public Class<GroupPasstoResponse> getResponseClass()
	{
		// Tells the caller which response type matches this request.
		return GroupPasstoResponse.class;
	}

	public String toString()
	{
		return mTextParams.toString();
	}
}
