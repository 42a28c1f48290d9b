/*
 * Serializable record of one chat message, held as plain fields with getters and setters. Integer
 * code constants cover chat kind, body type, send state, media download state, playback and read
 * status. No setter checks its value against these codes. String fields start as "" rather than
 * null, and a new instance reads as a sent, read and played text message with nothing downloaded.
 */
package com.welmerex.im.iminfo;

import java.io.Serializable;

public class YuntxBaseMsg implements Serializable{

/**
 * Chat-kind codes; the instance itself records its kind in the boolean isGroup, and no code in
 * this class maps that flag to these values.
 */
public    static final int     PERSIONMSG                                 = 0;//!< 单聊消息
public	  static final int     GROUPMSG                                 =     1;//!< 群组消息

private boolean isGroup = false;
/**
 * Defaults of "" mean getters return an empty string, not null, until a setter stores null.
 */
private String messageid = "";
    
private String sessionid = "";
private String sessionname = "";
private String from = "";
private String sendername = "";
private String to = "";

    
/**
 * Stays 0 until setTimestamp is called.
 */
private long timestamp;

public	  static final int     MessageBodyType_Text = 1;//!< 文本消息
public    static final int     MessageBodyType_Image = 2;//!< 图片消息
public    static final int     MessageBodyType_File = 3;//!< 文件消息
public    static final int     MessageBodyType_Voice = 4;//!< 语音消息
public    static final int     MessageBodyType_Location = 5;//!< 位置消息
public    static final int     MessageBodyType_TipMessaged = 10;//!< 提示消息
public    static final int     MessageBodyType_Friendmessage = 11;//!< 好友消息
public    static final int     MessageBodyType_Noticemessage = 12;//!< 通知消息
public    static final int     MessageBodyType_Video = 13;//!< 视频消息

public	  static final int     MSGOTHER_NONE = 0;// 普通消息（其它消息）
public	  static final int     MSGOTHER_UNREAD = 1;// 未读其它消息

public    static final int     MSGOTHER_READ     = 2;// 已读其它消息

/**
 * Holds one of the MessageBodyType codes; 6 to 9 have no constant here, so a stored value in that
 * range matches none of them.
 */
private int messagebodytype = MessageBodyType_Text;
    
	public	static final int    ECMESSAGESTATE_SENDFAIL          =   -1;            // 发送消息失败
	public	static final int    ECMESSAGESTATE_SENDSUCCESS       =    0;            // 已发送消息到服务器，等待对方接收
	public	static final int    ECMESSAGESTATE_SENDINGORRECEIVE  =    1;            // 正在发送或接收 消息
	public	static final int    ECMESSAGESTATE_RECEIVESUCCESS    =    2;            // 接收对方发送消息
	public	static final int    ECMESSAGESTATE_FAILEDRESENDING   =    3;  
	
/**
 * Starts at ECMESSAGESTATE_SENDSUCCESS (0), so a new object counts as sent until another state is
 * set.
 */
private int messagestate = ECMESSAGESTATE_SENDSUCCESS;
    
private String text = "";
    
private String filename = "";
private String filelength = "";
private String localpath = "";
private String remotepath = "";
    
public	static final int     ECMediaUnDownload                      =       0;                       //!< 未下载
public	static final int     ECMediaDownloading                      =      1;                       //!< 正在下载
public	static final int     ECMediaDownloadSuccessed                =      2;                       //!< 下载成功
public	static final int     ECMediaDownloadFailure                =       -1; 

/**
 * Status for the main media; the thumbnail has its own status field below that uses the same
 * ECMedia codes, and the two change independently.
 */
private int mediadownloadstatus = ECMediaUnDownload;
//声音进度条
private float progress;
    
/**
 * Kept as a string rather than a number, like filelength above.
 */
private String duration = "";
    
public	static final int     UNPLAY     =     0;                       //!< 未播放
public	static final int     PLAYED     =     1;                       //!< 已播放
/**
 * Defaults to PLAYED, and isread below defaults to READED, so a message counts as played and read
 * until set to UNPLAY or UNREAD.
 */
private int isplay = PLAYED;         
public	static final int     UNREAD   =       0;                       //!< 未读
public	static final int     READED     =     1;                       //!< 已读
private int isread = READED;

/**
 * Starts as ECMediaUnDownload, the same default as the main media status.
 */
private int thumbnaildownloadstatus = ECMediaUnDownload;
    
private String thumbnaillocalpath = "";
    
private String  thumbnailremotepath = "";   

private String userdata = "";

//是否是其它消息,读,未读
private int otherIsRead = 0;

//文件消息已读，对应otherIsRead 
private int fileIsRead = 0;

//是否是服务器已读
private int isServerRead = READED;

public String getMessageid() {
	return messageid;
}

public void setMessageid(String messageid) {
	this.messageid = messageid;
}

public String getSessionid() {
	return sessionid;
}

public void setSessionid(String sessionid) {
	this.sessionid = sessionid;
}

public String getSessionname() {
	return sessionname;
}

public void setSessionname(String sessionname) {
	this.sessionname = sessionname;
}

public String getFrom() {
	return from;
}

public void setFrom(String from) {
	this.from = from;
}

public String getSendername() {
	return sendername;
}

public void setSendername(String sendername) {
	this.sendername = sendername;
}

public String getTo() {
	return to;
}

public void setTo(String to) {
	this.to = to;
}

public long getTimestamp() {
	return timestamp;
}

public void setTimestamp(long timestamp) {
	this.timestamp = timestamp;
}

public int getMessagebodytype() {
	return messagebodytype;
}

public void setMessagebodytype(int messagebodytype) {
	this.messagebodytype = messagebodytype;
}

public int getMessagestate() {
	return messagestate;
}

public void setMessagestate(int messagestate) {
	this.messagestate = messagestate;
}

public String getText() {
	return text;
}

public void setText(String text) {
	this.text = text;
}

public String getFilename() {
	return filename;
}

public void setFilename(String filename) {
	this.filename = filename;
}

public String getFilelength() {
	return filelength;
}

public void setFilelength(String filelength) {
	this.filelength = filelength;
}

public String getLocalpath() {
	return localpath;
}

public void setLocalpath(String localpath) {
	this.localpath = localpath;
}

public String getRemotepath() {
	return remotepath;
}

public void setRemotepath(String remotepath) {
	this.remotepath = remotepath;
}

public int getMediadownloadstatus() {
	return mediadownloadstatus;
}

public void setMediadownloadstatus(int mediadownloadstatus) {
	this.mediadownloadstatus = mediadownloadstatus;
}

public float getProgress() {
	return progress;
}

public void setProgress(float progress) {
	this.progress = progress;
}

public String getDuration() {
	return duration;
}

public void setDuration(String duration) {
	this.duration = duration;
}

public int getIsplay() {
	return isplay;
}

public void setIsplay(int isplay) {
	this.isplay = isplay;
}

public int getIsread() {
	return isread;
}

public void setIsread(int isread) {
	this.isread = isread;
}

public int getThumbnaildownloadstatus() {
	return thumbnaildownloadstatus;
}

public void setThumbnaildownloadstatus(int thumbnaildownloadstatus) {
	this.thumbnaildownloadstatus = thumbnaildownloadstatus;
}

public String getThumbnaillocalpath() {
	return thumbnaillocalpath;
}

public void setThumbnaillocalpath(String thumbnaillocalpath) {
	this.thumbnaillocalpath = thumbnaillocalpath;
}

public String getThumbnailremotepath() {
	return thumbnailremotepath;
}

public void setThumbnailremotepath(String thumbnailremotepath) {
	this.thumbnailremotepath = thumbnailremotepath;
}

public String getUserdata() {
	return userdata;
}

public void setUserdata(String userdata) {
	this.userdata = userdata;
}

/**
 * Written through setFhimLocReqId, whose parameter is named fhimMessageId; starts as "".
 */
private String fhimLocReqId = "";

public String getFhimLocReqId() {
	return fhimLocReqId;
}

public void setFhimLocReqId(String fhimMessageId) {
	this.fhimLocReqId = fhimMessageId;
}

public boolean isGroup() {
	return isGroup;
}

public void setGroup(boolean group) {
	isGroup = group;
}
/**
 * Takes the MSGOTHER codes per the field's comment; the field starts at 0, which equals
 * MSGOTHER_NONE.
 */
public void setOtherIsRead(int read) {
	otherIsRead = read;
}

public int getOtherIsRead() {
	return otherIsRead;
}

/**
 * Paired with otherIsRead for file messages; this field also starts at 0.
 */
public void setFileIsRead(int read) {
	fileIsRead = read;
}

public int getFileIsRead() {
	return fileIsRead;
}

/**
 * The field starts at READED (1), so a new message counts as read on the server until set
 * otherwise.
 */
public void setIsServerRead(int netRead) {
	this.isServerRead=netRead;
}

public int getIsServerRead() {
	return isServerRead;
}
}
