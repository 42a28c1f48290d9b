/*
 * Stores reminders in a local SQLite table keyed by (account, eventid), with every read and write
 * limited to the current login account through account(). saveRemindList adds only reminders not
 * yet stored, so a refetch keeps each row's eventtype; updateEventType and deleteRemind change one
 * row or the whole account, and clearOutdated prunes by age using queryAllRemind and deleteRemind.
 * Every public method is synchronized on the one instance, and since Java locks are reentrant the
 * nested calls in clearOutdated do not block.
 */
package com.welmerex.im.remind.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.obj.RemindEventInfo;
import com.welmerex.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The to-do reminders pushed by apps, per login account, newest first. eventtype "0" is unread,
 * "1" read.
 */
public class RemindDb extends SQLiteOpenHelper {
	private static final String TABLE = "remind";
	// reminders older than this are dropped by clearOutdated
	private static final long KEEP_MILLIS = 30L * 24 * 3600 * 1000;
	private static RemindDb instance;

	private RemindDb(Context context) {
		// Version 1 with an empty onUpgrade: a version bump alone leaves the table as it is.
		super(context, "remind.db", null, 1);
	}

	public static synchronized RemindDb getInstance() {
		if (instance == null) {
			instance = new RemindDb(Global.getInstance().getContext().getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (account TEXT, eventid TEXT, appid TEXT, apptype TEXT, appversion TEXT,"
				+ " appname TEXT, title TEXT, timestamp TEXT, eventtype TEXT, PRIMARY KEY (account, eventid))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private static String account() {
		String account = Global.getInstance().getPersonInfo().getAccount();
		// A null account is stored and matched as "".
		return account == null ? "" : account;
	}

	/**
	 * Stores new reminders; one already stored keeps its read state.
	 */
	public synchronized void saveRemindList(List<RemindEventInfo> list) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (RemindEventInfo info : list) {
				ContentValues values = new ContentValues();
				values.put("account", account());
				values.put("eventid", info.eventid);
				values.put("appid", info.appid);
				values.put("apptype", info.apptype);
				values.put("appversion", info.appversion);
				values.put("appname", info.appname);
				values.put("title", info.title);
				values.put("timestamp", info.timestamp);
				values.put("eventtype", info.eventtype);
				// An existing (account, eventid) row is left exactly as it was, so a reminder
				// already marked "1" is not reset by a refetch that reports "0"; the loop commits
				// as one transaction.
				db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized ArrayList<RemindEventInfo> queryAllRemind() {
		return query("account=?", new String[] { account() });
	}

	public synchronized ArrayList<RemindEventInfo> queryRemindInfoByAppId(String appid) {
		return query("account=? AND appid=?", new String[] { account(), appid });
	}

	/**
	 * The apps that have reminders: app id to app name.
	 */
	public synchronized HashMap<String, String> getAppIdAndNames() {
		HashMap<String, String> map = new HashMap<String, String>();
		// distinct=true returns each (appid, appname) pair once; if one appid appears with two
		// names, the map keeps whichever the cursor returns last, since no order is given.
		Cursor c = getReadableDatabase().query(true, TABLE, new String[] { "appid", "appname" }, "account=?",
				new String[] { account() }, null, null, null, null);
		try {
			while (c.moveToNext()) {
				map.put(c.getString(0), c.getString(1));
			}
		} finally {
			c.close();
		}
		return map;
	}

	/**
	 * Marks one reminder read, or all of them when info is null.
	 */
	public synchronized void updateEventType(RemindEventInfo info) {
		ContentValues values = new ContentValues();
		values.put("eventtype", "1");
		if (info == null) {
			getWritableDatabase().update(TABLE, values, "account=?", new String[] { account() });
		} else {
			// The passed object is updated too, so a list holding it shows it as read without
			// querying again.
			info.eventtype = "1";
			getWritableDatabase().update(TABLE, values, "account=? AND eventid=?", new String[] { account(), info.eventid });
		}
	}

	/**
	 * Deletes one reminder, or all of them when info is null.
	 */
	public synchronized void deleteRemind(RemindEventInfo info) {
		if (info == null) {
			getWritableDatabase().delete(TABLE, "account=?", new String[] { account() });
		} else {
			getWritableDatabase().delete(TABLE, "account=? AND eventid=?", new String[] { account(), info.eventid });
		}
	}

	/**
	 * Drops the reminders older than 30 days.
	 */
	public synchronized void clearOutdated() {
		// KEEP_MILLIS is 30 × 86,400,000 = 2,592,000,000 ms; a reminder timestamped 31 days ago
		// parses below this limit and is deleted, one from 29 days ago stays.
		long limit = System.currentTimeMillis() - KEEP_MILLIS;
		for (RemindEventInfo info : queryAllRemind()) {
			Date time = DateUtil.parseDate(info.timestamp);
			// A timestamp for which DateUtil.parseDate returns null is kept, and each delete runs
			// on its own rather than in one transaction.
			if (time != null && time.getTime() < limit) {
				deleteRemind(info);
			}
		}
	}

	private ArrayList<RemindEventInfo> query(String where, String[] args) {
		ArrayList<RemindEventInfo> list = new ArrayList<RemindEventInfo>();
		// Sorting is by the timestamp text, and the getString indexes below follow this column
		// order.
		Cursor c = getReadableDatabase().query(TABLE,
				new String[] { "eventid", "appid", "apptype", "appversion", "appname", "title", "timestamp", "eventtype" },
				where, args, null, null, "timestamp DESC");
		try {
			while (c.moveToNext()) {
				RemindEventInfo info = new RemindEventInfo();
				info.eventid = c.getString(0);
				info.appid = c.getString(1);
				info.apptype = c.getString(2);
				info.appversion = c.getString(3);
				info.appname = c.getString(4);
				info.title = c.getString(5);
				info.timestamp = c.getString(6);
				info.eventtype = c.getString(7);
				list.add(info);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
