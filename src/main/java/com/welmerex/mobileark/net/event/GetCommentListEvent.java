/*
 * Builds GET parameters that fetch the comments on one content item, sent to GlobalSet.MOSSSL_URL
 * + "/api" with method mapps.content.comment.get. The constructor keeps the content id and
 * timestamp. getHttpGetParam appends them after the shared v, format, method and username entries.
 */
package com.welmerex.mobileark.net.event;

import com.welmerex.mobileark.exception.CusHttpException;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.PersonInfo;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetCommentListEvent extends GetHttpRequest{
    private String contentId;
    private String timestamp;
    
    public GetCommentListEvent(String comtentId, String timestamp) {
        super(12358);
        this.contentId = comtentId;//内容编号
        this.timestamp = timestamp;//时间戳
    }

    @Override
    public List<NameValuePair> getHttpGetParam() {
        try {
            params.add(new BasicNameValuePair("v", "1.1"));
            params.add(new BasicNameValuePair("format", "json"));
            params.add(new BasicNameValuePair("method", "mapps.content.comment.get"));
            Global g = Global.getInstance();
            PersonInfo person = g.getPersonInfo();
            String username = person.getAccount();
            params.add(new BasicNameValuePair("username", username + "@" + Global.getInstance().getSettinfo().getEcid()));
            // timestamp and contentid are passed through as given, and a null value is still added
            // as a pair rather than skipped, unlike the optional fields in GetContentEvent.
            params.add(new BasicNameValuePair("timestamp", timestamp));
            params.add(new BasicNameValuePair("contentid", contentId));
           
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public String getUrl() throws CusHttpException {
        return GlobalSet.MOSSSL_URL + "/api";
    }

}
