/*
 * Maps plain Java beans onto SQLite rows by reflection: the eligible fields of a class become
 * columns, and values go in and out through ContentValues and Cursor. The database opens with no
 * tables, so addTable must run for a bean class before updateValuesByJavaBean or findAll touch its
 * table, whose name comes from the class's @Table annotation. Writes turn each field into text,
 * 1/0 or NULL, and reads turn columns back by the field's Java type.
 */
package com.welmerex.mobileark.biz.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.tsz.afinal.annotation.sqlite.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * A small SQLite store of Java beans (the app downloads, AppDownloadItem). A bean's table is named
 * by its @Table annotation and has one column per String, int, long or boolean field.
 */
public class AppDBUtil extends SQLiteOpenHelper {

	public static final String DB_NAME = "mobark_app.db";
	public static final String APP_TABLE_NAME = "mobark_appdownload";
	private static final int DB_VERSION = 1;

	public AppDBUtil(Context context) {
		this(context, null);
	}

	public AppDBUtil(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, DB_NAME, factory, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Creates the table for the bean's fields if it is not there yet. */
	public void addTable(String tableName, Object bean) {
		// Example: fields String name, long size and boolean done give "CREATE TABLE IF NOT EXISTS
		// t (name TEXT, size INTEGER, done INTEGER)", so booleans get an INTEGER column and are
		// stored as 1/0.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName + " (");
		boolean first = true;
		for (Field field : columns(bean.getClass())) {
			if (!first) {
				sql.append(", ");
			}
			sql.append(field.getName()).append(isText(field) ? " TEXT" : " INTEGER");
			first = false;
		}
		sql.append(")");
		getWritableDatabase().execSQL(sql.toString());
	}

	/** Stores the bean: updates the rows matching where/args, or adds it when there is none. */
	public void updateValuesByJavaBean(String where, String[] args, Object bean) {
		String table = tableOf(bean.getClass());
		ContentValues values = toValues(bean);
		SQLiteDatabase db = getWritableDatabase();
		// update returns how many rows matched, and only zero leads to the insert, so when several
		// rows match they are all overwritten.
		if (db.update(table, values, where, args) == 0) {
			db.insert(table, null, values);
		}
	}

	/** Deletes the download rows matching where/args. */
	public void deleteItem(String where, String[] args) {
		// Works on APP_TABLE_NAME, not on a bean's @Table name.
		getWritableDatabase().delete(APP_TABLE_NAME, where, args);
	}

	/** Every stored bean of the class. */
	public <T> ArrayList<T> findAll(Class<T> clazz) {
		ArrayList<T> list = new ArrayList<T>();
		Cursor c = getReadableDatabase().query(tableOf(clazz), null, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				T bean = clazz.newInstance();
				for (Field field : columns(clazz)) {
					int index = c.getColumnIndex(field.getName());
					// A field with no column in the table is skipped and keeps the value the
					// no-arg constructor gave it.
					if (index < 0) {
						continue;
					}
					Class<?> type = field.getType();
					if (type == String.class) {
						field.set(bean, c.getString(index));
					} else if (type == int.class) {
						field.setInt(bean, c.getInt(index));
					} else if (type == long.class) {
						field.setLong(bean, c.getLong(index));
					} else {
						// Anything not String, int or long is a boolean here, since columns passes
						// only those four types; any stored value other than 1 reads as false.
						field.setBoolean(bean, c.getInt(index) == 1);
					}
				}
				list.add(bean);
			}
		} catch (InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private static String tableOf(Class<?> clazz) {
		// The class must carry @Table; without it getAnnotation returns null and this call fails.
		return clazz.getAnnotation(Table.class).name();
	}

	private static ContentValues toValues(Object bean) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(bean.getClass())) {
				Object value = field.get(bean);
				if (value instanceof Boolean) {
					values.put(field.getName(), (Boolean) value ? 1 : 0);
				} else if (value == null) {
					values.putNull(field.getName());
				} else {
					// Numbers go in as text, and SQLite's INTEGER column affinity turns numeric
					// text back into integers.
					values.put(field.getName(), value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	private static ArrayList<Field> columns(Class<?> clazz) {
		ArrayList<Field> fields = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			Class<?> type = field.getType();
			// Static and transient fields never become columns, and getDeclaredFields sees only
			// fields declared on this class, not inherited ones.
			if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
				continue;
			}
			if (type == String.class || type == int.class || type == long.class || type == boolean.class) {
				// Lets callers read and set private fields.
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static boolean isText(Field field) {
		return field.getType() == String.class;
	}
}
