/*
 * Builds the POST parameters for "mapps.wg.person.more", which reads the current user's work group
 * settings, and names GetPersonMoreResponse as the parse target. It takes no arguments: besides
 * the fixed format, version, app key and method, only the session token varies.
 */
package com.welmerex.mos.workgroup.request;

import android.text.TextUtils;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.workgroup.response.GetPersonMoreResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取工作组个人配置
 */
public class GetPersonMoreRequest implements FhContactRequest<GetPersonMoreResponse>{
    private Map<String, String> mTextParams;

    public GetPersonMoreRequest() {
        this.mTextParams = new HashMap();
        mTextParams.put("format", "json");
        mTextParams.put("v", "1.0");
        mTextParams.put("appKey", "quanzi");
        mTextParams.put("method", "mapps.wg.person.more");
        // Taken from GlobalSet.secrettoken at construction, with a null or empty token sent as "".
        mTextParams.put("sessionId", TextUtils.isEmpty(GlobalSet.secrettoken)?"":GlobalSet.secrettoken);
    }

    /**
     * This is the only way to add request-specific fields, since the constructor takes none.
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
    public Class<GetPersonMoreResponse> getResponseClass() {
        return GetPersonMoreResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {

    }

    @Override
    public String toString() {
        // Shows the map in HashMap iteration order.
        return mTextParams.toString();
    }
}
