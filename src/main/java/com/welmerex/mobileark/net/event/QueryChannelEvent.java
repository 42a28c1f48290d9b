/*
 * Builds GET parameters that query a single channel through method mapps.content.channel.query at
 * version 3.2. The channel from the constructor is appended ahead of the account@ecid username.
 * getUrl returns GlobalSet.MOSSSL_URL + "/api".
 */
package com.welmerex.mobileark.net.event;

import com.welmerex.mobileark.exception.CusHttpException;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.PersonInfo;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QueryChannelEvent extends GetHttpRequest {

    private String channel;
    
    public QueryChannelEvent(String channel){
        super(12296);
        this.channel = channel;
    }

    @Override
    public List<NameValuePair> getHttpGetParam() {
        try {
            params.add(new BasicNameValuePair("v", "3.2"));
            params.add(new BasicNameValuePair("format", "json"));
            params.add(new BasicNameValuePair("method", "mapps.content.channel.query"));
            Global g = Global.getInstance();
            PersonInfo person = g.getPersonInfo();
            // getAccount is evaluated before the channel entry is added, so a missing person info
            // drops both channel and username, leaving only v, format and method.
            String username = person.getAccount();
            params.add(new BasicNameValuePair("channel", this.channel));
            params.add(new BasicNameValuePair("username", username + "@" + Global.getInstance().getSettinfo().getEcid()));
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
