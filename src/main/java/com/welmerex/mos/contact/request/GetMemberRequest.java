/*
 * Builds the parameter map for the mapps.contact.member.get call at version 4.2, with the locale
 * language code and the GlobalConfig session id fixed in the constructor. getTextParams hands out
 * that same map rather than a copy, so entries added through put after construction are included.
 */
package com.welmerex.mos.contact.request;

import android.text.TextUtils;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.response.GetMemberResponse;

import java.util.HashMap;
import java.util.Map;

public class GetMemberRequest implements FhContactRequest<GetMemberResponse> {
	private Map<String, String> mTextParams = new HashMap<String, String>();

	public GetMemberRequest() {
		mTextParams.put("format", "json");
		mTextParams.put("v", "4.2");
		String language = Global.getInstance().getContext()
				.getResources().getConfiguration().locale.getLanguage();
		// Only "zh" and "en" are told apart: "en" yields "1", while "zh" and every other language,
		// such as "de", yield "0".
		if ("zh".equalsIgnoreCase(language)) {
			mTextParams.put("language", "0");
		} else if ("en".equalsIgnoreCase(language)) {
			mTextParams.put("language", "1");
		} else {
			mTextParams.put("language", "0");
		}
		mTextParams.put("method", "mapps.contact.member.get");
		mTextParams.put("sessionId", TextUtils.isEmpty(GlobalConfig.mSessionId)? "":GlobalConfig.mSessionId);
	}
	
	public void put(String key, String value) {
		mTextParams.put(key, value);
	}
	
	@Override
	public String getApiMethodName() {
		return "POST";
	}

	@Override
	public String toString() {
		return mTextParams.toString();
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
	public Class<GetMemberResponse> getResponseClass() {
		return GetMemberResponse.class;
	}

	/**
	 * No parameter rules are enforced, so ApiRuleException is never thrown from here.
	 */
	@Override
	public void check() throws ApiRuleException {
		
	}
}
