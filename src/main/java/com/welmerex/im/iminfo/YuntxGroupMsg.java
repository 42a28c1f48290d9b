/*
 * Stores and restores group chat messages: getallvalues flattens any YuntxBaseMsg into column
 * values for one row, and setAllValue rebuilds a YuntxGroupMsg from the cursor's current row. Both
 * use the same column names, including "_from" and "_to" for sender and receiver, so a column
 * change must be made in both methods.
 */
package com.welmerex.im.iminfo;

import android.content.ContentValues;
import android.database.Cursor;

import org.apache.commons.lang.StringUtils;

public class YuntxGroupMsg extends YuntxBaseMsg{
	
	/**
	 * Takes the base type, so any message subclass can be stored. Null or empty text fields are
	 * left out, so an update keeps what is stored for them, while numeric fields such as
	 * timestamp, state, progress and the read flags are always written, 0 included.
	 */
	public static ContentValues getallvalues(YuntxBaseMsg yuntxBase) {
		ContentValues cv = new ContentValues();
		if(StringUtils.isNotEmpty(yuntxBase.getMessageid())){
			cv.put("messageid", yuntxBase.getMessageid());
		}
		if(StringUtils.isNotEmpty(yuntxBase.getSessionid())){
			cv.put("sessionid", yuntxBase.getSessionid());
		}
		if(StringUtils.isNotEmpty(yuntxBase.getSessionname())){
			cv.put("sessionname", yuntxBase.getSessionname());
		}
		if(StringUtils.isNotEmpty(yuntxBase.getFrom())){
			cv.put("_from", yuntxBase.getFrom());
		}
		if(StringUtils.isNotEmpty(yuntxBase.getSendername())){
			cv.put("sendername", yuntxBase.getSendername());
		}
		if(StringUtils.isNotEmpty(yuntxBase.getTo())){
			cv.put("_to", yuntxBase.getTo());
		}
		
		// These go in unconditionally, so a message with no timestamp stores 0 rather than
		// omitting the column.
		cv.put("timestamp", yuntxBase.getTimestamp());
		cv.put("messagebodytype", yuntxBase.getMessagebodytype());
		cv.put("messagestate", yuntxBase.getMessagestate());
		
		if(StringUtils.isNotEmpty(yuntxBase.getText())){
			cv.put("text", yuntxBase.getText());
		}
		if(StringUtils.isNotEmpty(yuntxBase.getFilename())){
			cv.put("filename", yuntxBase.getFilename());
		}
		if(StringUtils.isNotEmpty(yuntxBase.getFilelength())){
			cv.put("filelength", yuntxBase.getFilelength());
		}
		if(StringUtils.isNotEmpty(yuntxBase.getLocalpath())){
			cv.put("localpath", yuntxBase.getLocalpath());
		}
		if(StringUtils.isNotEmpty(yuntxBase.getRemotepath())){
			cv.put("remotepath", yuntxBase.getRemotepath());
		}
		// filelength and duration are strings skipped when empty, while download status and
		// progress are numbers always written.
		cv.put("mediadownloadstatus", yuntxBase.getMediadownloadstatus());
		cv.put("progress", yuntxBase.getProgress());
		if(StringUtils.isNotEmpty(yuntxBase.getDuration())){
			cv.put("duration", yuntxBase.getDuration());
		}
		cv.put("isplay", yuntxBase.getIsplay());
		cv.put("isread", yuntxBase.getIsread());
		cv.put("thumbnaildownloadstatus", yuntxBase.getThumbnaildownloadstatus());
		if(StringUtils.isNotEmpty(yuntxBase.getThumbnaillocalpath())){
			cv.put("thumbnaillocalpath", yuntxBase.getThumbnaillocalpath());
		}
		if(StringUtils.isNotEmpty(yuntxBase.getThumbnailremotepath())){
			cv.put("thumbnailremotepath", yuntxBase.getThumbnailremotepath());
		}
		if(StringUtils.isNotEmpty(yuntxBase.getUserdata())){
			cv.put("userdata", yuntxBase.getUserdata());
		}
		// The three read flags are always written; the isServerRead key keeps its mixed case and
		// must match the column name exactly.
		cv.put("otherisread", yuntxBase.getOtherIsRead());
		cv.put("fileisread", yuntxBase.getFileIsRead());
		cv.put("isServerRead", yuntxBase.getIsServerRead());
		return cv;
	}
	
	/**
	 * The cursor must sit on a row and hold every column named below, since getColumnIndex gives
	 * -1 for a missing one. Unlike getallvalues nothing is skipped, so null string columns become
	 * null fields.
	 */
	public static YuntxGroupMsg setAllValue(Cursor cursor) {
		YuntxGroupMsg mYuntxBase = new YuntxGroupMsg();
		
		mYuntxBase.setMessageid(cursor.getString(cursor.getColumnIndex("messageid")));
		mYuntxBase.setSessionid(cursor.getString(cursor.getColumnIndex("sessionid")));
		mYuntxBase.setSessionname(cursor.getString(cursor.getColumnIndex("sessionname")));
		mYuntxBase.setFrom(cursor.getString(cursor.getColumnIndex("_from")));
		mYuntxBase.setSendername(cursor.getString(cursor.getColumnIndex("sendername")));
		mYuntxBase.setTo(cursor.getString(cursor.getColumnIndex("_to")));
		
		// timestamp is read as a long and progress, further down, as a float, matching the types
		// getallvalues writes.
		mYuntxBase.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
		mYuntxBase.setMessagebodytype(cursor.getInt(cursor.getColumnIndex("messagebodytype")));
		mYuntxBase.setMessagestate(cursor.getInt(cursor.getColumnIndex("messagestate")));
		mYuntxBase.setText(cursor.getString(cursor.getColumnIndex("text")));
		mYuntxBase.setFilename(cursor.getString(cursor.getColumnIndex("filename")));
		mYuntxBase.setFilelength(cursor.getString(cursor.getColumnIndex("filelength")));
		mYuntxBase.setLocalpath(cursor.getString(cursor.getColumnIndex("localpath")));
		mYuntxBase.setRemotepath(cursor.getString(cursor.getColumnIndex("remotepath")));
		mYuntxBase.setMediadownloadstatus(cursor.getInt(cursor.getColumnIndex("mediadownloadstatus")));
		mYuntxBase.setProgress(cursor.getFloat(cursor.getColumnIndex("progress")));
		mYuntxBase.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
		mYuntxBase.setIsplay(cursor.getInt(cursor.getColumnIndex("isplay")));
		mYuntxBase.setIsread(cursor.getInt(cursor.getColumnIndex("isread")));
		mYuntxBase.setThumbnaildownloadstatus(cursor.getInt(cursor.getColumnIndex("thumbnaildownloadstatus")));
		mYuntxBase.setThumbnaillocalpath(cursor.getString(cursor.getColumnIndex("thumbnaillocalpath")));
		mYuntxBase.setThumbnailremotepath(cursor.getString(cursor.getColumnIndex("thumbnailremotepath")));
		mYuntxBase.setUserdata(cursor.getString(cursor.getColumnIndex("userdata")));
		mYuntxBase.setOtherIsRead(cursor.getInt(cursor.getColumnIndex("otherisread")));
		mYuntxBase.setFileIsRead(cursor.getInt(cursor.getColumnIndex("fileisread")));
		mYuntxBase.setIsServerRead(cursor.getInt(cursor.getColumnIndex("isServerRead")));
		return mYuntxBase;
	}

}
