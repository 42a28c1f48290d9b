/*
 * Parses IM push JSON into a serializable notice and derives the text to show for it. There are
 * two parsers that read different key sets. parse reads sendtype and msgtype, which drive the is*
 * checks, getDisplayTitleHead and getNoticeFrom. parsefhim fills only title, sendname and
 * groupname, so every is* check on its result returns false.
 */
package com.welmerex.push;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * ImNotify model
 * 
 */
public class ImNotify implements Serializable {

    /**
     * These are the sendtype values that isPersonal and isGroup compare against: 1 is a one-to-one
     * chat and 2 is a group chat.
     */
    private static final String PERSONAL_FLAG = "1";
    private static final String GROUP_FLAG = "2";

    // 发送类型 1 单聊 2群聊
    private String sendtype;
    // 单聊的发送者
    private String sendname;
    // 群聊的群组
    private String groupname;

    // 通知正文
    private String title;

    /**
     * Neither parser sets this field; it only changes through setPushid.
     */
    private String pushid;

    // 消息类型 0 图片 1 文件 2 语音 3 文本
    private String msgtype;

    public String getSendtype() {
        return sendtype;
    }

    public void setSendtype(String sendtype) {
        this.sendtype = sendtype;
    }

    public String getSendname() {
        return sendname;
    }

    public void setSendname(String sendname) {
        this.sendname = sendname;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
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

    public String getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

    /**
     * Text messages show the body as it is; the other kinds show the sender with a tag. For
     * example, msgtype "1" with sendname "A" gives "A:[文件]". A msgtype outside 0 to 3, or a null
     * one, gives the generic "您有新消息".
     */
    public String getDisplayTitleHead() {
        return isTxt() ? title : (isFile() ? sendname + ":[文件]"
                : (isVoice() ? sendname + ":[语音]" : (isImage() ? sendname
                        + ":[图片]" : "您有新消息")));
    }

    /**
     * 私聊时候返回发送人名字，群聊返回群名
     */
    public String getNoticeFrom() {
        // A sendtype other than "1" or "2", including null, gives null.
        return isPersonal() ? sendname : (isGroup() ? groupname : null);
    }

    /**
     * Returns null for empty input, for text that is not JSON, or when title, sendtype or msgtype
     * is missing, because getString throws JSONException in those cases. sendname and groupname
     * are optional and stay null when absent.
     */
    public static ImNotify parse(String string) {
        ImNotify imNotify = null;
        if (StringUtils.isNotEmpty(string)) {
            try {
                JSONObject json = new JSONObject(string);
                imNotify = new ImNotify();

                imNotify.setTitle(json.getString("title"));
                if (json.has("sendname"))
                    imNotify.setSendname(json.getString("sendname"));
                if (json.has("groupname"))
                    imNotify.setGroupname(json.getString("groupname"));
                imNotify.setSendtype(json.getString("sendtype"));
                imNotify.setMsgtype(json.getString("msgtype"));

                return imNotify;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 是否是单聊
     */
    public boolean isPersonal() {
        // A null or empty sendtype gives false; only the exact string "1" counts as a one-to-one
        // chat.
        return StringUtils.isNotEmpty(sendtype) && PERSONAL_FLAG.equals(sendtype);
    }

    /**
     * 是否是群聊
     */
    public boolean isGroup() {
        return StringUtils.isNotEmpty(sendtype) && GROUP_FLAG.equals(sendtype);
    }

    public boolean isTxt() {
        // These checks use the msgtype codes from the field comment: 3 is text, 2 is voice, 1 is
        // file and 0 is image.
        return StringUtils.isNotEmpty(msgtype) && "3".equals(msgtype);
    }

    public boolean isVoice() {
        return StringUtils.isNotEmpty(msgtype) && "2".equals(msgtype);
    }

    public boolean isFile() {
        return StringUtils.isNotEmpty(msgtype) && "1".equals(msgtype);
    }

    public boolean isImage() {
        return StringUtils.isNotEmpty(msgtype) && "0".equals(msgtype);
    }
    
    /**
     * Maps different keys than parse: "titlehead" goes to title, "title" goes to sendname, and
     * "groupid" goes to groupname. Only titlehead is required. sendtype and msgtype stay null.
     */
    public static ImNotify parsefhim(String string) {
        ImNotify imNotify = null;
        if (StringUtils.isNotEmpty(string)) {
            try {
                JSONObject json = new JSONObject(string);
                imNotify = new ImNotify();

                imNotify.setTitle(json.getString("titlehead"));
                if (json.has("title"))
                    imNotify.setSendname(json.getString("title"));
                if (json.has("groupid"))
                    imNotify.setGroupname(json.getString("groupid"));

                return imNotify;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
