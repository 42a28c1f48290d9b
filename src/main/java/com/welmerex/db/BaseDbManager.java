package com.welmerex.db;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Owns one encrypted database: the subclass supplies the open helper, this class the key.
 */
public abstract class BaseDbManager {
	private String password = "";

	public abstract SDCardSQLiteOpenHelper getDatabaseHelper();

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * The open database (opened on first use with the key from setPassword).
	 */
	public SQLiteDatabase openDatabase() {
		return getDatabaseHelper().getWritableDatabase(password);
	}
}
