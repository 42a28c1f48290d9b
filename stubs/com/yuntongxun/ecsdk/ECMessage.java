/* Stand-in for the Yuntongxun IM SDK (not served): one IM message, holding its data; it travels to the IM relay as JSON. */
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

public class ECMessage implements Parcelable {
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

	/** The message as it goes to the relay (the sender's id, type, receiver, user data and body). */
	JsonObject toJson() {
		JsonObject o = new JsonObject();
		o.addProperty("id", msgId);
		o.addProperty("type", type.name());
		o.addProperty("to", to);
		o.addProperty("userData", userData);
		JsonObject b = new JsonObject();
		if (body instanceof ECTextMessageBody) {
			b.addProperty("text", ((ECTextMessageBody) body).getMessage());
		} else if (body instanceof ECFileMessageBody) {
			ECFileMessageBody f = (ECFileMessageBody) body;
			b.addProperty("fileName", f.getFileName());
			b.addProperty("fileExt", f.getFileExt());
			b.addProperty("remoteUrl", f.getRemoteUrl());
			b.addProperty("length", f.getLength());
			if (body instanceof ECVoiceMessageBody) {
				b.addProperty("duration", ((ECVoiceMessageBody) body).getDuration());
			}
		}
		o.add("body", b);
		return o;
	}

	/** A message the relay delivered to this account. */
	static ECMessage fromJson(JsonObject o) {
		ECMessage m = new ECMessage(Type.valueOf(o.get("type").getAsString()));
		m.msgId = str(o, "id");
		m.form = str(o, "from");
		m.to = str(o, "to");
		m.sessionId = str(o, "session");
		m.msgTime = o.get("time").getAsLong();
		m.userData = str(o, "userData");
		m.nickName = str(o, "nick");
		m.direction = Direction.RECEIVE;
		m.msgStatus = MessageStatus.RECEIVE;
		JsonObject b = o.getAsJsonObject("body");
		if (m.type == Type.TXT || m.type == Type.LOCATION) {
			m.body = new ECTextMessageBody(str(b, "text"));
		} else {
			ECFileMessageBody f = m.type == Type.IMAGE ? new ECImageMessageBody()
					: m.type == Type.VOICE ? new ECVoiceMessageBody((String) null) : new ECFileMessageBody();
			f.setFileName(str(b, "fileName"));
			f.setFileExt(str(b, "fileExt"));
			f.setRemoteUrl(str(b, "remoteUrl"));
			f.setLength(b.has("length") ? b.get("length").getAsLong() : 0);
			if (f instanceof ECVoiceMessageBody && b.has("duration")) {
				((ECVoiceMessageBody) f).setDuration(b.get("duration").getAsInt());
			}
			m.body = f;
		}
		return m;
	}

	private static String str(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/** The message travels as its relay JSON plus the fields the relay sets. */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		JsonObject o = toJson();
		o.addProperty("from", form);
		o.addProperty("session", sessionId);
		o.addProperty("time", msgTime);
		o.addProperty("nick", nickName);
		dest.writeString(o.toString());
		dest.writeString(direction == null ? null : direction.name());
		dest.writeString(msgStatus == null ? null : msgStatus.name());
	}

	public static final Creator<ECMessage> CREATOR = new Creator<ECMessage>() {
		@Override
		public ECMessage createFromParcel(Parcel in) {
			ECMessage m = fromJson(com.google.gson.JsonParser.parseString(in.readString()).getAsJsonObject());
			String direction = in.readString();
			String status = in.readString();
			m.direction = direction == null ? null : Direction.valueOf(direction);
			m.msgStatus = status == null ? null : MessageStatus.valueOf(status);
			return m;
		}

		@Override
		public ECMessage[] newArray(int size) {
			return new ECMessage[size];
		}
	};
}
