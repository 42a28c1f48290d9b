package com.welmerex.im.imdb;

import com.welmerex.db.SDCardSQLiteOpenHelper;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Database of the splash images: table loading_img, one row per downloaded image with its type
 * (1 holiday image shown between startTime and endTime as yyyyMMdd, 0 default image), its id and
 * its file path. Lives beside the IM database in "data/db" under the app's file root.
 */
public class LoadingImageDbHelper extends SDCardSQLiteOpenHelper {

	public LoadingImageDbHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS [loading_img] ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [imageId] TEXT, [imageType] INTEGER, [startTime] TEXT, [endTime] TEXT, [imagePath] TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// the rows are only a cache of the server's list: start again
		db.execSQL("DROP TABLE IF EXISTS [loading_img];");
		onCreate(db);
	}

	@Override
	public File getDatabasePath(String name) {
		return dbFile(AppConstant.getFileRootPath(Global.getInstance().getContext()), name);
	}

	@Override
	public File getprivateDatabasePath(String name) {
		return dbFile(AppConstant.getFileRootPath(Global.getInstance().getContext(), true), name);
	}

	private static File dbFile(String root, String name) {
		File dir = new File(root + "data/db");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, name);
	}
}
