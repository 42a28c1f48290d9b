/*
 * Builds the GET parameters for fetching the channel list with API version 3.2. It needs no caller
 * input, since the only variable entry is the account@ecid username read from Global.
 */
package com.welmerex.mobileark.net.event;

import com.welmerex.mobileark.exception.CusHttpException;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.PersonInfo;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetChannelListEvent extends GetHttpRequest {

    public GetChannelListEvent(){
        super(12294);
    }

    @Override
    public List<NameValuePair> getHttpGetParam() {
        try {
            params.add(new BasicNameValuePair("v", "3.2"));
            params.add(new BasicNameValuePair("format", "json"));
            params.add(new BasicNameValuePair("method", "mapps.content.channel.get"));
            Global g = Global.getInstance();
            PersonInfo person = g.getPersonInfo();
            String username = person.getAccount();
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
