/*
 * A GET request that makes the current user follow or unfollow a channel on the content server.
 * Setters fill the channel code and the attention flag, and getHttpGetParam turns them with fixed
 * method parameters into the query string built by getGetHttpUrl.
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
 * Follows (attention "1") or unfollows ("0") a channel.
 */
public class ChannelAttentionEvent extends GetHttpRequest {
    private String attention;
    private String channelCode;

    public ChannelAttentionEvent() {
        // The command id is kept by BaseRequest for the caller; it is not sent among the query
        // parameters.
        super(12297);
    }

    public void setAttention(String attention) {
        this.attention = attention;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    /**
     * Appends to the inherited params list; getGetHttpUrl clears that list before calling this, so
     * each built url has one copy of each parameter.
     */
    @Override
    public List<NameValuePair> getHttpGetParam() {
        try {
            params.add(new BasicNameValuePair("v", "1.0"));
            params.add(new BasicNameValuePair("format", "json"));
            params.add(new BasicNameValuePair("method", "mapps.content.channel.attention"));
            PersonInfo person = Global.getInstance().getPersonInfo();
            // The user name is account and ecid joined by "@", for example account "lee" with ecid
            // "e1" gives "lee@e1".
            params.add(new BasicNameValuePair("username", person.getAccount() + "@" + Global.getInstance().getSettinfo().getEcid()));
            params.add(new BasicNameValuePair("channelcode", channelCode));
            params.add(new BasicNameValuePair("attention", attention));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Replaces the settings-based address of BaseRequest, so no CusHttpException for a missing
     * server ip comes from here.
     */
    @Override
    public String getUrl() throws CusHttpException {
        return GlobalSet.MOSSSL_URL + "/api";
    }
}
