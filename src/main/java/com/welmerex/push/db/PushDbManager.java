/*
 * getInstance keeps one manager per process. The manager lazily creates one helper. The helper
 * places pushmsg.db in data/db under the app's file root rather than the default database folder,
 * and makes that folder on every path lookup. The database type is SQLCipher's. At version 1,
 * onCreate makes t_messageinfo and onUpgrade does nothing.
 */
package com.welmerex.push.db;

import android.content.Context;

import com.welmerex.db.BaseDbManager;
import com.welmerex.db.SDCardSQLiteOpenHelper;
import com.welmerex.mobileark.model.AppConstant;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The push message database (pushmsg.db under the app's data/db folder) with the table
 * t_messageinfo that PushMsgManager reads and writes.
 */
public class PushDbManager extends BaseDbManager {
	private static final String DB_NAME = "pushmsg.db";
	private static final int VERSION = 1;
	private static PushDbManager dBManager = null;

	private Context context;
	private PushDbHelper helper;

	private PushDbManager(Context context) {
		// The application context is kept, so the singleton holds no activity.
		this.context = context.getApplicationContext();
	}

	public static PushDbManager getInstance(Context context) {
		// Only the first caller's context is used; contexts passed later are ignored.
		if (dBManager == null) {
			dBManager = new PushDbManager(context);
		}
		return dBManager;
	}

	@Override
	public SDCardSQLiteOpenHelper getDatabaseHelper() {
		if (helper == null) {
			helper = new PushDbHelper(context);
		}
		return helper;
	}

	private static class PushDbHelper extends SDCardSQLiteOpenHelper {
		private Context context;

		PushDbHelper(Context context) {
			super(DB_NAME, null, VERSION);
			this.context = context;
		}

		@Override
		public File getDatabasePath(String name) {
			File dir = new File(AppConstant.getFileRootPath(context) + "data/db/");
			// mkdirs runs on every lookup and does nothing when the folder already exists.
			dir.mkdirs();
			return new File(dir, name);
		}

		@Override
		public File getprivateDatabasePath(String name) {
			// Both path lookups resolve to the same file.
			return getDatabasePath(name);
		}

		/**
		 * The UNIQUE rule on appid, cookie and messageinfo means a second row for the same message
		 * hits a constraint conflict, and the insert's conflict mode decides the result. isreaded
		 * starts at 0.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// one row per message: appid = ecid, cookie = account, messageinfo = download url,
			// channel = content, addational = source
			db.execSQL("CREATE TABLE IF NOT EXISTS t_messageinfo (id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " appid TEXT, messageinfo TEXT, title TEXT, cookie TEXT, updated TEXT,"
					+ " isreaded INTEGER DEFAULT 0, channel TEXT, addational TEXT,"
					+ " UNIQUE (appid, cookie, messageinfo));");
		}

		/**
		 * Raising VERSION with this empty body leaves an existing table's schema unchanged.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
