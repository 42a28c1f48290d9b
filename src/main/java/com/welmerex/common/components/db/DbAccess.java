package com.welmerex.common.components.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;

/**
 * One SQLite database file in a sub-folder of the app's database directory.
 */
public class DbAccess {
	private static final String TAG = "DbAccess";

	private final File mFile;
	private SQLiteDatabase mDb;

	public DbAccess(String folder, String name, Context context) {
		File dir = new File(context.getDatabasePath(name).getParentFile(), folder);
		mFile = new File(dir, name);
	}

	/**
	 * Opens the file, creating it and its folder when missing. False when it cannot be opened.
	 */
	public boolean open() {
		try {
			mFile.getParentFile().mkdirs();
			mDb = SQLiteDatabase.openOrCreateDatabase(mFile, null);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "open " + mFile + " failed", e);
			mDb = null;
			return false;
		}
	}

	public void close() {
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
	}

	public SQLiteDatabase getDb() {
		return mDb;
	}
}
