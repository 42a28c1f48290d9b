/*
 * Serializable holder of a push message type, push id and content. PushBiz.showNotification
 * attaches it as the "data" extra of its broadcast intent.
 */
package com.welmerex.push;

import java.io.Serializable;

/**
 * 
 * ExmobiPush model
 * 
 */
public class ExmobiPush implements Serializable {

    private static final long serialVersionUID = 3500766474616274174L;


    public String pushId;
    // msg 内容
    public String msgcontent;

    public ExmobiPush(String pushmsgtype, String pushId, String msgcontent) {
        super();
        this.pushmsgtype = pushmsgtype;
        this.pushId = pushId;
        this.msgcontent = msgcontent;

    }

    public String pushmsgtype;

}
