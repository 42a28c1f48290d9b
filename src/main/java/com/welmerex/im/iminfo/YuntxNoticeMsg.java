/*
 * Holds a summary of one chat session, with its latest message text, draft and unread count, and
 * converts it to and from database columns. getAllValue and getupdateValue flatten an instance
 * into ContentValues keyed by column name. setAllValue reads one cursor row back. NoticeGongGao
 * builds the entry that stands for announcements from a NotifyEventInfo. String fields start as
 * empty strings and are written only under the conditions each method checks, while the int and
 * long fields are always written. The column names in the three mapping methods must stay in step
 * with each other; for example, the sender id lives in the column "_from" rather than "from".
 */
package com.welmerex.im.iminfo;

import android.content.ContentValues;
import android.database.Cursor;

import com.welmerex.mobileark.net.obj.NotifyEventInfo;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.commons.lang.StringUtils;

public class YuntxNoticeMsg {
	/**
	 * Values for isnodisturb, matching that field's note (1 do not disturb, 0 not); NoticeGongGao
	 * uses DISTURB, so the announcement entry is never set to do-not-disturb.
	 */
	public final static int DISTURB = 0;
	public final static int NODISTURB = 1;
	/**
	 * Values for isgroup, matching that field's note (0 one-to-one, 1 group); the announcement
	 * entry counts as a group.
	 */
	public final static int ISPERSION = 0;
	public final static int ISGROUP = 1;
	/**
	 * Marker put into both sessionid and from of the announcement entry, so every entry built by
	 * NoticeGongGao shares this one session id.
	 */
	public final static String GONGGAO = "woshigonggao";
	private String sessionid = "";// 群组或个人sessionid
	private String messageid = "";// 消息的唯一识别ID
	private String sessionname = ""; // 群组或个人name
	private String from = "";
	private String sendername = "";// 发送者姓名
	private int isgroup = 0; // 0 单聊 1 群聊
	private int isnodisturb = 0;// 1 免打扰 0 未免打扰
	private int messagebodytype = 0;
	private int messagestate = 0; // 上次信息状态
	private String text = ""; // 消息内容
	private String draft = ""; // 草稿内容
	/**
	 * When set by NoticeGongGao, both hold the same epoch-millisecond value parsed from the notice
	 * time; otherwise they stay 0 until set.
	 */
	private long ordertime;
	private long timestamp;
	private int unreadcount = 0;

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public String getMessageid() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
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

	public int getIsgroup() {
		return isgroup;
	}

	public void setIsgroup(int isgroup) {
		this.isgroup = isgroup;
	}

	public int getIsnodisturb() {
		return isnodisturb;
	}

	public void setIsnodisturb(int isnodisturb) {
		this.isnodisturb = isnodisturb;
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

	public String getDraft() {
		return draft;
	}

	public void setDraft(String draft) {
		this.draft = draft;
	}

	public long getOrdertime() {
		return ordertime;
	}

	public void setOrdertime(long ordertime) {
		this.ordertime = ordertime;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getUnreadcount() {
		return unreadcount;
	}

	public void setUnreadcount(int unreadcount) {
		this.unreadcount = unreadcount;
	}

	/**
	 * Builds values for a full row. Each string is put only when isNotEmpty holds, so a null or
	 * empty string leaves its key out entirely. All seven number fields are put unconditionally,
	 * so a 0 is written rather than skipped.
	 */
	public static ContentValues getAllValue(YuntxNoticeMsg noticemsg) {
		ContentValues cv = new ContentValues();
		if (StringUtils.isNotEmpty(noticemsg.getSessionid())) {
			cv.put("sessionid", noticemsg.getSessionid());
		}
		if (StringUtils.isNotEmpty(noticemsg.getMessageid())) {
			cv.put("messageid", noticemsg.getMessageid());
		}
		if (StringUtils.isNotEmpty(noticemsg.getSessionname())) {
			cv.put("sessionname", noticemsg.getSessionname());
		}
		if (StringUtils.isNotEmpty(noticemsg.getFrom())) {
			cv.put("_from", noticemsg.getFrom());
		}
		if (StringUtils.isNotEmpty(noticemsg.getSendername())) {
			cv.put("sendername", noticemsg.getSendername());
		}
		cv.put("isgroup", noticemsg.getIsgroup());
		cv.put("isnodisturb", noticemsg.getIsnodisturb());
		cv.put("messagebodytype", noticemsg.getMessagebodytype());
		cv.put("messagestate", noticemsg.getMessagestate());
		if (StringUtils.isNotEmpty(noticemsg.getText())) {
			cv.put("text", noticemsg.getText());
		}
		if (StringUtils.isNotEmpty(noticemsg.getDraft())) {
			cv.put("draft", noticemsg.getDraft());
		}
		cv.put("ordertime", noticemsg.getOrdertime());
		cv.put("timestamp", noticemsg.getTimestamp());
		cv.put("unreadcount", noticemsg.getUnreadcount());

		return cv;
	}

	/**
	 * Reads the row the cursor currently points at, so the caller must position it first. Every
	 * column named here must be in the query, since each one is found by name through
	 * getColumnIndex. The string fields take whatever the cursor returns, replacing their
	 * empty-string defaults.
	 */
	public static YuntxNoticeMsg setAllValue(Cursor cursor) {
		YuntxNoticeMsg noticemsg = new YuntxNoticeMsg();
		noticemsg.setMessageid(cursor.getString(cursor
				.getColumnIndex("messageid")));
		noticemsg.setSessionid(cursor.getString(cursor
				.getColumnIndex("sessionid")));
		noticemsg.setSessionname((cursor.getString(cursor
				.getColumnIndex("sessionname"))));
		noticemsg.setFrom(cursor.getString(cursor.getColumnIndex("_from")));
		noticemsg.setSendername(cursor.getString(cursor
				.getColumnIndex("sendername")));
		noticemsg.setIsgroup(cursor.getInt(cursor.getColumnIndex("isgroup")));
		noticemsg.setIsnodisturb(cursor.getInt(cursor
				.getColumnIndex("isnodisturb")));
		noticemsg.setMessagebodytype(cursor.getInt(cursor
				.getColumnIndex("messagebodytype")));
		noticemsg.setMessagestate(cursor.getInt(cursor
				.getColumnIndex("messagestate")));
		noticemsg.setText(cursor.getString(cursor.getColumnIndex("text")));
		noticemsg.setDraft(cursor.getString(cursor.getColumnIndex("draft")));
		noticemsg.setOrdertime(cursor.getLong(cursor
				.getColumnIndex("ordertime")));
		noticemsg.setTimestamp(cursor.getLong(cursor
				.getColumnIndex("timestamp")));
		noticemsg.setUnreadcount(cursor.getInt(cursor
				.getColumnIndex("unreadcount")));
		return noticemsg;
	}

	/**
	 * Like getAllValue, but meant for updating a row, with two differences. No isnodisturb key is
	 * put, so an update with these values leaves that column as stored. The draft is put whenever
	 * it is not null, so an empty draft overwrites a stored one while a null draft leaves it
	 * alone; for example, draft "" yields draft="" here, whereas getAllValue would omit the key.
	 */
	public static ContentValues getupdateValue(YuntxNoticeMsg noticemsg) {
		ContentValues cv = new ContentValues();
		if (StringUtils.isNotEmpty(noticemsg.getSessionid())) {
			cv.put("sessionid", noticemsg.getSessionid());
		}
		if (StringUtils.isNotEmpty(noticemsg.getMessageid())) {
			cv.put("messageid", noticemsg.getMessageid());
		}
		if (StringUtils.isNotEmpty(noticemsg.getSessionname())) {
			cv.put("sessionname", noticemsg.getSessionname());
		}
		if (StringUtils.isNotEmpty(noticemsg.getFrom())) {
			cv.put("_from", noticemsg.getFrom());
		}
		if (StringUtils.isNotEmpty(noticemsg.getSendername())) {
			cv.put("sendername", noticemsg.getSendername());
		}
		cv.put("isgroup", noticemsg.getIsgroup());
		cv.put("messagebodytype", noticemsg.getMessagebodytype());
		cv.put("messagestate", noticemsg.getMessagestate());
		if (StringUtils.isNotEmpty(noticemsg.getText())) {
			cv.put("text", noticemsg.getText());
		}
		if(noticemsg.getDraft() != null){
			cv.put("draft", noticemsg.getDraft());
		}
		cv.put("ordertime", noticemsg.getOrdertime());
		cv.put("timestamp", noticemsg.getTimestamp());
		cv.put("unreadcount", noticemsg.getUnreadcount());
		return cv;
	}

	/**
	 * Turns one notice into the announcement entry: the notice uuid becomes messageid, its source
	 * becomes the sender name, its title becomes the text, and number is taken as the unread count
	 * as given.
	 */
	public static YuntxNoticeMsg NoticeGongGao(NotifyEventInfo notice,
			int number) {
		YuntxNoticeMsg msg = new YuntxNoticeMsg();
		msg.from = YuntxNoticeMsg.GONGGAO;
		msg.isgroup = YuntxNoticeMsg.ISGROUP;
		msg.isnodisturb = YuntxNoticeMsg.DISTURB;
		msg.messagebodytype = 12;
		msg.messageid = notice.noticeuuid;
		msg.messagestate = 2;
		// The notice time must match this pattern; it is read in the device's default time zone.
		SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			long milSecond = sFormat.parse(notice.noticeTime).getTime();
			msg.ordertime = milSecond;
			msg.timestamp = milSecond;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		msg.sendername = notice.source;
		msg.sessionid = YuntxNoticeMsg.GONGGAO;
		// The display name comes from a string resource rather than from the notice, so it follows
		// the app's current locale.
		msg.sessionname = Utils.getString(R.string.imfragment_noticelist_notice);
		msg.text = notice.title;
		msg.unreadcount = number;
		return msg;

	}

}
