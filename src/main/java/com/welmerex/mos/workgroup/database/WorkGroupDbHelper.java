/*
 * Defines the schema of the work-group SQLCipher database and decides where its file lives.
 * onCreate runs one CREATE TABLE IF NOT EXISTS per table, for persons, groups, articles, hot
 * articles, article replies, messages and message-to-user links. Every statement is built from the
 * public column constants, which other code can reuse in its queries. onUpgrade only reruns
 * onCreate. getEcryptoDbName derives a file name from the global account and ecid, and the two
 * path overrides map a name to a file under a data/db folder, creating that folder first when it
 * is missing.
 */
package com.welmerex.mos.workgroup.database;

import android.content.Context;

import com.welmerex.db.SDCardSQLiteOpenHelper;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.util.FileUtils;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Extends the SD-card open helper and works with SQLCipher's SQLiteDatabase; the Context it keeps
 * is used only to resolve the file root in the two path overrides.
 */
public class WorkGroupDbHelper extends SDCardSQLiteOpenHelper {
	
	// log tag
	private static final String TAG = WorkGroupDbHelper.class.getSimpleName();
	
	// database
	public static final String ECRYPTODATABASE_NAME = "wg_group_ecrypto.db";
	
	// TABLE_WG_GROUP_PERSON_TABLE  information
	public static final String TABLE_WG_GROUP_PERSON_TABLE = "wg_group_userinfo";
	/**
	 * Person table columns; userid is the text primary key and the other four are nullable text.
	 */
	public static final String TABLE_WG_GROUP_PERSON_TABLE_COL_USERID = "userid";
	public static final String TABLE_WG_GROUP_PERSON_TABLE_COL_NAME = "name";
	public static final String TABLE_WG_GROUP_PERSON_TABLE_COL_JIANPIN = "jianpin";
	public static final String TABLE_WG_GROUP_PERSON_TABLE_COL_PINYIN = "pinyin";
	public static final String TABLE_WG_GROUP_PERSON_TABLE_COL_PHOTO = "photo";
	
	//TABLE_WG_GROUP_TABLE information
	public static final String TABLE_WG_GROUP_TABLE = "wg_group";
	/**
	 * Group table columns; id is the text primary key, type is NOT NULL so a row without it is
	 * rejected, and sequ is the only int column.
	 */
	public static final String TABLE_WG_GROUP_TABLE_COL_ID = "id";
	public static final String TABLE_WG_GROUP_TABLE_COL_NAME = "name";
	public static final String TABLE_WG_GROUP_TABLE_COL_TYPE = "type";
	public static final String TABLE_WG_GROUP_TABLE_COL_REMARKS = "remarks";
	public static final String TABLE_WG_GROUP_TABLE_COL_COVER = "cover";
	public static final String TABLE_WG_GROUP_TABLE_COL_CREATOR = "creator";
	public static final String TABLE_WG_GROUP_TABLE_COL_ADMINISTRATOR = "administrator";
	public static final String TABLE_WG_GROUP_TABLE_COL_SEQU = "sequ";
	
	//TABLE_WG_GROUP_ARTICLE_TABLE information
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE = "wg_group_article";
	/**
	 * Column names shared by the article table and the hot-article table, which onCreate defines
	 * identically with a composite key of groupid and id, so one article id may appear once per
	 * group.
	 */
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPID = "groupid";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPNAME = "groupname";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_ID = "id";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_TOP = "top";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_AUTHOR_ID = "author_id";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_ADMINISTRATOR = "administrator";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_ISFAV = "isfav";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_TYPE = "type";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_SUBJECT = "subject";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_IMAGES = "images";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_LOCATION = "location";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_GPS = "gps";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_MARS = "mars";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_SNAPSHOT = "snapshot";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_VIDEO = "video";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_PT = "pt";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_LIKES ="likes";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_LIKED ="liked";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_REPLY ="reply";
	
	//TABLE_WG_GROUP_HOTARTICLE_TABLE information
	public static final String TABLE_WG_GROUP_HOTARTICLE_TABLE = "wg_group_hotarticle";
	
	//articledraftinfo table table information
	public static final String TABLE_WG_GROUP_ARTICLE_DRAF_TABLE = "wg_group_article_draf";
	
	//replay table information
	public static final String TABLE_WG_GROUP_ARTICLE_REPLY_TABLE = "wg_group_article_reply";
	/**
	 * Reply table columns; rows are keyed by the pair of id and articleid, and c is the only ntext
	 * column.
	 */
	public static final String TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_ID = "id";
	public static final String TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_ARTICLEID="articleid";
	public static final String TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_RUID = "ruid";
	public static final String TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_OUID = "ouid";
	public static final String TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_C = "c";
	
	//image table information
	public static final String TABLE_WG_GROUP_ARTICLE_IMAGE_TABLE = "wg_group_article_image";
	
	//m7口袋群组消息表
	public static final String TABLE_WG_GROUP_MESSAGE_TABLE = "wg_group_message";
	/**
	 * Message table columns, keyed by id alone.
	 */
	public static final String TABLE_WG_GROUP_MESSAGE_TABLE_COL_ID = "id";
	public static final String TABLE_WG_GROUP_MESSAGE_TABLE_COL_MSGTYPE = "msgtype";
	public static final String TABLE_WG_GROUP_MESSAGE_TABLE_COL_SUBTYPE = "subtype";
	/**
	 * from is an SQL keyword; onCreate brackets every column name, which is what lets it serve as
	 * a column here, and any hand-written SQL on this column needs the same quoting.
	 */
	public static final String TABLE_WG_GROUP_MESSAGE_TABLE_COL_FROM = "from";
	public static final String TABLE_WG_GROUP_MESSAGE_TABLE_COL_TITLE = "title";
	public static final String TABLE_WG_GROUP_MESSAGE_TABLE_COL_PAYLOAD = "payload";
	public static final String TABLE_WG_GROUP_MESSAGE_TABLE_COL_OCCURTIME = "occurtime";
	public static final String TABLE_WG_GROUP_MESSAGE_TABLE_COL_FROMTS = "fromts";
	public static final String TABLE_WG_GROUP_MESSAGE_TABLE_COL_ISOPTION = "isoption";
	
	//m7口袋群组消息用户对应表
	public static final String TABLE_WG_GROUP_MESSAGE_USERID_TABLE = "wg_group_message_userid";
	/**
	 * Link table from user to message id with neither a primary key nor a unique constraint, so
	 * inserting the same userid and mid twice keeps two rows.
	 */
	public static final String TABLE_WG_GROUP_MESSAGE_USERID_TABLE_COL_USERID = "userid";
	public static final String TABLE_WG_GROUP_MESSAGE_USERID_TABLE_COL_MID = "mid";
	
	/**
	 * 本地资源管理上下文
	 */
	private Context context = null;
	
	/**
	 * Passes name, factory and version to the parent and keeps context for the path overrides
	 * below; context itself is not passed to the parent.
	 */
	public WorkGroupDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(name, factory, version);
		this.context = context;
	}

	/**
	 * Creates seven tables in a fixed order, each with CREATE TABLE IF NOT EXISTS, so calling it
	 * on a database that already has some of them only adds the missing ones and leaves existing
	 * rows untouched.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// One string is reused for every statement, and each statement runs before the next is
		// assigned, so an exception from one statement stops creation of every table after it.
		String creatsql = "";
		//用户信息表
		creatsql = "CREATE TABLE IF NOT EXISTS ["+TABLE_WG_GROUP_PERSON_TABLE+"](\n"+
				"["+TABLE_WG_GROUP_PERSON_TABLE_COL_USERID+"] text PRIMARY KEY UNIQUE NOT NULL\n" +
				",["+TABLE_WG_GROUP_PERSON_TABLE_COL_NAME+"] text\n"+
				",["+TABLE_WG_GROUP_PERSON_TABLE_COL_JIANPIN+"] text\n"+
				",["+TABLE_WG_GROUP_PERSON_TABLE_COL_PINYIN+"] text\n"+
				",["+TABLE_WG_GROUP_PERSON_TABLE_COL_PHOTO+"] text\n"+
				");";
		db.execSQL(creatsql);
		//群组信息表
		creatsql = "CREATE TABLE IF NOT EXISTS ["+TABLE_WG_GROUP_TABLE+"](\n"+
				"["+TABLE_WG_GROUP_TABLE_COL_ID+"] text PRIMARY KEY UNIQUE NOT NULL\n"+
				",["+TABLE_WG_GROUP_TABLE_COL_NAME+"] text\n"+
				",["+TABLE_WG_GROUP_TABLE_COL_TYPE+"] char NOT NULL\n"+
				",["+TABLE_WG_GROUP_TABLE_COL_REMARKS+"] text\n"+
				",["+TABLE_WG_GROUP_TABLE_COL_COVER+"] text\n"+
				",["+TABLE_WG_GROUP_TABLE_COL_CREATOR+"] text\n"+
				",["+TABLE_WG_GROUP_TABLE_COL_ADMINISTRATOR+"] text\n"+
				",["+TABLE_WG_GROUP_TABLE_COL_SEQU+"] int\n"+
				");";
		db.execSQL(creatsql);
		//文章信息表
		creatsql = "CREATE TABLE IF NOT EXISTS ["+TABLE_WG_GROUP_ARTICLE_TABLE+"](\n"+
				"["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPID+"] text NOT NULL\n"+
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPNAME+"] text\n"+
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_ID+"] text NOT NULL\n"+
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_TOP+"] text\n"+
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_AUTHOR_ID+"] text\n"+
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_ADMINISTRATOR+"] text\n"+
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_ISFAV+"] text\n"+
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_TYPE+"] text\n"+
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_SUBJECT+"] ntext\n"+
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_IMAGES+"] ntext\n"+
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_LOCATION+"] text\n"+
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_GPS+"] text\n"+
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_MARS+"] text\n"+
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_SNAPSHOT+"] text\n"+
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_VIDEO+"] text\n"+
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_PT+"] text\n"+
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_REPLY+"] text\n" +
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_LIKES+"] text\n"+
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_LIKED+"] text\n"+
				", PRIMARY KEY("+TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPID+","+TABLE_WG_GROUP_ARTICLE_TABLE_COL_ID+") " +
				"  \n"+
				") ;";
		// The primary key covers groupid and id together, so neither column is unique on its own.
		db.execSQL(creatsql);
		//热门文章表
		creatsql = "CREATE TABLE IF NOT EXISTS ["+TABLE_WG_GROUP_HOTARTICLE_TABLE+"](\n"+
				"["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPID+"] text NOT NULL\n"+
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPNAME+"] text\n"+
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_ID+"] text NOT NULL\n"+
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_TOP+"] text\n"+
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_AUTHOR_ID+"] text\n"+
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_ADMINISTRATOR+"] text\n"+
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_ISFAV+"] text\n"+
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_TYPE+"] text\n"+
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_SUBJECT+"] ntext\n"+
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_IMAGES+"] ntext\n"+
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_LOCATION+"] text\n"+
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_GPS+"] text\n"+
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_MARS+"] text\n"+
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_SNAPSHOT+"] text\n"+
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_VIDEO+"] text\n"+
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_PT+"] text\n"+
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_REPLY+"] text\n" +
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_LIKES+"] text\n"+
				",["+TABLE_WG_GROUP_ARTICLE_TABLE_COL_LIKED+"] text\n"+
				", PRIMARY KEY("+TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPID+","+TABLE_WG_GROUP_ARTICLE_TABLE_COL_ID+") " +
				"  \n"+
				") ;";
		// Hot-article rows use the same columns and key as the article table, so one set of column
		// names writes a record to either table.
		db.execSQL(creatsql);
		//评论表
		creatsql = "CREATE TABLE IF NOT EXISTS ["+TABLE_WG_GROUP_ARTICLE_REPLY_TABLE+"](\n"+
				"["+TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_ID+"] text NOT NULL\n"+
				",["+TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_ARTICLEID+"] text NOT NULL\n"+
				",["+TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_RUID+"] text\n"+
				",["+TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_OUID+"] text\n"+
				",["+TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_C+"] ntext\n"+
				", Primary Key("+TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_ID+","+TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_ARTICLEID+") " +
				"  \n"+
				") ;";
		// The reply key is id plus articleid, so equal reply ids under different articles do not
		// clash.
		db.execSQL(creatsql);
		//m7口袋消息表
		creatsql = "CREATE TABLE IF NOT EXISTS ["+TABLE_WG_GROUP_MESSAGE_TABLE+"](\n"+
				"["+TABLE_WG_GROUP_MESSAGE_TABLE_COL_ID+"] text PRIMARY KEY UNIQUE NOT NULL\n"+
				",["+TABLE_WG_GROUP_MESSAGE_TABLE_COL_MSGTYPE+"] text \n"+
				",["+TABLE_WG_GROUP_MESSAGE_TABLE_COL_SUBTYPE+"] text \n"+
				",["+TABLE_WG_GROUP_MESSAGE_TABLE_COL_FROM+"] text \n"+
				",["+TABLE_WG_GROUP_MESSAGE_TABLE_COL_TITLE+"] text \n"+
				",["+TABLE_WG_GROUP_MESSAGE_TABLE_COL_PAYLOAD+"] ntext \n"+
				",["+TABLE_WG_GROUP_MESSAGE_TABLE_COL_OCCURTIME+"] text \n"+
				",["+TABLE_WG_GROUP_MESSAGE_TABLE_COL_FROMTS+"] text \n"+
				",["+TABLE_WG_GROUP_MESSAGE_TABLE_COL_ISOPTION+"] text \n"+
				") ;";
		db.execSQL(creatsql);
		//m7口袋消息用户对应表
		creatsql = "CREATE TABLE IF NOT EXISTS ["+TABLE_WG_GROUP_MESSAGE_USERID_TABLE+"](\n"+
				"["+TABLE_WG_GROUP_MESSAGE_USERID_TABLE_COL_USERID+"] text NOT NULL\n"+
				",["+TABLE_WG_GROUP_MESSAGE_USERID_TABLE_COL_MID+"] text NOT NULL\n"+
				");";
		db.execSQL(creatsql);
		
	}

	/**
	 * Reruns onCreate whatever the versions are; since every statement uses IF NOT EXISTS, an
	 * upgrade only creates tables that are missing and neither alters columns nor drops data in
	 * tables that already exist.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
	
	/**
	 * 获取加密数据库文件名
	 * @return
	 */
	public static String getEcryptoDbName() {
		//获取用户信息
		PersonInfo personInfo = Global.getInstance().getPersonInfo();
		//获取相关设置信息
		OaSetInfo settinfo = Global.getInstance().getSettinfo();
		// Needs Global's person and settings info to be set, because a null from either getter
		// throws NullPointerException here. Example: account u1 and ecid 9 give
		// u1_9_wg_group_ecrypto.db, so each account and ecid pair gets its own file.
		String DATABASE_NAME = personInfo.getAccount()+"_"+settinfo.getEcid()+"_"+ECRYPTODATABASE_NAME;
		return DATABASE_NAME;
	}
	
	/**
	 * Resolves name under data/db below the file root from AppConstant; the root string is joined
	 * directly to data/db, so the root's trailing separator shapes the final path. The folder is
	 * created if absent, but the database file itself is not.
	 */
	@Override
	public File getDatabasePath(String name) {
		
		String pathxxx = AppConstant.getFileRootPath(context)
				+ "data/db";
		File file = new File(pathxxx + "/" + name);
		File file2 = new File(pathxxx);
		if (!file2.exists()) {
			FileUtils.createDir(file2.getAbsolutePath(), Global.getInstance()
					.getContext());
		}
		return file;
	}   
	
	/**
	 * Uses the same layout as getDatabasePath, but takes its root from the two-argument
	 * getFileRootPath call with true.
	 */
	@Override
	public File getprivateDatabasePath(String name) {
		
		//配置文件路径参数
		String pathxxx = AppConstant.getFileRootPath(context,true)
				+ "data/db";
		
		File file = new File(pathxxx + "/" + name);
		File file2 = new File(pathxxx);
		if (!file2.exists()) {
			FileUtils.createDir(file2.getAbsolutePath(), Global.getInstance()
					.getContext());
		}
		return file;
	}  
	
	
	
}
