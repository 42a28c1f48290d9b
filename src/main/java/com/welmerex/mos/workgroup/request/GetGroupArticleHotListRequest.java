/*
 * Builds the POST parameters for "mapps.wg.article.hotlist", the hottest article list, and names
 * GetGroupArticleHotListResponse as the parse target. The constructor clamps each paging argument
 * to a usable default before storing it as text.
 */
package com.welmerex.mos.workgroup.request;

import android.text.TextUtils;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.workgroup.response.GetGroupArticleHotListResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取最热动态列表
 */
public class GetGroupArticleHotListRequest implements FhContactRequest<GetGroupArticleHotListResponse>{
    private Map<String, String> mTextParams;

    public GetGroupArticleHotListRequest(int limit, long ts, int replys) {
        this.mTextParams = new HashMap();
        mTextParams.put("format", "json");
        mTextParams.put("v", "1.0");
        mTextParams.put("appKey", "quanzi");
        // A limit below 1 becomes 5: limit 0 sends "5", and limit 20 sends "20".
        if (limit < 1)
            mTextParams.put("limit", "5");
        else
            mTextParams.put("limit", limit+"");
        // A ts of 0 or less is sent as "0", and a positive ts is passed through as decimal text.
        if (ts > 0)
            mTextParams.put("ts", ts+"");
        else
            mTextParams.put("ts", "0");
        // Replies per article default to 3 when replys is 0 or negative.
        mTextParams.put("replys", replys > 0 ?(replys + ""):"3");
        mTextParams.put("method", "mapps.wg.article.hotlist");
        // Read once, with a null or empty token becoming "".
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
    public Class<GetGroupArticleHotListResponse> getResponseClass() {
        return GetGroupArticleHotListResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {

    }

    @Override
    public String toString() {
        // Prints the parameter map in HashMap order, which need not match insertion order.
        return mTextParams.toString();
    }
}
