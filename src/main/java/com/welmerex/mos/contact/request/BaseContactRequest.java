/*
 * Holds the parameter map behind every contact request. The constructor fills in four fixed keys,
 * each subclass adds its own keys through put, and the transport reads the finished map through
 * getTextParams along with the response class to parse into.
 */
package com.welmerex.mos.contact.request;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.connect.FhContactResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Common part of the contact requests: format, API version, language ("0" Chinese and any other
 * language, "1" English) and method name, plus the parameters added with put.
 */
abstract class BaseContactRequest<T extends FhContactResponse> implements FhContactRequest<T> {
	/**
	 * Owned by the request and handed out as is by getTextParams, so changes made through that map
	 * change what is sent.
	 */
	private final Map<String, String> mTextParams = new HashMap<String, String>();
	private final Class<T> mResponseClass;

	BaseContactRequest(String method, String version, Class<T> responseClass) {
		mResponseClass = responseClass;
		mTextParams.put("format", "json");
		mTextParams.put("v", version);
		// Reads the locale from Global's context, so that context must be available whenever a
		// request is built. For example, a German locale gives "de" and is sent as "0".
		String language = Global.getInstance().getContext().getResources().getConfiguration().locale.getLanguage();
		mTextParams.put("language", "en".equalsIgnoreCase(language) ? "1" : "0");
		mTextParams.put("method", method);
	}

	/**
	 * A later put with the same key replaces the earlier value, and that includes the four keys
	 * set in the constructor.
	 */
	public void put(String key, String value) {
		mTextParams.put(key, value);
	}

	@Override
	public String getApiMethodName() {
		return "POST";
	}

	@Override
	public void check() throws ApiRuleException {
	}

	/**
	 * No timestamp is kept: setTimestamp drops its argument and this always returns null.
	 */
	@Override
	public Long getTimestamp() {
		return null;
	}

	@Override
	public void setTimestamp(Long timestamp) {
	}

	@Override
	public Map<String, String> getTextParams() {
		return mTextParams;
	}

	@Override
	public Class<T> getResponseClass() {
		return mResponseClass;
	}

	@Override
	public String toString() {
		return mTextParams.toString();
	}
}
