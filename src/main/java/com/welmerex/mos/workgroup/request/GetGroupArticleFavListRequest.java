/*
 * Builds the POST parameters for "mapps.wg.article.fav", which lists the articles the current user
 * has favourited, and names GetGroupArticleFavListResponse as the parse target. Paging uses ts and
 * limit, both fixed in the constructor.
 */
package com.welmerex.mos.workgroup.request;

import android.text.TextUtils;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.workgroup.response.GetGroupArticleFavListResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取用户收藏的动态
 */
public class GetGroupArticleFavListRequest implements FhContactRequest<GetGroupArticleFavListResponse>{
    private Map<String, String> mTextParams;

    public GetGroupArticleFavListRequest(int limit, long ts) {
        this.mTextParams = new HashMap();
        mTextParams.put("format", "json");
        mTextParams.put("v", "1.0");
        mTextParams.put("appKey", "quanzi");
        // Unlike the hot and list requests, ts and limit get no defaults: ts -1 is sent as "-1"
        // and limit 0 as "0".
        mTextParams.put("ts", ts+"");
        mTextParams.put("limit", limit+"");
        mTextParams.put("method", "mapps.wg.article.fav");
        // Captured at construction, so a null or empty token is sent as "".
        mTextParams.put("sessionId", TextUtils.isEmpty(GlobalSet.secrettoken)?"":GlobalSet.secrettoken);
    }

    public void put(String key, String value) {
        // Replaces the value if the key already exists, so it can override ts or limit.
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
    public Class<GetGroupArticleFavListResponse> getResponseClass() {
        return GetGroupArticleFavListResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {

    }

    @Override
    public String toString() {
        return mTextParams.toString();
    }
}
