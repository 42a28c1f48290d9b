/*
 * Asks for the user's message settings with only the common fields and the operation name; no
 * call-specific argument is sent.
 */
package com.welmerex.mos.workgroup.request;

import android.text.TextUtils;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.workgroup.response.GetWorkGroupMsgConfigResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Request for the user's message settings (reply, notice).
 */
public class GetWorkGroupMsgConfigRequest implements FhContactRequest<GetWorkGroupMsgConfigResponse> {
	private Map<String, String> mTextParams;

	public GetWorkGroupMsgConfigRequest() {
		mTextParams = new HashMap<String, String>();
		mTextParams.put("format", "json");
		mTextParams.put("v", "1.0");
		mTextParams.put("appKey", "quanzi");
		mTextParams.put("method", "mapps.wg.msg.config");
		// The token is copied when the request is built, so a later change of
		// GlobalSet.secrettoken does not reach this request.
		mTextParams.put("sessionId", TextUtils.isEmpty(GlobalSet.secrettoken)?"":GlobalSet.secrettoken);
	}

	@Override
	public String getApiMethodName() {
		return "POST";
	}

	@Override
	public Map<String, String> getTextParams() {
		// Returns the live map, not a copy, so entries a caller adds are sent too.
		return mTextParams;
	}

	@Override
	public Long getTimestamp() {
		// No timestamp is carried, and setTimestamp discards any value it is given.
		return null;
	}

	@Override
	public void setTimestamp(Long timestamp) {

	}

	@Override
	public void check() throws ApiRuleException {

	}

	@Override
	public Class<GetWorkGroupMsgConfigResponse> getResponseClass() {
		return GetWorkGroupMsgConfigResponse.class;
	}

	public String toString() {
		return mTextParams.toString();
	}
}
