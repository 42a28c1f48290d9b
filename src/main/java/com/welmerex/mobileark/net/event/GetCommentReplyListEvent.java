/*
 * Builds GET parameters that fetch the replies under one comment, using method
 * mapps.content.commentreply.get at version 1.0. The comment id and timestamp given to the
 * constructor are appended after the v, format, method and account@ecid username entries. getUrl
 * returns GlobalSet.MOSSSL_URL + "/api".
 */
package com.welmerex.mobileark.net.event;

import com.welmerex.mobileark.exception.CusHttpException;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.PersonInfo;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetCommentReplyListEvent extends GetHttpRequest{
    private String commentId;
    private String timestamp;
    
    public GetCommentReplyListEvent(String commentId, String timestamp) {
        super(12359);
        this.commentId = commentId;
        this.timestamp = timestamp;
    }

    @Override
    public List<NameValuePair> getHttpGetParam() {
        try {

            params.add(new BasicNameValuePair("v", "1.0"));
            params.add(new BasicNameValuePair("format", "json"));
            params.add(new BasicNameValuePair("method", "mapps.content.commentreply.get"));
            Global g = Global.getInstance();
            PersonInfo person = g.getPersonInfo();
            String username = person.getAccount();
            // The username combines PersonInfo's account with the enterprise id from the settings.
            // A null person info throws here, and the catch below then returns the list without
            // username, timestamp or commentid.
            params.add(new BasicNameValuePair("username", username + "@" + Global.getInstance().getSettinfo().getEcid()));
            params.add(new BasicNameValuePair("timestamp", timestamp));
            params.add(new BasicNameValuePair("commentid", commentId));
           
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
