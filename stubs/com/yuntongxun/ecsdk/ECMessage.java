/* Stand-in for the Yuntongxun IM SDK (not served): one IM message, holding its data. */
package com.yuntongxun.ecsdk;

public class ECMessage {
	public enum Type {
		TXT, IMAGE, FILE, VOICE, LOCATION, VIDEO
	}

	public enum Direction {
		SEND, RECEIVE
	}

	public enum MessageStatus {
		SUCCESS, SENDING, FAILED, RECEIVE
	}

	private Type type;
	private String form;
	private String to;
	private String sessionId;
	private long msgTime;
	private String msgId;
	private ECMessageBody body;
	private String userData;
	private MessageStatus msgStatus;
	private Direction direction;
	private String nickName;

	private ECMessage(Type type) {
		this.type = type;
	}

	public static ECMessage createECMessage(Type type) {
		return new ECMessage(type);
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	/** Sender account (the SDK's own spelling). */
	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public ECMessageBody getBody() {
		return body;
	}

	public void setBody(ECMessageBody body) {
		this.body = body;
	}

	public String getUserData() {
		return userData;
	}

	public void setUserData(String userData) {
		this.userData = userData;
	}

	public MessageStatus getMsgStatus() {
		return msgStatus;
	}

	public void setMsgStatus(MessageStatus msgStatus) {
		this.msgStatus = msgStatus;
	}

	public Direction getDirection() {
		return direction;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	/** Sender's nick name, as the server delivers it with received messages. */
	public String getNickName() {
		return nickName;
	}

	void setNickName(String nickName) {
		this.nickName = nickName;
	}
}
