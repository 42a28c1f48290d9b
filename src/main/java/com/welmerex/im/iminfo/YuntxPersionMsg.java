/*
 * Maps a chat message between a YuntxBaseMsg and database column values. getAllValue flattens one
 * message, including its text, media file and thumbnail details, and its read flags, into
 * ContentValues. setAllValue rebuilds a message from the current cursor row. The two methods must
 * use the same column names, such as "_from" and "_to" for the sender and recipient ids and the
 * mixed-case "isServerRead". The class adds no state of its own.
 */
package com.welmerex.im.iminfo;

import android.content.ContentValues;
import android.database.Cursor;

import org.apache.commons.lang.StringUtils;

public class YuntxPersionMsg extends YuntxBaseMsg {
	/**
	 * Strings are put only when non-empty, so a null or empty filename, path, duration or userdata
	 * leaves its key out. Every numeric field, including timestamp, progress and the download and
	 * read flags, is put even when it is 0. filelength and duration are strings here, so they are
	 * filtered for emptiness just like the text fields.
	 */
	public static ContentValues getAllValue(YuntxBaseMsg msg) {
		ContentValues cv = new ContentValues();
		if (StringUtils.isNotEmpty(msg.getMessageid())) {
			cv.put("messageid", msg.getMessageid());
		}

		if (StringUtils.isNotEmpty(msg.getSessionid())) {
			cv.put("sessionid", msg.getSessionid());
		}
		if (StringUtils.isNotEmpty(msg.getSessionname())) {
			cv.put("sessionname", msg.getSessionname());
		}
		if (StringUtils.isNotEmpty(msg.getFrom())) {
			cv.put("_from", msg.getFrom());
		}
		if (StringUtils.isNotEmpty(msg.getSendername())) {
			cv.put("sendername", msg.getSendername());
		}
		if (StringUtils.isNotEmpty(msg.getTo())) {
			cv.put("_to", msg.getTo());
		}
		cv.put("timestamp", msg.getTimestamp());
		cv.put("messagebodytype", msg.getMessagebodytype());
		cv.put("messagestate", msg.getMessagestate());

		if (StringUtils.isNotEmpty(msg.getText())) {
			cv.put("text", msg.getText());
		}
		if (StringUtils.isNotEmpty(msg.getFilename())) {
			cv.put("filename", msg.getFilename());
		}
		if (StringUtils.isNotEmpty(msg.getFilelength())) {
			cv.put("filelength", msg.getFilelength());
		}
		if (StringUtils.isNotEmpty(msg.getLocalpath())) {
			cv.put("localpath", msg.getLocalpath());
		}
		if (StringUtils.isNotEmpty(msg.getRemotepath())) {
			cv.put("remotepath", msg.getRemotepath());
		}
		cv.put("mediadownloadstatus", msg.getMediadownloadstatus());
		cv.put("progress", msg.getProgress());
		if (StringUtils.isNotEmpty(msg.getDuration())) {
			cv.put("duration", msg.getDuration());
		}
		cv.put("isplay", msg.getIsplay());
		cv.put("isread", msg.getIsread());
		cv.put("thumbnaildownloadstatus", msg.getThumbnaildownloadstatus());

		if (StringUtils.isNotEmpty(msg.getThumbnaillocalpath())) {
			cv.put("thumbnaillocalpath", msg.getThumbnaillocalpath());
		}
		if (StringUtils.isNotEmpty(msg.getThumbnailremotepath())) {
			cv.put("thumbnailremotepath", msg.getThumbnailremotepath());
		}
		if (StringUtils.isNotEmpty(msg.getUserdata())) {
			cv.put("userdata", msg.getUserdata());
		}
		// The three read flags are stored as separate columns, each written as its getter returns
		// it.
		cv.put("otherisread", msg.getOtherIsRead());
		cv.put("fileisread", msg.getFileIsRead());
		cv.put("isServerRead", msg.getIsServerRead());
		return cv;
	}

	/**
	 * Reads the row the cursor points at, which the caller must have positioned. Every column
	 * named here must be in the query, because each one is found by name through getColumnIndex.
	 * progress is read with getFloat, while filelength and duration come back as strings.
	 */
	public static YuntxBaseMsg setAllValue(Cursor cursor) {
		// A base instance is built, so the result is a plain YuntxBaseMsg and cannot be cast to
		// YuntxPersionMsg.
		YuntxBaseMsg persionmsg = new YuntxBaseMsg();
		persionmsg.setMessageid(cursor.getString(cursor
				.getColumnIndex("messageid")));
		persionmsg.setSessionid(cursor.getString(cursor
				.getColumnIndex("sessionid")));
		persionmsg.setSessionname(cursor.getString(cursor
				.getColumnIndex("sessionname")));
		persionmsg.setFrom(cursor.getString(cursor.getColumnIndex("_from")));
		persionmsg.setSendername(cursor.getString(cursor
				.getColumnIndex("sendername")));
		persionmsg.setTo(cursor.getString(cursor.getColumnIndex("_to")));
		persionmsg.setTimestamp(cursor.getLong(cursor
				.getColumnIndex("timestamp")));
		persionmsg.setMessagebodytype(cursor.getInt(cursor
				.getColumnIndex("messagebodytype")));
		persionmsg.setMessagestate(cursor.getInt(cursor
				.getColumnIndex("messagestate")));
		persionmsg.setText(cursor.getString(cursor.getColumnIndex("text")));
		persionmsg.setFilename(cursor.getString(cursor
				.getColumnIndex("filename")));
		persionmsg.setFilelength(cursor.getString(cursor
				.getColumnIndex("filelength")));
		persionmsg.setLocalpath(cursor.getString(cursor
				.getColumnIndex("localpath")));
		persionmsg.setRemotepath(cursor.getString(cursor
				.getColumnIndex("remotepath")));
		persionmsg.setMediadownloadstatus(cursor.getInt(cursor
				.getColumnIndex("mediadownloadstatus")));
		persionmsg.setProgress(cursor.getFloat(cursor
				.getColumnIndex("progress")));
		persionmsg.setDuration(cursor.getString(cursor
				.getColumnIndex("duration")));
		persionmsg.setIsplay(cursor.getInt(cursor.getColumnIndex("isplay")));
		persionmsg.setIsread(cursor.getInt(cursor.getColumnIndex("isread")));
		persionmsg.setThumbnaildownloadstatus(cursor.getInt(cursor
				.getColumnIndex("thumbnaildownloadstatus")));
		persionmsg.setThumbnaillocalpath(cursor.getString(cursor
				.getColumnIndex("thumbnaillocalpath")));
		persionmsg.setThumbnailremotepath(cursor.getString(cursor
				.getColumnIndex("thumbnailremotepath")));
		persionmsg
				.setUserdata(cursor.getString(cursor.getColumnIndex("userdata")));
		persionmsg
				.setOtherIsRead(cursor.getInt(cursor.getColumnIndex("otherisread")));
		persionmsg
				.setFileIsRead(cursor.getInt(cursor.getColumnIndex("fileisread")));
		persionmsg
		.setIsServerRead(cursor.getInt(cursor.getColumnIndex("isServerRead")));
		return persionmsg;
	}

}
