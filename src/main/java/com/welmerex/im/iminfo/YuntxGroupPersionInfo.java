/*
 * Holds one membership pair, a group id and an IM account, plus an optional bitmap, and moves it
 * to and from database rows. getAllValue and setAllValue handle just the pair, while the Puzzle
 * variants also store the bitmap as PNG bytes and read it back. The factory methods build the pair
 * from an SDK member or from plain strings.
 */
package com.welmerex.im.iminfo;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welmerex.util.L;
import com.yuntongxun.ecsdk.im.ECGroupMember;

import java.io.ByteArrayOutputStream;

import org.apache.commons.lang.StringUtils;

public class YuntxGroupPersionInfo {
	//组Id
	private String groupid ="";
	//用户id
	private String imaccount = "";
	
	/**
	 * Only the Puzzle methods read or write this image; the plain row methods leave it null.
	 */
	public Bitmap bitmap = null ;
	
	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public String getImaccount() {
		return imaccount;
	}
	public void setImaccount(String imaccount) {
		this.imaccount = imaccount;
	}
	
	/**
	 * Null or empty ids are left out, so a holder with both empty gives no keys at all.
	 */
	public static ContentValues getAllValue(YuntxGroupPersionInfo yuntxGroupPersionInfo) {
		ContentValues cv = new ContentValues();
		if(StringUtils.isNotEmpty(yuntxGroupPersionInfo.getGroupid())){
			cv.put("groupid", yuntxGroupPersionInfo.getGroupid());
		}
		
		if(StringUtils.isNotEmpty(yuntxGroupPersionInfo.getImaccount())){
			cv.put("imaccount", yuntxGroupPersionInfo.getImaccount());
		}
		return cv ;
	}
	
	/**
	 * Like getAllValue, but also compresses a non-null bitmap to PNG bytes under the bitmap key;
	 * with no bitmap that key is left out.
	 */
	public static ContentValues getAllValuePuzzle(YuntxGroupPersionInfo yuntxGroupPersionInfo) {
		ContentValues cv = new ContentValues();
		if(StringUtils.isNotEmpty(yuntxGroupPersionInfo.getGroupid())){
			cv.put("groupid", yuntxGroupPersionInfo.getGroupid());
		}
		
		if(StringUtils.isNotEmpty(yuntxGroupPersionInfo.getImaccount())){
			cv.put("imaccount", yuntxGroupPersionInfo.getImaccount());
		}
		if(yuntxGroupPersionInfo.bitmap != null){
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			yuntxGroupPersionInfo.bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);  
			cv.put("bitmap", os.toByteArray());
		}
		return cv ;
	}
	
	/**
	 * Needs a cursor on a row that has both named columns; the bitmap stays null.
	 */
	public static YuntxGroupPersionInfo setAllValue(Cursor cursor) {
		YuntxGroupPersionInfo YuntxGroupPersionInfo = new YuntxGroupPersionInfo();
		YuntxGroupPersionInfo.setGroupid(cursor.getString(cursor.getColumnIndex("groupid")));
		YuntxGroupPersionInfo.setImaccount(cursor.getString(cursor.getColumnIndex("imaccount")));
		return YuntxGroupPersionInfo;
	}
	
	public static YuntxGroupPersionInfo setAllValuePuzzle(Cursor cursor){
		YuntxGroupPersionInfo YuntxGroupPersionInfo = new YuntxGroupPersionInfo();
		YuntxGroupPersionInfo.setGroupid(cursor.getString(cursor.getColumnIndex("groupid")));
		YuntxGroupPersionInfo.setImaccount(cursor.getString(cursor.getColumnIndex("imaccount")));
		// The blob is read by position, not by name, so the query must place the image at the
		// fourth column (index 3).
		byte[] b = cursor.getBlob(3);  
        Bitmap bmpout = null ;
        if(b != null){
        	bmpout = BitmapFactory.decodeByteArray(b, 0, b.length); 
        	YuntxGroupPersionInfo.bitmap = bmpout ;
        }else{
        	// A row without image bytes yields null instead of a holder, so callers must check the
        	// result.
        	YuntxGroupPersionInfo = null ;
        }
		
		return YuntxGroupPersionInfo ;
	}
	
	/**
	 * 成员转换
	 */
	public static YuntxGroupPersionInfo changeToGroupPersion(ECGroupMember gmember , String groupId){
		YuntxGroupPersionInfo yuntxGroupPersionInfo = new YuntxGroupPersionInfo();
		yuntxGroupPersionInfo.setGroupid(groupId);
		// The member's account is logged before it is stored as imaccount.
		L.d("nihaoya\u8f6c\u6362", gmember.getVoipAccount());
		yuntxGroupPersionInfo.setImaccount(gmember.getVoipAccount());
		return yuntxGroupPersionInfo ;
	}
	
	/**
	 * 成员转换
	 */
	public static YuntxGroupPersionInfo changeToGroupPersion(String imacount , String groupId){
		YuntxGroupPersionInfo yuntxGroupPersionInfo = new YuntxGroupPersionInfo();
		yuntxGroupPersionInfo.setGroupid(groupId);
		yuntxGroupPersionInfo.setImaccount(imacount);
		return yuntxGroupPersionInfo ;
	}
	
	/**
	 * 创建成员
	 */
	public static YuntxGroupPersionInfo creatGroupPersion(String groupId ,String imAccount){
		YuntxGroupPersionInfo yuntxGroupPersionInfo = new YuntxGroupPersionInfo();
		yuntxGroupPersionInfo.setGroupid(groupId);
		yuntxGroupPersionInfo.setImaccount(imAccount);
		return yuntxGroupPersionInfo ;
	}

}
