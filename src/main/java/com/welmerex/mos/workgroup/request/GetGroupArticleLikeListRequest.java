/*
 * Builds the POST parameters for "mapps.wg.article.likelist", which pages through the users who
 * liked one article, and names GetGroupArticleLikeListResponse as the parse target. The article
 * id, ts and limit are set once in the constructor.
 */
package com.welmerex.mos.workgroup.request;

import android.text.TextUtils;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.workgroup.response.GetGroupArticleLikeListResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取动态点赞用户列表
 */
public class GetGroupArticleLikeListRequest implements FhContactRequest<GetGroupArticleLikeListResponse>{
    private Map<String, String> mTextParams;

    public GetGroupArticleLikeListRequest(String id, int limit, long ts) {
        this.mTextParams = new HashMap();
        mTextParams.put("format", "json");
        mTextParams.put("v", "1.0");
        mTextParams.put("appKey", "quanzi");
        // A null or empty id leaves the key out instead of sending a blank.
        if (!TextUtils.isEmpty(id))
            mTextParams.put("id", id);
        // ts and limit are sent unchecked: ts 0 sends "0", and limit -1 sends "-1".
        mTextParams.put("ts", ts+"");
        mTextParams.put("limit", limit+"");
        mTextParams.put("method", "mapps.wg.article.likelist");
        // A null or empty token is sent as "", and the value is not refreshed later.
        mTextParams.put("sessionId", TextUtils.isEmpty(GlobalSet.secrettoken)?"":GlobalSet.secrettoken);
    }

    /**
     * Adds or replaces one entry, including the id or paging values.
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
    public Class<GetGroupArticleLikeListResponse> getResponseClass() {
        return GetGroupArticleLikeListResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {

    }

    @Override
    public String toString() {
        return mTextParams.toString();
    }
}
