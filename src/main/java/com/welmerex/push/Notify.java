/*
 * Serializable general push notice with a head line, a body and a type. PushBiz.showNotification
 * uses the type to choose the broadcast action and the fixed notification id, and it uses the two
 * texts as the notification text.
 */
package com.welmerex.push;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Notify model
 * 
 */
public class Notify implements Serializable {

    // 通知内容
    private String titleHead;
    // 正文
    private String title;

    private String pushid;
    
    /**
     * Defaults to NORMAL, so a parsed notice posts as a system notice unless a caller changes the
     * type, as doAlarm does with ALARM.
     */
    private NOTIFY_TYPE notifyType = NOTIFY_TYPE.NORMAL;

    public String getTitleHead() {
        return titleHead;
    }

    public void setTitleHead(String titleHead) {
        this.titleHead = titleHead;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPushid() {
        return pushid;
    }

    public void setPushid(String pushid) {
        this.pushid = pushid;
    }

    /**
     * Both "title" and "titlehead" must be present; if either is missing, the JSONException is
     * caught and null is returned. The type and pushid keep their defaults.
     */
    public static Notify parse(String string) {
        Notify notify = null;
        if (StringUtils.isNotEmpty(string)) {
            try {
                JSONObject json = new JSONObject(string);
                notify = new Notify();

                notify.setTitle(json.getString("title"));
                notify.setTitleHead(json.getString("titlehead"));

                return notify;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * PushBiz gives NORMAL, ALARM, NOTICE, CHANNEL and SUGGESTION their own actions; EVENT takes
     * the fallback branch.
     */
    public static enum NOTIFY_TYPE{
        NORMAL,EVENT,ALARM,NOTICE,CHANNEL,SUGGESTION;
    }
    
    public NOTIFY_TYPE getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(NOTIFY_TYPE notifyType) {
        this.notifyType = notifyType;
    }
    
}
