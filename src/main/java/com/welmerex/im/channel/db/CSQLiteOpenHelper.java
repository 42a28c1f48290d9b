/*
 * Supplies the SQLCipher-backed helper for the channel tables. It places the database files under
 * the app file root in data/db, creating that folder when it is missing, and builds five tables on
 * create. On upgrade only two tables are dropped and rebuilt. The others keep their rows because
 * every create statement uses IF NOT EXISTS.
 */
package com.welmerex.im.channel.db;

import com.welmerex.db.SDCardSQLiteOpenHelper;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.util.FileUtils;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

public class CSQLiteOpenHelper extends SDCardSQLiteOpenHelper{
	private static String TAG = CSQLiteOpenHelper.class.getSimpleName();
	public CSQLiteOpenHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(name, factory, version);
		
	}
	
	/**
	 * Resolves the shared-storage file by plain concatenation, root + "data/db/" + name. For
	 * example, name "c.db" gives <root>data/db/c.db, so the root path must already end with a
	 * separator to form a subfolder.
	 */
	@Override
	public File getDatabasePath(String name) {
		File sd = new File(AppConstant.getFileRootPath(Global.getInstance().getContext())+"data/db/"+ name);
		String dirPath = sd.getParent();
		
		// The folder is created only when it is missing; the database file itself is not created
		// here.
		if (!sd.getParentFile().exists()) {
			FileUtils.createDir(dirPath,Global.getInstance().getContext());
		}
			
		sd = new File(AppConstant.getFileRootPath(Global.getInstance().getContext())+"data/db/"+ name);
		return sd;
	}
	
	/**
	 * Uses the same layout for the private location, through the getFileRootPath overload with
	 * true and with File.separator between the parts. The existence check is made on the data/db
	 * folder built separately in dirPath.
	 */
	@Override
	public File getprivateDatabasePath(String name) {
		File sd = new File(AppConstant.getFileRootPath(Global.getInstance().getContext(),true)+"data"+File.separator+"db"+File.separator+ name);
		String dirPath=AppConstant.getFileRootPath(Global.getInstance().getContext(),true)+"data"+File.separator+"db";
		File dbFiless=new File(dirPath);
		if (!dbFiless.exists()) {
			FileUtils.createDir(dbFiless.getAbsolutePath(),Global.getInstance().getContext());
		}
		return sd;
	}
	

	/**
	 * Nothing runs when the database opens; all schema work happens in onCreate and onUpgrade.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS t_channel_timestamp (timestamp TEXT, username TEXT"+
							 " ) ;");
		db.execSQL("CREATE TABLE IF NOT EXISTS t_ark_channel (channelid INTEGER PRIMARY KEY AUTOINCREMENT,"+
				" channelcode TEXT, channelname TEXT, channeltype TEXT, logourl TEXT, username TEXT, col7 TEXT,"+
				" summary TEXT, col8 TEXT"+
							 " ) ;");
		db.execSQL("CREATE TABLE IF NOT EXISTS t_channel_latest_content (contentid INTEGER PRIMARY KEY AUTOINCREMENT, channelcode TEXT, contenttitle TEXT, publishtime TEXT,"+
				" unreadnum INT"+
				" ) ;");
		db.execSQL("CREATE TABLE IF NOT EXISTS t_channel_content (id INTEGER PRIMARY KEY AUTOINCREMENT, contentid TEXT, " +
				"publishtime TEXT, channelcode TEXT, contentauthor TEXT, contenttitle TEXT, " +
				"contenturl TEXT, summary TEXT, thumbimageid TEXT, type TEXT DEFAULT '5', commentflg TEXT DEFAULT '0', commcount TEXT"+
							 ") ;");
		// Menu rows have no primary key, so the same channelid and menuid pair can be stored more
		// than once.
		db.execSQL("CREATE TABLE IF NOT EXISTS t_ark_channel_menu (channelid TEXT NOT NULL, menuid TEXT NOT NULL, menuname TEXT, parentid TEXT, contentype TEXT,"+
		" menuinfo TEXT, originalurl TEXT, sequ TEXT"+
				" ) ;");
		
	}

	/**
	 * Whatever the old and new versions are, only t_ark_channel and t_channel_timestamp are
	 * dropped. The other three tables keep their rows and old columns, because onCreate skips
	 * tables that already exist.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS t_ark_channel");
		db.execSQL("DROP TABLE IF EXISTS t_channel_timestamp");
		onCreate(db);
	}
}
