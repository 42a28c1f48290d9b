/*
 * Builds GET parameters that ask the server for a channel's automatic reply to a keyword, using
 * API version 1.1. getHttpGetParam adds the fixed v, format and method entries and the
 * account@ecid username. It then adds the channel code and keyword given to the constructor, while
 * getUrl points at GlobalSet.MOSSSL_URL + "/api".
 */
package com.welmerex.mobileark.net.event;

import com.welmerex.mobileark.exception.CusHttpException;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.PersonInfo;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChannelReplyEvent extends GetHttpRequest {

    private String channelcode;
    private String keyname;
    
    public ChannelReplyEvent(String channelcode, String keyname){
        super(12357);
        this.channelcode = channelcode;
        this.keyname = keyname;
    }

    @Override
    public List<NameValuePair> getHttpGetParam() {
        try {
            params.add(new BasicNameValuePair("v", "1.1"));
            params.add(new BasicNameValuePair("format", "json"));
            params.add(new BasicNameValuePair("method", "mapps.content.channel.autoreply"));
            Global g = Global.getInstance();
            PersonInfo person = g.getPersonInfo();
            String username = person.getAccount();
            params.add(new BasicNameValuePair("username", username + "@" + Global.getInstance().getSettinfo().getEcid()));
            params.add(new BasicNameValuePair("channelcode", channelcode));
            params.add(new BasicNameValuePair("keyname", keyname));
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
