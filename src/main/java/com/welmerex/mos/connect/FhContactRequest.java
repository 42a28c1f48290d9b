package com.welmerex.mos.connect;

import java.util.Map;

/**
 * One MOS API call. The API name travels in the text parameters (key "method");
 * getApiMethodName gives the HTTP verb.
 */
public interface FhContactRequest<T extends FhContactResponse> {

	public String getApiMethodName();

	public Map<String, String> getTextParams();

	public Long getTimestamp();

	public void setTimestamp(Long timestamp);

	public Class<T> getResponseClass();

	public void check() throws ApiRuleException;
}
