/*
 * Represents one chat message as a mutable record of public fields, with constants for its
 * loading, sending and terminal states. fromJson fills the fields from a Gson JsonObject. toString
 * writes them back as comma-separated key:value text, with string values JSON-quoted by a shared
 * Gson. sort orders a list by msgid, and getPeerId picks the other party of a one-to-one exchange.
 */
package com.welmerex.imsdk.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 消息类型的对象包装类
 */
public class IMCommNormalMessage {
  private static Gson gson = new GsonBuilder().disableHtmlEscaping()
    .disableInnerClassSerialization().create();

  public static final int LOADSTATUS_UNLOAD = 0;

  public static final int LOADSTATUS_LOADING = 1;
  public static final int LOADSTATUS_SUCCESS = 2;
  public static final int LOADSTATUS_FAILURE = 3;
  public static final int SEND_SUCCESS = 0;
  public static final int SEND_SENDING = 1;
  public static final int SEND_RECEIVER = 2;
  public static final int SEND_RESEND = 3;
  public static final int SEND_FAILURE = -1;
  public static final int TERMINALTYPE_UNKNOW = 0;
  public static final int TERMINALTYPE_PC = 1;
  public static final int TERMINALTYPE_MOBILE = 2;
  public static final int TERMINALTYPE_WEB = 3;
  public long msgid;
  public long localseq;
  public int sender;
  public String senderName;
  public int receiver;
  public String receiverName;
  public long group;
  public String groupName;
  public long time;
  public String mime;
  public String content;
  public String userdata;
  public int terminalType;
  /**
   * Both status fields start at 0, which is SEND_SUCCESS and LOADSTATUS_UNLOAD respectively.
   */
  public int sendingStatus = 0;
  public int loadingStatus = 0;

  public boolean readed;
  public Object parsedObject;

  /**
   * Returns whichever of sender and receiver is not myId. For sender 7 and receiver 9, myId 7
   * gives 9 and any other myId gives 7.
   */
  public int getPeerId(int myId)
  {
    return myId == this.sender ? this.receiver : this.sender;
  }

  @Override
  public String toString()
  {
    // msgid is written first, then the shared body from toString(StringBuilder).
    StringBuilder sb = new StringBuilder(256);
    sb.append("msgid:").append(this.msgid).append(",");
    toString(sb);
    return sb.toString();
  }

  /**
   * Writes type as the literal 3 and terminalType as the literal 2, and omits optional parts:
   * localseq when zero, names and userdata when null. For example, msgid 5, sender 7, receiver 9,
   * group 0, time 100, null mime and content hi give
   * msgid:5,type:3,sender:7,receiver:9,group:0,time:100,mime:"",content:"hi",terminalType:2.
   */
  public void toString(StringBuilder sb) {
    sb.append("type:").append(3).append(',');
    if (this.localseq != 0L) {
      sb.append("localseq:").append(this.localseq).append(',');
    }
    sb.append("sender:").append(this.sender).append(',');
    if (this.senderName != null)
      sb.append("senderName:").append(gson.toJson(this.senderName)).append(',');
    sb.append("receiver:").append(this.receiver).append(',');
    if (this.receiverName != null)
      sb.append("receiverName:").append(gson.toJson(this.receiverName)).append(',');
    sb.append("group:").append(this.group).append(',');
    if (this.groupName != null)
      sb.append("groupName:").append(gson.toJson(this.groupName)).append(',');
    sb.append("time:").append(this.time).append(',');
    // mime is wrapped in quotes by hand, and a null mime is written as empty quotes.
    sb.append("mime:\"").append(this.mime == null ? "" : this.mime).append("\",");
    sb.append("content:");

    // A null content is written by Gson as the text null.
    sb.append(gson.toJson(this.content));
    if (this.userdata != null) {
      sb.append(",userdata:");

      sb.append(gson.toJson(this.userdata));
    }
    sb.append(",terminalType:").append(2);
  }

  /**
   * msgid, sender, mime and other keys are read only when present, but receiver, group and time
   * are read unconditionally, so the object must contain them. Always returns true.
   */
  public boolean fromJson(JsonObject data)
  {
    if (data.has("msgid")) {
      this.msgid = data.get("msgid").getAsLong();
    }
    if (data.has("localseq")) {
      this.localseq = data.get("localseq").getAsLong();
    }
    if (data.has("sender")) {
      this.sender = data.get("sender").getAsInt();
    }
    if ((data.has("senderName")) && (data.get("senderName") != null)) {
      this.senderName = data.get("senderName").getAsString();
    }

    // receiver is read as a string first so that an empty string maps to 0; for example "" gives 0
    // and "42" gives 42.
    String recStr = data.get("receiver").getAsString();
    if (StringUtils.isNotEmpty(recStr))
    {
      this.receiver = data.get("receiver").getAsInt();
    } else {
      this.receiver = 0;
    }
    if ((data.has("receiverName")) && (data.get("receiverName") != null)) {
      this.receiverName = data.get("receiverName").getAsString();
    }

    // group uses the same empty-string check, mapping "" to 0L.
    String groupstr = data.get("group").getAsString();
    if (StringUtils.isNotEmpty(groupstr))
    {
      this.group = data.get("group").getAsLong();
    } else {
      this.group = 0L;
    }
    if (data.has("groupName")) {
      this.groupName = data.get("groupName").getAsString();
    }

    this.time = data.get("time").getAsLong();

    if (data.has("mime")) {
      this.mime = data.get("mime").getAsString();
    }
    if (data.has("content")) {
      this.content = data.get("content").getAsString();
    }
    if (data.has("userdata")) {
      this.userdata = data.get("userdata").getAsString();
    }
    if (data.has("terminalType")) {
      this.terminalType = data.get("terminalType").getAsInt();
    }

    return true;
  }

  /**
   * Sorts in place in ascending msgid order. Comparing with < and == instead of subtracting avoids
   * long overflow. Equal ids keep their original relative order because Collections.sort is
   * stable.
   */
  public static void sort(List<IMCommNormalMessage> msgs)
  {
    Collections.sort(msgs, new Comparator<IMCommNormalMessage>() {
      @Override
      public int compare(IMCommNormalMessage arg0, IMCommNormalMessage arg1) {
        // Orders by msgid, oldest first.
        return arg0.msgid < arg1.msgid ? -1 : (arg0.msgid == arg1.msgid ? 0 : 1);
      } } );
  }
}
