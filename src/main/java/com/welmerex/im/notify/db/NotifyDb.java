/*
 * Keeps fetched notices in one local SQLite table shared by every account on the device, with each
 * row keyed by the pair (account, noticeuuid). Every read and write is filtered by the current
 * login account from account(), so each account sees only its own rows. Saving skips rows whose
 * key already exists, which is how a stored read state survives a refetch; updateNotify is the way
 * to change a stored row. All public methods are synchronized on the one instance.
 */
package com.welmerex.im.notify.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.obj.NotifyEventInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The notices (announcements) fetched from the server, per login account, newest first.
 */
public class NotifyDb extends SQLiteOpenHelper {
	private static final String TABLE = "notify";
	private static NotifyDb instance;

	private NotifyDb(Context context) {
		// Schema version 1 with an empty onUpgrade: raising the version alone leaves the existing
		// table unchanged.
		super(context, "notify.db", null, 1);
	}

	public static synchronized NotifyDb getInstance() {
		if (instance == null) {
			instance = new NotifyDb(Global.getInstance().getContext().getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (account TEXT, noticeuuid TEXT, title TEXT, content TEXT, source TEXT,"
				+ " noticetime TEXT, hasattach TEXT, isunread TEXT, attachments TEXT, PRIMARY KEY (account, noticeuuid))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private static String account() {
		String account = Global.getInstance().getPersonInfo().getAccount();
		// A null account becomes "" so it can be bound as a where argument; rows saved while it is
		// null are filed under that empty value.
		return account == null ? "" : account;
	}

	/**
	 * Stores new notices; a notice already stored keeps its read state.
	 */
	public synchronized void saveNotifyList(List<NotifyEventInfo> list) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (NotifyEventInfo info : list) {
				ContentValues values = toValues(info);
				values.put("account", account());
				values.put("noticeuuid", info.noticeuuid);
				// CONFLICT_IGNORE leaves an existing row wholly untouched, title and content
				// included, not just its isunread; the whole batch commits together or not at all.
				db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The time of the newest notice stored, "" when there is none; the server sends what is newer.
	 */
	public synchronized String getTimeStamp() {
		Cursor c = getReadableDatabase().rawQuery("SELECT max(noticetime) FROM " + TABLE + " WHERE account=?",
				new String[] { account() });
		try {
			// max() over no rows still yields one row holding NULL, which the null check below
			// turns into "".
			String time = c.moveToFirst() ? c.getString(0) : null;
			return time == null ? "" : time;
		} finally {
			c.close();
		}
	}

	public synchronized ArrayList<NotifyEventInfo> queryAllNotify() {
		return query("account=?", new String[] { account() });
	}

	public synchronized ArrayList<NotifyEventInfo> queryUnreadNotify() {
		return query("account=? AND isunread=?", new String[] { account(), "1" });
	}

	/**
	 * The newest notice, or null.
	 */
	public synchronized NotifyEventInfo getLatestNotice() {
		ArrayList<NotifyEventInfo> all = queryAllNotify();
		// Relies on query ordering by noticetime DESC, so index 0 is the newest; it loads every
		// notice of the account to return one.
		return all.isEmpty() ? null : all.get(0);
	}

	public synchronized void updateNotify(NotifyEventInfo info) {
		// toValues leaves out account and noticeuuid, so the key is never rewritten; when no row
		// matches, nothing changes and no error is raised.
		getWritableDatabase().update(TABLE, toValues(info), "account=? AND noticeuuid=?",
				new String[] { account(), info.noticeuuid });
	}

	/**
	 * Deletes one notice, or all of them when info is null.
	 */
	public synchronized void deleteNotify(NotifyEventInfo info) {
		if (info == null) {
			getWritableDatabase().delete(TABLE, "account=?", new String[] { account() });
		} else {
			getWritableDatabase().delete(TABLE, "account=? AND noticeuuid=?", new String[] { account(), info.noticeuuid });
		}
	}

	private static ContentValues toValues(NotifyEventInfo info) {
		ContentValues values = new ContentValues();
		values.put("title", info.title);
		values.put("content", info.content);
		values.put("source", info.source);
		values.put("noticetime", info.noticeTime);
		values.put("hasattach", info.hasAttach);
		values.put("isunread", info.isUnRead);
		values.put("attachments", info.attachments);
		return values;
	}

	private ArrayList<NotifyEventInfo> query(String where, String[] args) {
		ArrayList<NotifyEventInfo> list = new ArrayList<NotifyEventInfo>();
		// Columns are read back by position in this order by the getString calls below, so adding
		// a column means changing both; sorting compares noticetime as text.
		Cursor c = getReadableDatabase().query(TABLE,
				new String[] { "noticeuuid", "title", "content", "source", "noticetime", "hasattach", "isunread", "attachments" },
				where, args, null, null, "noticetime DESC");
		try {
			while (c.moveToNext()) {
				NotifyEventInfo info = new NotifyEventInfo();
				info.noticeuuid = c.getString(0);
				info.title = c.getString(1);
				info.content = c.getString(2);
				info.source = c.getString(3);
				info.noticeTime = c.getString(4);
				info.hasAttach = c.getString(5);
				info.isUnRead = c.getString(6);
				info.attachments = c.getString(7);
				list.add(info);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
