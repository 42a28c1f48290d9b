/*
 * Builds the POST parameters for "mapps.wg.article.userlist", a user's article list whose kind is
 * selected by the type argument, and names GetGroupArticleUserListResponse as the parse target.
 * The constructor normalises the paging values much like the group list request, except that
 * replies default to 0.
 */
package com.welmerex.mos.workgroup.request;

import android.text.TextUtils;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.workgroup.response.GetGroupArticleUserListResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取用户发布的动态列表或者转发的动态列表
 */
public class GetGroupArticleUserListRequest implements FhContactRequest<GetGroupArticleUserListResponse>{
    private Map<String, String> mTextParams;

    public GetGroupArticleUserListRequest(String type, String userId, int limit, long ts, int replys) {
        this.mTextParams = new HashMap();
        mTextParams.put("format", "json");
        mTextParams.put("v", "1.0");
        mTextParams.put("appKey", "quanzi");
        // type is stored as given, with no null check.
        mTextParams.put("type", type);
        // A null or empty userId omits the key.
        if (!TextUtils.isEmpty(userId))
            mTextParams.put("userId", userId);
        // A limit below 1 is sent as "5".
        if (limit < 1)
            mTextParams.put("limit", "5");
        else
            mTextParams.put("limit", limit+"");
        // A ts of 0 or below is sent as "0".
        if (ts > 0)
            mTextParams.put("ts", ts+"");
        else
            mTextParams.put("ts", "0");
        // Unlike the other article lists, this defaults to "0": replys -2 sends "0", and replys 4
        // sends "4".
        mTextParams.put("replys", replys > 0 ?(replys + ""):"0");
        mTextParams.put("method", "mapps.wg.article.userlist");
        // A null or empty token becomes "".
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
    public Class<GetGroupArticleUserListResponse> getResponseClass() {
        return GetGroupArticleUserListResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {

    }

    @Override
    public String toString() {
        return mTextParams.toString();
    }
}
