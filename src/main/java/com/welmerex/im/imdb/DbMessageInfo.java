/*
 * Holds the arguments of one database request for DbQueue; processEvent reads the fields it needs
 * according to dowhatdb.
 */
package com.welmerex.im.imdb;

import android.content.ContentValues;
import android.os.Handler;

import com.welmerex.db.BaseDbManager;
import com.welmerex.im.iminfo.YuntxBaseMsg;

public class DbMessageInfo {
	public int dowhatdb;
	public int dowhat;
	public String str1;
	public String str2;
	public boolean  boo1,boo2;
	public long lon1;
	public ContentValues contentValues;
	public Handler handler;
	public YuntxBaseMsg yuntxBaseMsg;
	public String[] arrays;
	BaseDbManager dbManager;

}
