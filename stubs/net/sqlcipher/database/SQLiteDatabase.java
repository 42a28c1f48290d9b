/* Stand-in for SQLCipher's SQLiteDatabase (its native libraries do not load on the JVM): hands on to android.database.sqlite, without encryption; the password is ignored. */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;

/**
 * Every method passes its arguments to the wrapped platform database, so a file that SQLCipher
 * itself encrypted will not open here, since plain SQLite cannot read it.
 */
public class SQLiteDatabase {
	public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
	public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;
	public static final int CREATE_IF_NECESSARY = android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY;

	/** Cursor factory type of the callers' signatures; callers pass null, so cursors are the platform's own. */
	public interface CursorFactory extends android.database.sqlite.SQLiteDatabase.CursorFactory {
	}

	private final android.database.sqlite.SQLiteDatabase db;

	private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		this.db = db;
	}

	/** SQLCipher loads its native libraries here; the platform SQLite needs nothing. */
	public static void loadLibs(Context context) {
	}

	public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
		return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags));
	}

	public static SQLiteDatabase openOrCreateDatabase(String path, String password, CursorFactory factory) {
		return openDatabase(path, password, factory, CREATE_IF_NECESSARY);
	}

	public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
		return openOrCreateDatabase(file.getPath(), password, factory);
	}

	public void execSQL(String sql) {
		db.execSQL(sql);
	}

	public void execSQL(String sql, Object[] bindArgs) {
		db.execSQL(sql, bindArgs);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return db.rawQuery(sql, selectionArgs);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return db.insert(table, nullColumnHack, values);
	}

	public long replace(String table, String nullColumnHack, ContentValues values) {
		return db.replace(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}

	public void beginTransaction() {
		db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public void endTransaction() {
		db.endTransaction();
	}

	public boolean inTransaction() {
		return db.inTransaction();
	}

	public int getVersion() {
		return db.getVersion();
	}

	public void setVersion(int version) {
		db.setVersion(version);
	}

	public boolean isReadOnly() {
		return db.isReadOnly();
	}

	public String getPath() {
		return db.getPath();
	}

	public boolean isOpen() {
		return db.isOpen();
	}

	public boolean isDbLockedByCurrentThread() {
		return db.isDbLockedByCurrentThread();
	}

	/** The platform no longer reports this; one connection per helper is assumed, as the callers log it only. */
	public boolean isDbLockedByOtherThreads() {
		// This is fixed at false, whereas SQLCipher reports whether a thread other than the caller
		// holds the database lock.
		return false;
	}

	public void close() {
		db.close();
	}
}
