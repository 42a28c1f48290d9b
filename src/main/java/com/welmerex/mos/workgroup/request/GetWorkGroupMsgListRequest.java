/*
 * Builds the POST parameters for "mapps.wg.msg.list", a work group message list whose kind is
 * chosen by type, and names GetWorkGroupMsgListResponse as the parse target. The constructor
 * stores type, limit and ts once.
 */
package com.welmerex.mos.workgroup.request;

import android.text.TextUtils;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.workgroup.response.GetWorkGroupMsgListResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取工作组相关消息列表
 */
public class GetWorkGroupMsgListRequest implements FhContactRequest<GetWorkGroupMsgListResponse>{
    private Map<String, String> mTextParams;

    public GetWorkGroupMsgListRequest(String type, int limit, long ts) {
        this.mTextParams = new HashMap();
        mTextParams.put("format", "json");
        mTextParams.put("v", "1.0");
        mTextParams.put("appKey", "quanzi");
        // type goes in as given, so a null type stays null in the map.
        mTextParams.put("type", type);
        // Neither limit nor ts is clamped: limit 0 sends "0", and ts -1 sends "-1".
        mTextParams.put("limit", limit+"");
        mTextParams.put("ts", ts+"");
        mTextParams.put("method", "mapps.wg.msg.list");
        // The token is captured now, and a null or empty token becomes "".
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
        // Returns the live map rather than a copy.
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
    public Class<GetWorkGroupMsgListResponse> getResponseClass() {
        return GetWorkGroupMsgListResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {

    }

    @Override
    public String toString() {
        return mTextParams.toString();
    }
}
