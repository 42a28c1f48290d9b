/*
 * Builds the POST parameters for "mapps.wg.article.morereply", which fetches further replies to
 * one article, and names GetGroupArticleMoreReplyResponse as the parse target. The constructor
 * stores the id, ts and limit as text.
 */
package com.welmerex.mos.workgroup.request;

import android.text.TextUtils;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.workgroup.response.GetGroupArticleMoreReplyResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取动态的更多回复
 */
public class GetGroupArticleMoreReplyRequest implements FhContactRequest<GetGroupArticleMoreReplyResponse>{
    private Map<String, String> mTextParams;

    public GetGroupArticleMoreReplyRequest(String id, int limit, long ts) {
        this.mTextParams = new HashMap();
        mTextParams.put("format", "json");
        mTextParams.put("v", "1.0");
        mTextParams.put("appKey", "quanzi");
        // A null or empty id is skipped, so the request carries no id key.
        if (!TextUtils.isEmpty(id))
            mTextParams.put("id", id);
        // Neither ts nor limit is clamped, and each is sent as its decimal text: limit 0 sends
        // "0".
        mTextParams.put("ts", ts+"");
        mTextParams.put("limit", limit+"");
        mTextParams.put("method", "mapps.wg.article.morereply");
        // The token is copied in at construction, and a null or empty token sends "".
        mTextParams.put("sessionId", TextUtils.isEmpty(GlobalSet.secrettoken)?"":GlobalSet.secrettoken);
    }

    /**
     * Later put calls replace any value under the same key.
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
    public Class<GetGroupArticleMoreReplyResponse> getResponseClass() {
        return GetGroupArticleMoreReplyResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {

    }

    @Override
    public String toString() {
        return mTextParams.toString();
    }
}
