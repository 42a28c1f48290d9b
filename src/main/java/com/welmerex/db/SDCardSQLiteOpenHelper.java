package com.welmerex.db;

import android.os.Environment;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * An encrypted-database open helper whose file the subclass places: getDatabasePath (under the
 * app's file root on external storage) while external storage is mounted, else
 * getprivateDatabasePath (the app's private root). Creation and upgrades work as in
 * android.database.sqlite.SQLiteOpenHelper, keyed by the database's user_version.
 */
public abstract class SDCardSQLiteOpenHelper {
	private final String mName;
	private final SQLiteDatabase.CursorFactory mFactory;
	private final int mNewVersion;
	private SQLiteDatabase mDatabase;

	public SDCardSQLiteOpenHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
		mName = name;
		mFactory = factory;
		mNewVersion = version;
	}

	public abstract File getDatabasePath(String name);

	public abstract File getprivateDatabasePath(String name);

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public void onOpen(SQLiteDatabase db) {
	}

	/**
	 * Opens (creating or upgrading) the database with the given key; later calls return the same
	 * open connection.
	 */
	public synchronized SQLiteDatabase getWritableDatabase(String password) {
		if (mDatabase != null && mDatabase.isOpen()) {
			return mDatabase;
		}
		File file = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? getDatabasePath(mName) : getprivateDatabasePath(mName);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), password, mFactory,
				SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
		int version = db.getVersion();
		if (version != mNewVersion) {
			db.beginTransaction();
			try {
				if (version == 0) {
					onCreate(db);
				} else {
					onUpgrade(db, version, mNewVersion);
				}
				db.setVersion(mNewVersion);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		onOpen(db);
		mDatabase = db;
		return db;
	}

	public synchronized SQLiteDatabase getReadableDatabase(String password) {
		return getWritableDatabase(password);
	}

	public synchronized boolean isOpen() {
		return mDatabase != null && mDatabase.isOpen();
	}

	public synchronized void close() {
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
		}
		mDatabase = null;
	}
}
