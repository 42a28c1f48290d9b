/*
 * Builds the POST parameters for "mapps.wg.group.detail", a single work group's details along with
 * an articles count, and names GetGroupDetailResponse as the parse target. The constructor fixes
 * every value.
 */
package com.welmerex.mos.workgroup.request;

import android.text.TextUtils;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.workgroup.response.GetGroupDetailResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取工作组详情
 */
public class GetGroupDetailRequest implements FhContactRequest<GetGroupDetailResponse>{
    private Map<String, String> mTextParams;

    public GetGroupDetailRequest(String id, int articles) {
        this.mTextParams = new HashMap();
        mTextParams.put("format", "json");
        mTextParams.put("v", "1.0");
        mTextParams.put("appKey", "quanzi");
        // An articles count of 0 or less is sent as "0", while articles 5 sends "5".
        mTextParams.put("articles", articles > 0 ?(articles + ""):"0");
        // Unlike the article requests, id is put even when null or empty, so the key is always
        // present.
        mTextParams.put("id", id);
        mTextParams.put("method", "mapps.wg.group.detail");
        // Read once from GlobalSet, with a null or empty token sending "".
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
        // The returned map is the live field, so put calls made after this are visible to the
        // caller.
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
    public Class<GetGroupDetailResponse> getResponseClass() {
        return GetGroupDetailResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {

    }

    @Override
    public String toString() {
        return mTextParams.toString();
    }
}
