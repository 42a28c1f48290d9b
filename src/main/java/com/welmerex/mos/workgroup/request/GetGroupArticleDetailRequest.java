/*
 * Builds the POST parameters for the "mapps.wg.article.detail" call, which fetches one work group
 * article, and ties it to GetGroupArticleDetaillResponse for parsing. The constructor fills every
 * value, and put may add or replace entries before sending.
 */
package com.welmerex.mos.workgroup.request;

import android.text.TextUtils;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.workgroup.response.GetGroupArticleDetaillResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取工作组动态详情
 */
public class GetGroupArticleDetailRequest implements FhContactRequest<GetGroupArticleDetaillResponse>{
    private Map<String, String> mTextParams;

    public GetGroupArticleDetailRequest(String id, int replys) {
        this.mTextParams = new HashMap();
        mTextParams.put("format", "json");
        mTextParams.put("v", "1.0");
        mTextParams.put("appKey", "quanzi");
        // A null or empty id omits the key rather than sending a blank value.
        if (!TextUtils.isEmpty(id))
            mTextParams.put("id", id);
        // A replys of 0 or less falls back to 3: replys 0 sends "3", and replys 10 sends "10".
        mTextParams.put("replys", replys > 0 ?(replys + ""):"3");
        mTextParams.put("method", "mapps.wg.article.detail");
        // The token is read once here, and a null or empty token is sent as "".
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
        // Returns the live map, so later put calls show up in it.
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
    public Class<GetGroupArticleDetaillResponse> getResponseClass() {
        return GetGroupArticleDetaillResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {

    }

    @Override
    public String toString() {
        return mTextParams.toString();
    }
}
