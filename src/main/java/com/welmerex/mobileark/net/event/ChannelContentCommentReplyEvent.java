/*
 * Builds the query parameters for a GET call that posts a reply to a comment on a piece of channel
 * content. The call is sent to GlobalSet.MOSSSL_URL plus "/api". The constructor stores the
 * commenter id, content id, comment id and text. getHttpGetParam appends them after the fixed v,
 * format and method entries and a username of the form account@ecid. getUrl supplies the endpoint,
 * and both methods override GetHttpRequest.
 */
package com.welmerex.mobileark.net.event;

import com.welmerex.mobileark.exception.CusHttpException;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.PersonInfo;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChannelContentCommentReplyEvent extends GetHttpRequest{
    private String aUserId;
    private String commentId;
    private String contentId;
    private String comment;
    
    public ChannelContentCommentReplyEvent(String aUserId, String contentId, String commentId, String comment) {
        super(12360);
        this.aUserId = aUserId;//评论人id
        this.commentId = commentId;//评论编号
        this.contentId = contentId;//内容编号
        this.comment = comment;//评论内容
    }

    @Override
    public List<NameValuePair> getHttpGetParam() {
        try {
            params.add(new BasicNameValuePair("v", "1.0"));
            params.add(new BasicNameValuePair("format", "json"));
            params.add(new BasicNameValuePair("method", "mapps.content.comment.reply"));
            Global g = Global.getInstance();
            PersonInfo person = g.getPersonInfo();
            String username = person.getAccount();
            // The username is the account joined to the enterprise id with "@", so account user01
            // and ecid 1001 give user01@1001.
            params.add(new BasicNameValuePair("username", username + "@" + Global.getInstance().getSettinfo().getEcid()));
            params.add(new BasicNameValuePair("auserid", aUserId));
            params.add(new BasicNameValuePair("contentid", contentId));
            params.add(new BasicNameValuePair("commentid", commentId));
            params.add(new BasicNameValuePair("comment", comment));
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
