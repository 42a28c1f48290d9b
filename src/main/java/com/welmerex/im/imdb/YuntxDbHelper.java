/*
 * Creates and migrates the per-user SQLCipher database for instant-messaging data, and decides
 * where its files are stored. The parent helper receives only the name, cursor factory and
 * version, so this class keeps a Context for its path overrides to find the storage root. onCreate
 * declares every table with IF NOT EXISTS. That lets onUpgrade apply its version-gated column
 * changes and then call onCreate again to add any table that is still absent. The static name
 * builders read the current account and ecid from Global, so both must be loaded before either
 * name is built.
 */
package com.welmerex.im.imdb;

import android.content.Context;

import com.welmerex.db.SDCardSQLiteOpenHelper;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.util.FileUtils;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

public class YuntxDbHelper extends SDCardSQLiteOpenHelper {
	
	/**
	 * Each table-name constant matches a table created in onCreate, including the spelling
	 * im_notcie_ms used by TABLE_IM_NOTICE.
	 */
	public static final String TABLE_IM_USER = "im_contact";
	
	public static final String TABLE_IM_GROUP = "im_group";
	
	public static final String TABLE_IM_GROUP_USER = "im_group_user";

	public static final String TABLE_IM_MEMBER = "im_group_member";

	public static final String TABLE_IM_PERSON_HIS_MS = "im_person_his_ms";

	public static final String TABLE_IM_GROUP_HIS_MS = "im_group_his_ms";

	public static final String TABLE_IM_NOTICE = "im_notcie_ms";
	
	public static final String TABLE_IM_OFFLINEMESSAGE = "im_offline_message";
	
	public static final String TABLE_IM_PUZZLE = "im_group_puzzle";
	
	private static final String TAG = YuntxDbHelper.class.getSimpleName();
	
	/**
	 * Held for getDatabasePath and getprivateDatabasePath, because the super constructor is given
	 * no Context.
	 */
	private Context context;
    
    public YuntxDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(name, factory, version);
        this.context = context;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS  [im_group_user]  ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, [groupid] TEXT, [imaccount] TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS  [im_group_puzzle]  ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, [groupid] TEXT, [imaccount] TEXT,[bitmap] TEXT);");

        db.execSQL("CREATE TABLE IF NOT EXISTS  [im_group]  ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, [groupid] TEXT, [isdiscuss] TEXT, [name] TEXT, [type] INTEGER, [permission] INTEGER, [owner] TEXT, [declared] TEXT, [count] INTEGER,[isnodisturb] INTEGER, [grouptodo] TEXT, [createtime] TEXT, [updatetime] TEXT);");
    	
    	// The person, group and offline message tables share one column layout, so one column set
    	// fits a row written to any of them. Their otherisread, fileisread and isServerRead
    	// columns must stay in step with the onUpgrade steps that add them to older databases.
    	db.execSQL("CREATE TABLE IF NOT EXISTS  [im_person_his_ms]  ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, [messageid] TEXT, [sessionid] TEXT, [sessionname] TEXT, [_from] TEXT, [sendername] TEXT, [_to] TEXT, [timestamp] TEXT, [messagebodytype] INTEGER, [messagestate] INTEGER, [text] TEXT, [filename] TEXT, [filelength] TEXT, [localpath] TEXT, [remotepath] TEXT, [mediadownloadstatus] TEXT, [progress] REAL, [duration] TEXT, [isplay] INTEGER, [isread] INTEGER, [isServerRead] INTEGER, [thumbnaildownloadstatus] INTEGER, [thumbnaillocalpath] TEXT, [thumbnailremotepath] TEXT, [otherisread] INTEGER, [fileisread] INTEGER, [userdata] TEXT);");
    	db.execSQL("CREATE TABLE IF NOT EXISTS  [im_group_his_ms]  ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, [messageid] TEXT, [sessionid] TEXT, [sessionname] TEXT, [_from] TEXT,[sendername] TEXT, [_to] TEXT, [timestamp] TEXT,[messagebodytype] INTEGER, [messagestate] INTEGER, [text] TEXT, [filename] TEXT, [filelength] TEXT, [localpath] TEXT, [remotepath] TEXT, [mediadownloadstatus] TEXT, [progress] REAL, [duration] TEXT, [isplay] INTEGER, [isread] INTEGER, [isServerRead] INTEGER, [thumbnaildownloadstatus] INTEGER, [thumbnaillocalpath] TEXT, [thumbnailremotepath] TEXT, [otherisread] INTEGER, [fileisread] INTEGER, [userdata] TEXT);");
    	// Notice rows hold per-session state such as draft, ordertime and unreadcount beside the
    	// latest message fields.
    	db.execSQL("CREATE TABLE IF NOT EXISTS  [im_notcie_ms]  ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, [sessionid] TEXT, [messageid] TEXT, [sessionname] TEXT, [_from] TEXT, [sendername] TEXT, [isgroup] INTEGER, [isnodisturb] INTEGER,[messagebodytype] INTEGER, [messagestate] INTEGER, [text] TEXT, [draft] TEXT, [ordertime] TEXT, [timestamp] TEXT, [unreadcount] INTEGER, [mediadownloadstatus] TEXT, [otherisread] INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS  [im_contact]  ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, [imaccount] TEXT, [memberid] TEXT, [username] TEXT, [displayname] TEXT, [photo] TEXT, [jianpin] TEXT);");
    	db.execSQL("CREATE TABLE IF NOT EXISTS  [im_offline_message]  ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, [messageid] TEXT, [sessionid] TEXT, [sessionname] TEXT, [_from] TEXT, [sendername] TEXT, [_to] TEXT, [timestamp] TEXT, [messagebodytype] INTEGER, [messagestate] INTEGER, [text] TEXT, [filename] TEXT, [filelength] TEXT, [localpath] TEXT, [remotepath] TEXT, [mediadownloadstatus] TEXT, [progress] REAL, [duration] TEXT, [isplay] INTEGER, [isread] INTEGER, [isServerRead] INTEGER, [thumbnaildownloadstatus] INTEGER, [thumbnaillocalpath] TEXT, [thumbnailremotepath] TEXT, [otherisread] INTEGER, [fileisread] INTEGER, [userdata] TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {    	
        // The version blocks are cumulative, not exclusive. An old version of 5 skips the first
        // two blocks and runs both the <=7 and <=8 blocks, while version 2 runs all four. Later
        // steps belong in a further block in ascending order.
        if (oldVersion <= 2) {
        	// Removes tables used by databases at version 2 or below; the onCreate call at the end
        	// creates the current tables in their place.
        	db.execSQL("drop table im_notice;");
        	db.execSQL("drop table im_historymessage;");
        	db.execSQL("drop table im_fileinfos;");
        }
		
        if (oldVersion <= 3) {
			db.execSQL("alter table im_group add column 'isdiscuss' text;");	
		}
        
        if (oldVersion <= 7) {
			db.execSQL("alter table im_group add column 'grouptodo' text;");	
			db.execSQL("alter table im_person_his_ms add column 'otherisread' integer;");	
			db.execSQL("alter table im_group_his_ms add column 'otherisread' integer;");	
			db.execSQL("alter table im_offline_message add column 'otherisread' integer;");
			db.execSQL("alter table im_person_his_ms add column 'fileisread' integer;");	
			db.execSQL("alter table im_group_his_ms add column 'fileisread' integer;");	
			db.execSQL("alter table im_offline_message add column 'fileisread' integer;");
		}
        
        if (oldVersion <= 8) {
			db.execSQL("alter table im_person_his_ms add column 'isServerRead' integer;");
			db.execSQL("alter table im_group_his_ms add column 'isServerRead' integer;");
			db.execSQL("alter table im_offline_message add column 'isServerRead' integer;");
		}
        
        // create any tables that are still missing after the migration steps
        onCreate(db);
    }
    
	/**
	 * Builds the database file name from the logged-in account and ecid. For example, account u1
	 * and ecid e9 give u1_e9.db, so each account and ecid pair gets its own file.
	 */
	public static String getDbName() {
		PersonInfo personInfo = Global.getInstance().getPersonInfo();
		OaSetInfo settinfo = Global.getInstance().getSettinfo();
		String DATABASE_NAME = personInfo.getAccount() 
				+ "_" + settinfo.getEcid() + ".db";
		return DATABASE_NAME;
	}
	
	/**
	 * Follows the getDbName pattern with an _ecrypto suffix, so u1 and e9 give u1_e9_ecrypto.db, a
	 * file name separate from u1_e9.db.
	 */
	public static String getEcryptoDbName() {
		PersonInfo personInfo = Global.getInstance().getPersonInfo();
		OaSetInfo settinfo = Global.getInstance().getSettinfo();
		String DATABASE_NAME = personInfo.getAccount() 
				+ "_" + settinfo.getEcid() + "_ecrypto.db";
		return DATABASE_NAME;
	}
    
    @Override
    public File getDatabasePath(String name) {
    	// Resolves name under data/db of the app file root. Only the directory is created here;
    	// the database file itself is left for the opener to create.
    	String dbDirPath = AppConstant.getFileRootPath(context) + "data/db";
    	File file = new File(dbDirPath + "/" + name);
    	File file2 = new File(dbDirPath);
		if (!file2.exists()) {
			FileUtils.createDir(file2.getAbsolutePath(),
					Global.getInstance().getContext());
		}
        return file;
    }
    @Override
    public File getprivateDatabasePath(String name) {
    	// Uses the same data/db layout as getDatabasePath but is rooted at
    	// getFileRootPath(context, true), so the same name can resolve to a different file than in
    	// the override above.
    	String dbDirPath = AppConstant.getFileRootPath(context, true) + "data/db";
    	File file = new File(dbDirPath + "/" + name);
    	File file2 = new File(dbDirPath);
    	if (!file2.exists()) {
    		FileUtils.createDir(file2.getAbsolutePath(),
    				Global.getInstance().getContext());
    	}
    	return file;
    }
    
}
