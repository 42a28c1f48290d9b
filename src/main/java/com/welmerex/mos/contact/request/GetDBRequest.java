/*
 * Builds the parameter map for the mapps.contact.getdb call. The constructor fills in format,
 * version 3.0, method and a language code taken from the device locale. Callers then read the map
 * through getTextParams, together with the POST verb and GetDBResponse as the type to parse into.
 * Unlike the group and member requests, no session id is added here.
 */
package com.welmerex.mos.contact.request;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.contact.response.GetDBResponse;

import java.util.HashMap;
import java.util.Map;

public class GetDBRequest implements FhContactRequest<GetDBResponse> {
	
	private Map<String,String> mTextParams = new HashMap<String, String>();
	
	public GetDBRequest(){
		mTextParams.put("format", "json");
		mTextParams.put("v", "3.0");
		String language = Global.getInstance().getContext().getResources().getConfiguration().locale.getLanguage();
		// Language "zh" maps to "0" and "en" maps to "1"; any other language, for example "fr",
		// also maps to "0".
		if ("zh".equalsIgnoreCase(language)) {
			mTextParams.put("language", "0");
		} else if ("en".equalsIgnoreCase(language)) {
			mTextParams.put("language", "1");
		} else {
			mTextParams.put("language", "0");
		}
		mTextParams.put("method", "mapps.contact.getdb");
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
	public Class<GetDBResponse> getResponseClass() {
		return GetDBResponse.class;
	}

	@Override
	public void check() throws ApiRuleException {
		
	}
}
