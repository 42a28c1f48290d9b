/*
 * Builds the POST parameters for "mapps.wg.mix.search", a keyword search across articles and work
 * groups, and names GetWorkGroupMixSearchResponse as the parse target. It carries two timestamps,
 * g_ts and a_ts, and clamps each one on its own.
 */
package com.welmerex.mos.workgroup.request;

import android.text.TextUtils;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.workgroup.response.GetWorkGroupMixSearchResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 全文检索动态和工作组
 */
public class GetWorkGroupMixSearchRequest implements FhContactRequest<GetWorkGroupMixSearchResponse>{
    private Map<String, String> mTextParams;

    public GetWorkGroupMixSearchRequest(String keywords, String type, int limit, long g_ts, long a_ts) {
        this.mTextParams = new HashMap();
        mTextParams.put("format", "json");
        mTextParams.put("v", "1.0");
        mTextParams.put("appKey", "quanzi");
        // Any negative g_ts is sent as "0", and g_ts 0 passes the test and is sent as "0" as well.
        if (g_ts > -1)
            mTextParams.put("g_ts", g_ts+"");
        else
            mTextParams.put("g_ts", "0");
        // a_ts follows the same rule, so a_ts -1 sends "0".
        if (a_ts > -1)
            mTextParams.put("a_ts", a_ts+"");
        else
            mTextParams.put("a_ts", "0");
        // Concatenation turns a null type into the text "null".
        mTextParams.put("type", type + "");
        // limit is not clamped.
        mTextParams.put("limit", limit+"");
        // keywords is stored as given, so a null keywords leaves a null value in the map.
        mTextParams.put("keywords", keywords);
        mTextParams.put("method", "mapps.wg.mix.search");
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
    public Long getTimestamp() {
        return null;
    }

    @Override
    public void setTimestamp(Long timestamp) {

    }

    @Override
    public Class<GetWorkGroupMixSearchResponse> getResponseClass() {
        return GetWorkGroupMixSearchResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {

    }

    @Override
    public String toString() {
        return mTextParams.toString();
    }
}
