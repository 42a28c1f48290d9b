/*
 * Builds the parameter map for the mapps.contact.group.get call at version 4.1. It carries the
 * locale language code and the session id read from GlobalConfig when the constructor runs.
 * getTextParams returns this map along with the POST verb and GetGroupResponse as the parse
 * target, and put adds or overwrites entries before that.
 */
package com.welmerex.mos.contact.request;

import android.text.TextUtils;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.response.GetGroupResponse;

import java.util.HashMap;
import java.util.Map;

public class GetGroupRequest implements FhContactRequest<GetGroupResponse> {
	private Map<String,String> mTextParams = new HashMap<String, String>();
	
	public GetGroupRequest(){
		mTextParams.put("format", "json");
		mTextParams.put("v", "4.1");
		String language = Global.getInstance().getContext().getResources().getConfiguration().locale.getLanguage();
		if ("zh".equalsIgnoreCase(language)) {
			mTextParams.put("language", "0");
		} else if ("en".equalsIgnoreCase(language)) {
			mTextParams.put("language", "1");
		} else {
			mTextParams.put("language", "0");
		}
		mTextParams.put("method", "mapps.contact.group.get");
		// A null or empty session id is stored as "", so this key never holds null. The value is
		// captured once, so a session id set after construction is not picked up.
		mTextParams.put("sessionId", TextUtils.isEmpty(GlobalConfig.mSessionId)? "":GlobalConfig.mSessionId);
	}

	@Override
	public String getApiMethodName() {
		return "POST";
	}

	@Override
	public void check() throws ApiRuleException {
		
	}

	@Override
	public Long getTimestamp() {
		return null;
	}

	@Override
	public void setTimestamp(Long timestamp) {

	}

	public void put(String key, String value) {
		mTextParams.put(key, value);
	}

	@Override
	public Map<String, String> getTextParams() {
		return mTextParams;
	}

	@Override
	public Class<GetGroupResponse> getResponseClass() {
		return GetGroupResponse.class;
	} 
	
	@Override
	public String toString() {
		return mTextParams.toString();
	}
}
