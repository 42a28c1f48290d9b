/*
 * Builds the POST parameters for editing an existing workgroup identified by id, setting its name,
 * remarks and cover id under method mapps.wg.group.edit. As in the create request, everything
 * lives in one HashMap that is read via getTextParams, and the reply is mapped to
 * GroupEditResponse.
 */
package com.welmerex.mos.workgroup.request;

import android.text.TextUtils;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.workgroup.response.GroupEditResponse;

import java.util.HashMap;
import java.util.Map;

public class GroupEditRequest implements FhContactRequest<GroupEditResponse> {
	private Map<String, String> mTextParams;

	public GroupEditRequest(String name, String remarks,String coverId ,String id) 
	{
		// A HashMap keeps no insertion order, so toString and any code iterating getTextParams see
		// the keys in hash order, not in the order they were put.
		mTextParams = new HashMap<String, String>();
		mTextParams.put("format", "json");
		mTextParams.put("v", "1.0");
		mTextParams.put("appKey", "quanzi");
		mTextParams.put("name", name);
		mTextParams.put("remarks", remarks);
		
		mTextParams.put("id", id);
		mTextParams.put("coverId", coverId);
		mTextParams.put("method", "mapps.wg.group.edit");
		// sessionId is taken from the global token at construction, or an empty string when there
		// is none.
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
		// Returns the live map rather than a copy made here, so a later put changes what gets
		// sent.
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
	public Class<GroupEditResponse> getResponseClass()
	{
		return GroupEditResponse.class;
	}

	public String toString()
	{
		return mTextParams.toString();
	}
}
