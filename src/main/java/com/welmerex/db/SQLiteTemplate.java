package com.welmerex.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Query helpers over a BaseDbManager's database. Rows are turned into objects by a RowMapper.
 * With isTransaction each write runs in its own transaction.
 */
public class SQLiteTemplate {
	private BaseDbManager dBManager;
	private boolean isTransaction;

	public interface RowMapper<T> {
		T mapRow(Cursor cursor, int index);
	}

	private SQLiteTemplate(BaseDbManager dBManager, boolean isTransaction) {
		this.dBManager = dBManager;
		this.isTransaction = isTransaction;
	}

	public static SQLiteTemplate getInstance(BaseDbManager dBManager, boolean isTransaction) {
		return new SQLiteTemplate(dBManager, isTransaction);
	}

	public void execSQL(String sql) {
		execSQL(sql, new Object[0]);
	}

	public void execSQL(String sql, Object[] bindArgs) {
		SQLiteDatabase db = dBManager.openDatabase();
		if (isTransaction) {
			db.beginTransaction();
		}
		try {
			db.execSQL(sql, bindArgs);
			if (isTransaction) {
				db.setTransactionSuccessful();
			}
		} finally {
			if (isTransaction) {
				db.endTransaction();
			}
		}
	}

	/**
	 * Deletes the rows matching whereClause; returns how many were deleted.
	 */
	public int deleteByCondition(String table, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = dBManager.openDatabase();
		if (isTransaction) {
			db.beginTransaction();
		}
		try {
			int count = db.delete(table, whereClause, whereArgs);
			if (isTransaction) {
				db.setTransactionSuccessful();
			}
			return count;
		} finally {
			if (isTransaction) {
				db.endTransaction();
			}
		}
	}

	/**
	 * The first row mapped, or null when the query returns no row.
	 */
	public <T> T queryForObject(RowMapper<T> rowMapper, String sql, String[] args) {
		Cursor cursor = dBManager.openDatabase().rawQuery(sql, args);
		try {
			if (cursor.moveToFirst()) {
				return rowMapper.mapRow(cursor, 0);
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, String[] selectionArgs) {
		Cursor cursor = dBManager.openDatabase().rawQuery(sql, selectionArgs);
		List<T> list = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * One page of the query: maxResult rows from row startResult on.
	 */
	public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, int startResult, int maxResult) {
		return queryForList(rowMapper, sql + " limit ? offset ?",
				new String[] { String.valueOf(maxResult), String.valueOf(startResult) });
	}
}
