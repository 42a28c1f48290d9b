/*
 * Builds the POST parameters for creating a workgroup under method mapps.wg.group.create. The
 * constructor stores the name, remarks, cover id and the follower and department id strings in one
 * HashMap, and getTextParams hands that map to the sender. Values are stored as passed, so a null
 * argument becomes a null map value, and check performs no validation.
 */
package com.welmerex.mos.workgroup.request;

import android.text.TextUtils;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.workgroup.response.GroupCreateResponse;

import java.util.HashMap;
import java.util.Map;

public class GroupCreateRequest implements FhContactRequest<GroupCreateResponse> {
	private Map<String, String> mTextParams;

	public GroupCreateRequest(String name, String remarks, String coverId,
			String followIds, String followDepIds) {
		mTextParams = new HashMap<String, String>();
		mTextParams.put("format", "json");
		mTextParams.put("v", "1.0");
		mTextParams.put("appKey", "quanzi");
		mTextParams.put("name", name);
		mTextParams.put("remarks", remarks);
		mTextParams.put("followIds", followIds);
		mTextParams.put("coverId", coverId);
		mTextParams.put("followDepIds", followDepIds);
		mTextParams.put("method", "mapps.wg.group.create");
		// sessionId is captured from GlobalSet.secrettoken when the request is constructed, with
		// null or empty turned into an empty string.
		mTextParams.put("sessionId", TextUtils.isEmpty(GlobalSet.secrettoken)?"":GlobalSet.secrettoken);
	}

	/**
	 * Adds or replaces a parameter. A key the constructor already set, such as method, is
	 * overwritten.
	 */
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

	/**
	 * No timestamp is kept: getTimestamp returns null and setTimestamp ignores its argument.
	 */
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
	public Class<GroupCreateResponse> getResponseClass() {
		return GroupCreateResponse.class;
	}

	public String toString() {
		return mTextParams.toString();
	}
}
