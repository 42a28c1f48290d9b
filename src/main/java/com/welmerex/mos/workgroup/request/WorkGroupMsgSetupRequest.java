/*
 * Builds the POST parameters for the mapps.wg.msg.setup call, which sets two notification
 * switches, reply and notice. The constructor normalises both to "1" or "0" before storing them,
 * so these keys carry no other value unless put overrides them afterwards.
 */
package com.welmerex.mos.workgroup.request;

import android.text.TextUtils;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.workgroup.response.WorkGroupMsgSetupResponse;
import com.welmerex.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class WorkGroupMsgSetupRequest implements FhContactRequest<WorkGroupMsgSetupResponse> {
	private Map<String, String> mTextParams;
	
	/**
	 * 
	 * @param reply 回复提醒开关 1为开,0为关	String	是	0/1
	 * @param notice 动态提醒开关1为开,0为关	String	是	0/1
	 */
	public WorkGroupMsgSetupRequest(String reply, String notice) 
	{
		mTextParams = new HashMap<String, String>();
		mTextParams.put("format", "json");
		mTextParams.put("v", "1.0");
		mTextParams.put("appKey", "quanzi");
		// A missing value defaults to on. A value that StringUtil.areNotEmpty treats as empty, or
		// any casing of "1", gives "1", and everything else gives "0". For example, "0" gives "0",
		// "true" gives "0" and null gives "1".
		reply = !StringUtil.areNotEmpty(reply) || "1".equalsIgnoreCase(reply) ? "1" : "0";
		notice = !StringUtil.areNotEmpty(notice) || "1".equalsIgnoreCase(notice) ? "1" : "0";
		mTextParams.put("reply", reply);
		mTextParams.put("notice", notice);
		mTextParams.put("method", "mapps.wg.msg.setup");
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
	public Class<WorkGroupMsgSetupResponse> getResponseClass()
	{
		return WorkGroupMsgSetupResponse.class;
	}

	public String toString()
	{
		return mTextParams.toString();
	}
}
