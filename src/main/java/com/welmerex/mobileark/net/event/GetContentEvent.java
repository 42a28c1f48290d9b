/*
 * Builds GET parameters for fetching channel content with method mapps.content.get at version 3.2.
 * Callers set the optional channel code, type, limit and timestamp through the setters before
 * getHttpGetParam runs, because that method reads the fields at call time. When no timestamp was
 * set, the value returned by ChannelDB.queryStampTime is sent instead, so an instance with only
 * defaults still sends a timestamp.
 */
package com.welmerex.mobileark.net.event;

import com.welmerex.im.channel.db.ChannelDB;
import com.welmerex.mobileark.exception.CusHttpException;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.PersonInfo;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetContentEvent extends GetHttpRequest {

    private String channelCode;
    private String type;
    private String limit;
    private String timestamp;
    
    public GetContentEvent(){
        super(12295);
    }

    @Override
    public List<NameValuePair> getHttpGetParam() {
        ChannelDB db = ChannelDB.getInstance();
        try {
            params.add(new BasicNameValuePair("v", "3.2"));
            params.add(new BasicNameValuePair("format", "json"));
            params.add(new BasicNameValuePair("method", "mapps.content.get"));
            Global g = Global.getInstance();
            PersonInfo person = g.getPersonInfo();
            String username = person.getAccount();
            params.add(new BasicNameValuePair("username", username + "@" + Global.getInstance().getSettinfo().getEcid()));
            // An explicit timestamp, even an empty string, wins over the stored one, and only null
            // falls back to db.queryStampTime().
            if(this.timestamp == null){
                params.add(new BasicNameValuePair("timestamp", db.queryStampTime()));
            }else{
                params.add(new BasicNameValuePair("timestamp", this.timestamp));
            }
            // channelCode, type and limit are each sent only when set to a non-null value, so the
            // server receives exactly the filters the caller chose. limit is a string such as
            // "20", not a number.
            if(this.getChannelCode() != null){
                params.add(new BasicNameValuePair("channelCode", this.getChannelCode()));
            }
            if(this.getType() != null){
                params.add(new BasicNameValuePair("type", this.getType()));
            }
            if(this.getLimit() != null){
                params.add(new BasicNameValuePair("limit", this.getLimit()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public String getUrl() throws CusHttpException {
        return GlobalSet.MOSSSL_URL + "/api";
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Setting null here makes the next getHttpGetParam fall back to ChannelDB's stored stamp
     * again.
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

}
