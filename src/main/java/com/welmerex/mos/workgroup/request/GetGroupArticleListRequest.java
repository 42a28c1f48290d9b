/*
 * Builds the POST parameters for "mapps.wg.article.list", one work group's article list, and names
 * GetGroupArticleListResponse as the parse target. The constructor normalises the group id, page
 * size, ts and reply count, and put can adjust them before getTextParams is read.
 */
package com.welmerex.mos.workgroup.request;

import android.text.TextUtils;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.workgroup.response.GetGroupArticleListResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取工作组动态列表
 */
public class GetGroupArticleListRequest implements FhContactRequest<GetGroupArticleListResponse>{
    private Map<String, String> mTextParams;

    public GetGroupArticleListRequest(String id, int limit, long ts, int replys) {
        this.mTextParams = new HashMap();
        mTextParams.put("format", "json");
        mTextParams.put("v", "1.0");
        mTextParams.put("appKey", "quanzi");
        // Without an id, the key is omitted rather than sent empty.
        if (!TextUtils.isEmpty(id))
            mTextParams.put("id", id);
        // A limit under 1 falls back to 5, so limit -3 sends "5".
        if (limit < 1)
            mTextParams.put("limit", "5");
        else
            mTextParams.put("limit", limit+"");
        // A ts of 0 or less is sent as "0", while ts 42 is sent as "42".
        if (ts > 0)
            mTextParams.put("ts", ts+"");
        else
            mTextParams.put("ts", "0");
        // A replys of 0 or less sends "3".
        mTextParams.put("replys", replys > 0 ?(replys + ""):"3");
        mTextParams.put("method", "mapps.wg.article.list");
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
        // Returns the map itself, not a copy.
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
    public Class<GetGroupArticleListResponse> getResponseClass() {
        return GetGroupArticleListResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {

    }

    @Override
    public String toString() {
        return mTextParams.toString();
    }
}
