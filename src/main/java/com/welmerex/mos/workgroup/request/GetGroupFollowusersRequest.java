/*
 * Builds the POST parameters for "mapps.wg.group.followusers", the people followed in the work
 * group, with an optional keyword filter and offset paging. It names GetGroupFollowusersResponse
 * as the parse target.
 */
package com.welmerex.mos.workgroup.request;

import android.text.TextUtils;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.workgroup.response.GetGroupFollowusersResponse;
import com.welmerex.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取工作组关注人列表
 */
public class GetGroupFollowusersRequest implements FhContactRequest<GetGroupFollowusersResponse>{
    private Map<String, String> mTextParams;

    public GetGroupFollowusersRequest(String keywords, int limit, int offset) {
        this.mTextParams = new HashMap();
        mTextParams.put("format", "json");
        mTextParams.put("v", "1.0");
        mTextParams.put("appKey", "quanzi");
        // Paging is by position rather than by ts. Any negative offset becomes "0", and offset 0
        // already passes the test, so it sends "0" too.
        if (offset > -1)
            mTextParams.put("offset", offset+"");
        else
            mTextParams.put("offset", "0");
        // limit is sent unclamped, so limit 0 sends "0".
        mTextParams.put("limit", limit+"");
        // When StringUtil.areNotEmpty rejects keywords, an empty string is sent, so the key is
        // always present.
        mTextParams.put("keywords", StringUtil.areNotEmpty(keywords)?keywords:"");
        mTextParams.put("method", "mapps.wg.group.followusers");
        // A null or empty token becomes "".
        mTextParams.put("sessionId", TextUtils.isEmpty(GlobalSet.secrettoken)?"":GlobalSet.secrettoken);
    }

    /**
     * Replaces any existing entry under the same key.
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

    @Override
    public Long getTimestamp() {
        return null;
    }

    @Override
    public void setTimestamp(Long timestamp) {

    }

    @Override
    public Class<GetGroupFollowusersResponse> getResponseClass() {
        return GetGroupFollowusersResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {

    }

    @Override
    public String toString() {
        return mTextParams.toString();
    }
}
