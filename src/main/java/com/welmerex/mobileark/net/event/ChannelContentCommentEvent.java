/*
 * A GET request that adds the current user's comment to a content item on the content server.
 * Content id and comment text are fixed in the constructor; getHttpGetParam adds them after the
 * fixed method parameters, and getGetHttpUrl encodes all of them into the query string.
 */
package com.welmerex.mobileark.net.event;

import com.welmerex.mobileark.exception.CusHttpException;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.PersonInfo;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Posts a comment on a content item.
 */
public class ChannelContentCommentEvent extends GetHttpRequest {
    private String contentId;
    private String comment;

    public ChannelContentCommentEvent(String contentId, String comment) {
        super(12359);
        this.contentId = contentId;
        this.comment = comment;
    }

    @Override
    public List<NameValuePair> getHttpGetParam() {
        try {
            // The first three parameters are the same for each call; only the method name differs
            // from the channel follow request.
            params.add(new BasicNameValuePair("v", "1.0"));
            params.add(new BasicNameValuePair("format", "json"));
            params.add(new BasicNameValuePair("method", "mapps.content.comment.add"));
            PersonInfo person = Global.getInstance().getPersonInfo();
            // Sent as account@ecid; a missing person object throws here and is caught below.
            params.add(new BasicNameValuePair("username", person.getAccount() + "@" + Global.getInstance().getSettinfo().getEcid()));
            params.add(new BasicNameValuePair("contentid", contentId));
            params.add(new BasicNameValuePair("comment", comment));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * The url points at the content server's api path, not at the MA server from the settings.
     */
    @Override
    public String getUrl() throws CusHttpException {
        return GlobalSet.MOSSSL_URL + "/api";
    }
}
