/*
 * Sends two comma-joined id lists in one call, ids to keep in their given order and cancelIds to
 * drop, both stored as given in the constructor and read through getTextParams.
 */
package com.welmerex.mos.workgroup.request;

import android.text.TextUtils;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.workgroup.response.GroupFollowEditResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Request that saves the followed groups in the given order (ids) and drops cancelIds; both comma-joined.
 */
public class GroupFollowEditRequest implements FhContactRequest<GroupFollowEditResponse> {
	private Map<String, String> mTextParams;

	public GroupFollowEditRequest(String ids, String cancelIds) {
		mTextParams = new HashMap<String, String>();
		mTextParams.put("format", "json");
		mTextParams.put("v", "1.0");
		mTextParams.put("appKey", "quanzi");
		// Not split or checked here; the string order is the order sent, for example "12,7,30".
		mTextParams.put("ids", ids);
		// Stored as given, including null.
		mTextParams.put("cancelIds", cancelIds);
		mTextParams.put("method", "mapps.wg.group.followedit");
		mTextParams.put("sessionId", TextUtils.isEmpty(GlobalSet.secrettoken)?"":GlobalSet.secrettoken);
	}

	@Override
	public String getApiMethodName() {
		// Verb only; the operation is in the method parameter.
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
	public Class<GroupFollowEditResponse> getResponseClass() {
		return GroupFollowEditResponse.class;
	}

	public String toString() {
		return mTextParams.toString();
	}
}
