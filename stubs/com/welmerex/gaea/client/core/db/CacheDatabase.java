/* Stand-in for the ExMobi engine (not rebuilt): its key/value cache database, an SQLite file under the engine's data/db/ made with the given create statement. */
package com.welmerex.gaea.client.core.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.gaea.client.core.ClientGlobal;

import java.io.File;

public class CacheDatabase {
	private SQLiteDatabase db;

	public void open(String name, String createSql) {
		File file = new File(ClientGlobal.getRootPath() + "data/db/" + name);
		file.getParentFile().mkdirs();
		boolean fresh = !file.exists();
		db = SQLiteDatabase.openOrCreateDatabase(file, null);
		if (fresh) {
			db.execSQL(createSql);
		}
	}

	/** The first column of the first row, or null. */
	public String queryString(String sql) {
		Cursor c = db.rawQuery(sql, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}
}
