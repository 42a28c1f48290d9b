/*
 * Builds a JSON-bodied request that checks a reminder event, tagged with the header cmd
 * CHECKEVENTINFO. The constructor resolves the app id and version once, preferring the app record
 * AppManager holds for the event's appid and apptype. The header and body methods then extend the
 * headList and json that BaseRequest prepares.
 */
package com.welmerex.mobileark.net.event;

import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.obj.RemindEventInfo;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class CheckEventInfoEvent extends BaseRequest{
    private String appid;
    private String eventid;
    /** 提醒应用的版本*/
    private String appversion;
    public CheckEventInfoEvent(RemindEventInfo info){
        super(12304);
        AppDataInfo app = AppManager.getInstance().getApp(info.appid, info.apptype);
        // When AppManager has no such app, an AppDataInfo is filled from the event itself, so
        // appversion is then info.appversion rather than the version held locally.
        if(app == null){
            app = new AppDataInfo();
            app.appid_ = info.appid;
            app.version_ = info.appversion;
        }
        appid = app.appid_;
        eventid = info.eventid;
        appversion = app.version_;
    }
    public ArrayList<Header> getHttpReqHead() {
        super.getHttpReqHead();
        headList.add(new BasicHeader("cmd", "CHECKEVENTINFO"));
        return headList;
    }
    public String getHttpReqBody(){
        super.getHttpReqBody();
        StringBuffer req=new StringBuffer();
        try {
            json.put("version", "3.0");
            json.put("eventid", eventid);
            json.put("appid", appid);
            json.put("appversion", appversion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        req.append(json.toString());
        return req.toString();
    }
}
