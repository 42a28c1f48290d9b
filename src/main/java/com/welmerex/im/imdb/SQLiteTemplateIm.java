package com.welmerex.im.imdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;

import com.welmerex.db.BaseDbManager;
import com.welmerex.db.SQLiteTemplate;
import com.welmerex.util.L;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The IM database's SQLiteTemplate: queries go through db.SQLiteTemplate; every write also tells
 * its Handler (when one is given) that it is done, by a message whose what is the caller's
 * whattodo code, whether or not it succeeded.
 */
public class SQLiteTemplateIm {
	private final BaseDbManager dBManager;
	private final boolean isTransaction;
	private final SQLiteTemplate template;

	public interface RowMapper<T> extends SQLiteTemplate.RowMapper<T> {
	}

	private SQLiteTemplateIm(BaseDbManager dBManager, boolean isTransaction) {
		this.dBManager = dBManager;
		this.isTransaction = isTransaction;
		this.template = SQLiteTemplate.getInstance(dBManager, isTransaction);
	}

	public static SQLiteTemplateIm getInstance(BaseDbManager dBManager, boolean isTransaction) {
		return new SQLiteTemplateIm(dBManager, isTransaction);
	}

	private static void done(int whattodo, Handler handler) {
		if (handler != null) {
			handler.sendEmptyMessage(whattodo);
		}
	}

	/**
	 * A write that fails (a column one table lacks, a null argument) is logged and counts as
	 * nothing written; the Handler is told all the same.
	 */
	private static void failed(String what, RuntimeException e) {
		L.e("SQLiteTemplateIm", what + " failed: " + e);
	}

	/**
	 * Returns the new row id, -1 on failure.
	 */
	public long insert(BaseDbManager manager, String table, ContentValues values, int whattodo, Handler handler) {
		SQLiteDatabase db = manager.openDatabase();
		long rowId = -1;
		if (isTransaction) {
			db.beginTransaction();
		}
		try {
			rowId = db.insert(table, null, values);
			if (isTransaction) {
				db.setTransactionSuccessful();
			}
		} catch (RuntimeException e) {
			failed("insert into " + table, e);
		} finally {
			if (isTransaction) {
				db.endTransaction();
			}
		}
		done(whattodo, handler);
		return rowId;
	}

	/**
	 * Returns the number of rows changed.
	 */
	public int update(BaseDbManager manager, String table, ContentValues values, String whereClause, String[] whereArgs,
			int whattodo, Handler handler) {
		SQLiteDatabase db = manager.openDatabase();
		int count = 0;
		if (isTransaction) {
			db.beginTransaction();
		}
		try {
			count = db.update(table, values, whereClause, whereArgs);
			if (isTransaction) {
				db.setTransactionSuccessful();
			}
		} catch (RuntimeException e) {
			failed("update of " + table, e);
		} finally {
			if (isTransaction) {
				db.endTransaction();
			}
		}
		done(whattodo, handler);
		return count;
	}

	/**
	 * Returns the number of rows deleted.
	 */
	public int deleteByCondition(BaseDbManager manager, String table, String whereClause, String[] whereArgs,
			int whattodo, Handler handler) {
		int count = 0;
		try {
			count = SQLiteTemplate.getInstance(manager, isTransaction).deleteByCondition(table, whereClause, whereArgs);
		} catch (RuntimeException e) {
			failed("delete from " + table, e);
		}
		done(whattodo, handler);
		return count;
	}

	public long insertWithHandler(String table, ContentValues values, int whattodo, Handler handler) {
		return insert(dBManager, table, values, whattodo, handler);
	}

	public int updateWithHandler(String table, ContentValues values, String whereClause, String[] whereArgs,
			int whattodo, Handler handler) {
		return update(dBManager, table, values, whereClause, whereArgs, whattodo, handler);
	}

	public int deleteByConditionWithHandler(String table, String whereClause, String[] whereArgs,
			int whattodo, Handler handler) {
		return deleteByCondition(dBManager, table, whereClause, whereArgs, whattodo, handler);
	}

	/**
	 * The number of rows the query returns.
	 */
	public int getCount(String sql, String[] args) {
		Cursor cursor = dBManager.openDatabase().rawQuery(sql, args);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	public <T> T queryForObject(RowMapper<T> rowMapper, String sql, String[] args) {
		return template.queryForObject(rowMapper, sql, args);
	}

	public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, String[] selectionArgs) {
		return template.queryForList(rowMapper, sql, selectionArgs);
	}

	/**
	 * One page of the query: maxResult rows from row startResult on.
	 */
	public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, int startResult, int maxResult) {
		return template.queryForList(rowMapper, sql, startResult, maxResult);
	}
}
