/*
 * Stores the app's instant-message data in one database opened through ImDbManager with
 * GlobalSet.ENKEY as its password. The data covers person and group message history, the
 * per-session list in im_notcie_ms, groups, group members, im_group_puzzle rows, contacts and
 * offline messages. A single instance is created by getInstance, and its constructor runs initDB,
 * which opens the database and moves rows over from an older database file when one is present.
 * All later methods work through the static manager that initDB sets, so getInstance must be
 * called before any of them. Each method fetches SQLiteTemplateIm.getInstance(manager,false),
 * passes whattodo and handler through to that template on writes, and turns rows into model
 * objects through RowMapper callbacks and the models' setAllValue helpers.
 */
package com.welmerex.im.imdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Handler;

import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.SQLiteTemplateIm.RowMapper;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.iminfo.Notice;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.im.iminfo.YuntxGroupMsg;
import com.welmerex.im.iminfo.YuntxGroupPersionInfo;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.im.iminfo.YuntxPersionMsg;
import com.welmerex.im.yuntx.YuntxChattingHelper;
import com.welmerex.loc.utils.Log;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.util.L;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.commons.lang.StringUtils;

/**
 * Lazily created singleton whose instance methods all share the static manager below; none of them
 * keeps any other per-call state.
 */
public class YuntxMsgManger{


	/**
	 * Context of the first getInstance call; only initDB uses it, to open the database.
	 */
	private Context context;
	/**
	 * volatile so that the double-checked lock in getInstance never hands another thread an
	 * instance whose constructor has not finished.
	 */
	private static volatile YuntxMsgManger mYuntxMsgManager=null;
	/**
	 * Database handle set by initDB and read by every other method; it is static, so it outlives
	 * any one caller.
	 */
	private static ImDbManager manager=null;
	
	/**
	 * initDB runs inside the constructor, so the database is opened and any migration completes
	 * while getInstance still holds the class lock.
	 */
	private YuntxMsgManger(Context context){
		this.context = context;
		initDB();
	}
	
	/**
	 * The context passed on the first call is kept; contexts passed on later calls are ignored,
	 * because the instance already exists.
	 */
	public static YuntxMsgManger getInstance(Context context) {
		if(mYuntxMsgManager ==null){
			synchronized (YuntxMsgManger.class) {
				if(mYuntxMsgManager ==null){
					Log.d("YuntxMsgManger new YuntxMsgManger()");
					mYuntxMsgManager = new YuntxMsgManger(context);
				}
			}
		}
		return mYuntxMsgManager;
	}
	
	/**
	 * 打开加密数据库，若存在旧的数据库则将其数据迁移过来后删除
	 */
	synchronized  public void initDB(){
		// dbName names the older database file and dbEcryptoName the current one. The manager is
		// opened on the current name, and the older file serves only as a source for copying.
		String dbName = YuntxDbHelper.getDbName();
		String dbEcryptoName = YuntxDbHelper.getEcryptoDbName();
		manager=ImDbManager.getInstance(context,dbEcryptoName);
		// The password is set before the first openDatabase call below, so that the key is already
		// in place when the current database is opened.
		manager.setPassword(GlobalSet.ENKEY);
		// The migration below runs only when the older file exists. A successful run deletes that
		// file, so later calls to initDB skip straight past this block.
		File temp=manager.getDatabaseHelper().getDatabasePath(dbName);
		if(temp.exists()){
			SQLiteDatabase db=manager.openDatabase();
			// The older file is attached under the alias sourceLibIM so that each table can be
			// copied with a single insert ... select statement across both files.
			db.execSQL("attach '" + manager.getDatabaseHelper().getDatabasePath(dbName) + "' as sourceLibIM key '';");
			// All copies share one transaction. If any insert throws, the finally block ends the
			// transaction without marking it successful, so none of the copied rows stay.
			db.beginTransaction();
			try {
			// Explicit column lists leave _id out, so each copied row takes whatever _id the
			// target table assigns. Every listed column must exist in the source table, or the
			// statement throws and the whole copy rolls back. Person and group history use the
			// same list.
			String person_his_ms_set="messageid,sessionid,sessionname,_from,sendername,_to,timestamp,messagebodytype,messagestate,text,filename,filelength,localpath,remotepath,mediadownloadstatus,progress,duration,isplay,isread,thumbnaildownloadstatus,thumbnaillocalpath,thumbnailremotepath,userdata";
			db.execSQL("insert into im_person_his_ms("+person_his_ms_set+") select "+person_his_ms_set+" from sourceLibIM.im_person_his_ms");
			String group_his_ms_set="messageid,sessionid,sessionname,_from,sendername,_to,timestamp,messagebodytype,messagestate,text,filename,filelength,localpath,remotepath,mediadownloadstatus,progress,duration,isplay,isread,thumbnaildownloadstatus,thumbnaillocalpath,thumbnailremotepath,userdata";
			db.execSQL("insert into im_group_his_ms("+group_his_ms_set+") select "+group_his_ms_set+" from sourceLibIM.im_group_his_ms");
			
			String notice_set="sessionid,messageid,sessionname,_from,sendername,isgroup,isnodisturb,messagebodytype,messagestate,text,draft,ordertime,timestamp,unreadcount";
			// The session table keeps the name im_notcie_ms in both files, and its copy includes
			// draft, ordertime and unreadcount.
			db.execSQL("insert into im_notcie_ms("+notice_set+") select "+notice_set+" from sourceLibIM.im_notcie_ms");
			
			String group_set="groupid,isdiscuss,name,type,permission,owner,declared,count,isnodisturb,createtime,updatetime";
			db.execSQL("insert into im_group("+group_set+") select "+group_set+" from sourceLibIM.im_group");
			
			String group_user_set="groupid,imaccount";
			// The five copies above run unconditionally, so each of those tables must exist in the
			// attached file. The three tables that follow are checked first, and each is copied
			// only when it is present.
			db.execSQL("insert into im_group_user("+group_user_set+") select "+group_user_set+" from sourceLibIM.im_group_user");
			String sql = null;
			
			// A non-empty create statement in the attached file's sqlite_master shows that
			// im_contact exists there. When the lookup finds no row, sql stays null and the copy
			// is skipped.
			Cursor cu = db.rawQuery("select sql from sourceLibIM.sqlite_master where type='table' and name=?", new String[]{"im_contact"});
			if (cu != null) {
				if (cu.moveToNext()) {
					sql = cu.getString(0);
				}
				cu.close();
				if (StringUtils.isNotEmpty(sql)) {
					String user_set="imaccount,memberid,username,displayname,photo,jianpin";
					db.execSQL("insert into im_contact("+user_set+") select "+user_set+" from sourceLibIM.im_contact");
				}
			}
			
			// sql is reset before each lookup. Otherwise the statement found for im_contact would
			// wrongly count as proof that im_group_puzzle exists.
			cu = db.rawQuery("select sql from sourceLibIM.sqlite_master where type='table' and name=?", new String[]{"im_group_puzzle"});
			sql = null;
			if (cu != null) {
				if (cu.moveToNext()) {
					sql = cu.getString(0);
				}
				cu.close();
				if (StringUtils.isNotEmpty(sql)) {
					String puzzle_set="groupid,imaccount,bitmap";
					db.execSQL("insert into im_group_puzzle("+puzzle_set+") select "+puzzle_set+" from sourceLibIM.im_group_puzzle");
				}
			}
			// Same existence check as above, this time for im_offline_message, whose column list
			// matches the history tables.
			cu = db.rawQuery("select sql from sourceLibIM.sqlite_master where type='table' and name=?", new String[]{"im_offline_message"});
			sql = null;
			if (cu != null) {
				if (cu.moveToNext()) {
					sql = cu.getString(0);
				}
				cu.close();
				if (StringUtils.isNotEmpty(sql)) {
					String offlinemessage_set="messageid,sessionid,sessionname,_from,sendername,_to,timestamp,messagebodytype,messagestate,text,filename,filelength,localpath,remotepath,mediadownloadstatus,progress,duration,isplay,isread,thumbnaildownloadstatus,thumbnaillocalpath,thumbnailremotepath,userdata";
					db.execSQL("insert into im_offline_message("+offlinemessage_set+") select "+offlinemessage_set+" from sourceLibIM.im_offline_message");
				}
			}
			// Marked successful only after every copy has run, so a partial migration is never
			// committed.
			db.setTransactionSuccessful();
			} finally {
				// endTransaction commits or rolls back. When a copy has failed, the exception
				// leaves the method here, the older file is not deleted, and the next initDB
				// repeats the whole migration from scratch.
				db.endTransaction();
			}
			// The older file is deleted only after the commit, so its rows are never lost before
			// they exist in the current database.
			temp.delete();
		}
	}
	
	/**
	 * Closes the shared manager. The static reference stays set, and getInstance does not build a
	 * new instance afterwards.
	 */
	public void closedb(){
		if(manager !=null){
			manager.closedb();
		}
	}
	
	/**
	 * Start-up cleanup. It first rewrites interrupted message states, then removes the files left
	 * in the im_files temp folder.
	 */
	public void initIM(int whattodo, Handler handler){
		// Runs before the temp files go, so that rows still marked 1 or 3 are set to -1.
		changemsgtofailed(whattodo, handler);
		File file = new File(Utils.getSysDirectory("im_files")+"/temp/");
		if (file.exists() && file.isDirectory()) {
			File[] childFile = file.listFiles();
			if (childFile != null && childFile.length != 0) {
				// Only plain files are deleted. Subfolders are left untouched.
				for(File f : childFile){
					if(f.isFile()){
						f.delete();
					}
				}
				// File.delete does nothing to a folder that is not empty, so a remaining subfolder
				// keeps the temp folder in place; the returned flag is ignored.
				file.delete();
			} else {
				file.delete();
			}
		}
	}
	
	/**
	 * Sets both mediadownloadstatus and messagestate to -1 on rows where either column is 1 or
	 * either is 3, in both history tables. Both columns are overwritten even when only one of them
	 * matched: for example, a row with messagestate 3 and mediadownloadstatus 2 ends with -1 in
	 * both. Since getResendMessageperson and getResendMessagegroup select messagestate 3, rows
	 * rewritten here no longer appear in those lists.
	 */
	private void changemsgtofailed(int whattodo, Handler handler) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		ContentValues contentValues = new ContentValues();
		contentValues.put("mediadownloadstatus", -1);
		contentValues.put("messagestate", -1);
		// The four updates are separate calls, each passing whattodo and handler, so the handler
		// may be reached once per call.
		st.update(manager, "im_person_his_ms",contentValues,"mediadownloadstatus=? or messagestate =?",new String[] { "1","1"},whattodo, handler);
		st.update(manager, "im_group_his_ms", contentValues,"mediadownloadstatus=? or messagestate =?",new String[] { "1","1" }, whattodo, handler);
		st.update(manager, "im_person_his_ms", contentValues,"mediadownloadstatus=? or messagestate =?",new String[] { "3","3" }, whattodo, handler);
		st.update(manager, "im_group_his_ms", contentValues,"mediadownloadstatus=? or messagestate =?",new String[] { "3","3" }, whattodo, handler);
	}
	
	/**
	 * 保存讨论组到数据库
	 */
	public long saveAndUpGrouptoDb(YuntxGroupInfo mGroup,int whattodo, Handler handler){
		
		// Works as an upsert: any existing row for the groupid is deleted, then the new values are
		// inserted. The delete passes a null handler, so only the insert reaches the caller's
		// handler, and the insert's result is returned.
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		deleteGroupByGroupId(mGroup.getGroupid(),whattodo, null);
		return st.insert(manager, "im_group", YuntxGroupInfo.getAllValue(mGroup), whattodo, handler);
	}
	
	public void changeGroupNumber(String groupid,int changeNumber,boolean isaddnumber,int whattodo, Handler handler){
		// Read, change, write. It loads the stored count, adds or subtracts changeNumber, and
		// writes the result back. For example, count 5 with changeNumber 2 becomes 7 when
		// isaddnumber is true and 3 when it is false. The result is not kept at or above zero, and
		// nothing is written when the group is not stored.
		YuntxGroupInfo yuntxGroupInfo=getGroupByGroupId(groupid);
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		if (yuntxGroupInfo!=null) {
			int Number=yuntxGroupInfo.getCount();
			if(isaddnumber){
				Number=Number+changeNumber;
			}else{
				 Number=Number-changeNumber;
			}
			ContentValues contentValues=new ContentValues();
			contentValues.put("count", Number);
			st.update(manager, "im_group", contentValues, "groupid=? ", new String[] { "" + groupid },whattodo, handler);
		}
	}
	
	public void changeGroupNumber(String groupid,int changeNumber,int whattodo, Handler handler){
		// Unlike the overload above, this writes changeNumber as the absolute count and does not
		// check whether the group exists; with no matching row, the update changes nothing.
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
			ContentValues contentValues=new ContentValues();
			contentValues.put("count", changeNumber);
			st.update(manager, "im_group", contentValues, "groupid=? ", new String[] { "" + groupid },whattodo, handler);
	}
	/**
	 * 查询所有讨论组
	 */
	public List<YuntxGroupInfo> getGroupList() {
		// Returns the groups whose isdiscuss is below 3, ordered by groupid.
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		List<YuntxGroupInfo> list = st.queryForList(new RowMapper<YuntxGroupInfo>() {
					@Override
					public YuntxGroupInfo mapRow(Cursor cursor, int index) {
						return parseGroup(cursor);
					}
				},"select * from im_group where isdiscuss < ?  order by groupid asc ", new String[] {"3"});
		return list;
	}
	
	public int isExistGroupByGroupId(String groupid){
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// Returns the number of im_group rows with this groupid, so callers test for a value
		// greater than zero rather than for exactly one.
		return st.getCount("select _id from im_group where groupid=? ",
				new String[] { "" + groupid});
	}
	
	public YuntxGroupInfo getGroupByGroupId(String groupId) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// Maps a single row. saveAndUpGrouptoDb deletes before it inserts, so groups written
		// through that method have at most one row each.
		YuntxGroupInfo mYuntxGroupInfo = st.queryForObject(new RowMapper<YuntxGroupInfo>() {
			
			@Override
			public YuntxGroupInfo mapRow(Cursor cursor, int index) {
				return parseGroup(cursor);
			}
		},"select * from im_group where groupid=? order by groupid",  new String[] { "" + groupId });
		return mYuntxGroupInfo;
	}

	public long deleteAllGroup(int whattodo, Handler handler) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// The condition matches every row with a non-null _id, which empties the table.
		return st.deleteByCondition(manager, "im_group"," _id is not null", null, whattodo, handler);
	}
	
	public int deleteGroupByGroupId(String groupid, int whattodo, Handler handler) {
		// An empty or null groupid returns -1 without touching the database, so it can be told
		// apart from a delete count of zero.
		if (StringUtils.isEmpty(groupid)) return -1;
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		return st.deleteByCondition(manager, "im_group"," groupid=? ", new String[] { "" + groupid },whattodo, handler);
	}
			
	public void updateGroupDisturb(String groupId, int isnodisturb,int whattodo, Handler handler) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		ContentValues values = new ContentValues();
		values.put("isnodisturb", isnodisturb);
		// Sets isnodisturb on the group row only; the matching im_notcie_ms row keeps its own
		// isnodisturb value.
		st.update(manager, "im_group", values, "groupid=? ", new String[] { "" + groupId },whattodo, handler);
	}
	
	public ArrayList<YuntxGroupInfo> searchGroupByKey(String searchKey) {
		// Every % in the key is prefixed with /, and the query declares / as the escape character,
		// so a literal % matches only itself. For example, key 50% becomes the pattern %50/%%,
		// which matches names that contain 50%.
		String s = searchKey.replace("%", "/%");
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		List<YuntxGroupInfo> list = st.queryForList(new RowMapper<YuntxGroupInfo>() {
									@Override
									public YuntxGroupInfo mapRow(Cursor cursor, int index) {
										return parseGroup(cursor);
									}
								},
								"select * from im_group where name like ? escape '/'", 
								 new String[] {"%" + s + "%" });
		return (ArrayList<YuntxGroupInfo>) list;
	}

	/**
	 * 保存讨论组成员 YuntxGroupPersionInfo
	 */
	public Long saveGroupPersion(YuntxGroupPersionInfo mYuntxGroupPersionInfo,
			int whattodo, Handler handler) {
		// Writes one member into both im_group_user and im_group_puzzle. The existing rows for
		// that groupid and imaccount pair are deleted from both tables first, so repeated saves do
		// not stack duplicates. The deletes pass a null handler.
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		st.deleteByCondition(manager, "im_group_user"," groupid=? and imaccount=? ",
				new String[] { "" + mYuntxGroupPersionInfo.getGroupid(),
						"" + mYuntxGroupPersionInfo.getImaccount() },
				whattodo, null);
		st.deleteByCondition(manager, "im_group_puzzle"," groupid=? and imaccount=? ",
				new String[] { "" + mYuntxGroupPersionInfo.getGroupid(),
						"" + mYuntxGroupPersionInfo.getImaccount() },
				whattodo, null);
		// The puzzle insert runs before the user insert, and only the user insert's result is
		// returned.
		st.insert(manager, "im_group_puzzle",
				YuntxGroupPersionInfo
						.getAllValuePuzzle(mYuntxGroupPersionInfo),
				whattodo, handler);
		return st.insert(manager, "im_group_user",
				YuntxGroupPersionInfo.getAllValue(mYuntxGroupPersionInfo),
				whattodo, handler);
	}
	
	public Long saveGroupPuzzle(YuntxGroupPersionInfo mYuntxGroupPersionInfo,
			int whattodo, Handler handler) {
		// Same delete-then-insert as above, but limited to im_group_puzzle; im_group_user is left
		// as it is.
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		st.deleteByCondition(manager, "im_group_puzzle"," groupid=? and imaccount=? ",
				new String[] { "" + mYuntxGroupPersionInfo.getGroupid(),
						"" + mYuntxGroupPersionInfo.getImaccount() },
				whattodo, null);
		return st.insert(manager, "im_group_puzzle",
				YuntxGroupPersionInfo
						.getAllValuePuzzle(mYuntxGroupPersionInfo),
				whattodo, handler);
	}

	/**
	 * 删除全部群成员
	 */
	public long deleteAllGrouppersion(int whattodo, Handler handler) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// Clears im_group_user only. im_group and im_group_puzzle keep their rows.
		return st.deleteByCondition(manager, "im_group_user"," _id is not null",
				null, whattodo, handler);
	}
	
	/**
	 * 根据群id删除成员
	 */
	public long delGroupPersionByGroupId(String groupId,int whattodo, Handler handler) {
		// Empty groupid returns -1. Otherwise every member row of the group is removed from
		// im_group_user.
		if (StringUtils.isEmpty(groupId)) return -1;
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		return st.deleteByCondition(manager, "im_group_user",
				" groupid=?", new String[] { "" + groupId },whattodo, handler);
	}
	
	public long delGroupPersionByGroupIdPuzzle(String groupId,int whattodo, Handler handler) {
		// The same guard and delete as delGroupPersionByGroupId, applied to im_group_puzzle.
		if (StringUtils.isEmpty(groupId)) return -1;
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		return st.deleteByCondition(manager, "im_group_puzzle",
				" groupid=?", new String[] { "" + groupId },whattodo, handler);
	}

	/**
	 * 删除群中的某个成员
	 */
	public long deleteGroupPersion(String groupId, String imaccount,
			int whattodo, Handler handler) {
		// Both keys are required. If either is empty, -1 is returned before any delete runs.
		if (StringUtils.isEmpty(groupId) || StringUtils.isEmpty(imaccount))
			return -1;
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		return st.deleteByCondition(manager, "im_group_user",
				" groupid=? and imaccount=? ", new String[] { "" + groupId,
						"" + imaccount },whattodo, handler);
	}
	
	public long deleteGroupPersionPuzzle(String groupId, String imaccount,
			int whattodo, Handler handler) {
		// Same guard as deleteGroupPersion. It removes the pair from im_group_puzzle only.
		if (StringUtils.isEmpty(groupId) || StringUtils.isEmpty(imaccount))
			return -1;
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		return st.deleteByCondition(manager, "im_group_puzzle",
				" groupid=? and imaccount=? ", new String[] { "" + groupId,
						"" + imaccount },whattodo, handler);
	}

	/**
	 * 查询某个群所有成员
	 */
	public List<YuntxGroupPersionInfo> getGroupPersionList(String groupid) {
		// Returns all members of the group, sorted by imaccount.
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		List<YuntxGroupPersionInfo> list = st.queryForList(
				new RowMapper<YuntxGroupPersionInfo>() {
					@Override
					public YuntxGroupPersionInfo mapRow(Cursor cursor,
							int index) {
						return parseGroupPersion(cursor);
					}
				},
								"select * from im_group_user"
										+ " where  groupid =?"
										+ " order by imaccount", new String[] { "" + groupid });
		return list;
	}
	
	public List<YuntxGroupPersionInfo> getGroupPuzzle(String groupid) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// The limit 0,50 clause returns at most the first 50 rows by imaccount.
		List<YuntxGroupPersionInfo> list = st.queryForList(
				new RowMapper<YuntxGroupPersionInfo>() {
					@Override
					public YuntxGroupPersionInfo mapRow(Cursor cursor,
							int index) {
						return parseGroupPuzzle(cursor);
					}
				},
								"select * from im_group_puzzle"
										+ " where  groupid =?"
										+ " order by imaccount limit 0,50", new String[] { "" + groupid });
		return list;
	}
	
	public int isExistGroupPersion(String groupid,String imaccount){
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// Returns the number of matching rows rather than a flag, so a duplicated pair gives 2.
		return st.getCount("select _id from im_group_user where groupid=? and imaccount=? ",
				new String[] { "" + groupid, "" + imaccount });
	}
	
	public int isExistGroupPersionPuzzle(String groupid,String imaccount){
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		return st.getCount("select _id from im_group_puzzle where groupid=? and imaccount=? ",
				new String[] { "" + groupid, "" + imaccount });
	}

	public long saveYuntxGroupMsg(YuntxBaseMsg groupMsg, int whattodo, Handler handler){
		// A group message needs both sessionid and from. When either is empty, -1 is returned and
		// nothing is stored.
		if (StringUtils.isEmpty(groupMsg.getSessionid()) || StringUtils.isEmpty(groupMsg.getFrom())) return -1;
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		long suc = -1;
		// whattodo 17 routes the insert to insertWithHandler, which takes no manager argument;
		// every other value goes through insert.
		if(17 == whattodo){
			suc = st.insertWithHandler("im_group_his_ms", YuntxGroupMsg.getallvalues(groupMsg), whattodo, handler);
		}else{
			suc = st.insert(manager, "im_group_his_ms", YuntxGroupMsg.getallvalues(groupMsg), whattodo, handler);
		}
		return suc;
	}
	
	public void updateGroupMsg(YuntxBaseMsg msg,int whattodo, Handler handler) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		ContentValues values = new ContentValues();
		// messagestate is written as a string, while timestamp keeps the value returned by
		// getTimestamp.
		values.put("messagestate", ""+msg.getMessagestate());
		values.put("timestamp", msg.getTimestamp());
		// The match is on messageid alone. Unlike updatePersionMsg, a row still stored under the
		// local request id is not reached here.
		st.update(manager, "im_group_his_ms", values, "messageid=? ", new String[] { msg.getMessageid() },whattodo, handler);
	}

	/**
	 * 保存会话消息YuntxNoticeMsg
	 */
	public long saveYuntxNoticeMsg(YuntxNoticeMsg noticeMsg, int whattodo, Handler handler) {
		// Only from is checked here; an empty sessionid is still inserted.
		if (StringUtils.isEmpty(noticeMsg.getFrom())) return -1;
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		long suc = -1;
		// In the whattodo 17 path the session's old row is not deleted first, so the caller must
		// ensure that no row for this session exists yet.
		if(17 == whattodo){
			suc = st.insertWithHandler("im_notcie_ms",YuntxNoticeMsg.getAllValue(noticeMsg), whattodo, handler);
		}else{
			// In every other path the session's existing row is removed first, which keeps one row
			// per sessionid.
			delNoticeMsg(noticeMsg,whattodo, null);
			suc = st.insert(manager, "im_notcie_ms",YuntxNoticeMsg.getAllValue(noticeMsg), whattodo, handler);
		}
		
		return suc;
	}
	
	public void updateNoticeMessage(YuntxNoticeMsg mYuntxNoticeMsg, boolean isGroup,int whattodo, Handler handler) {
		// Returns without writing when either messageid or from is empty.
		if (StringUtils.isEmpty(mYuntxNoticeMsg.getMessageid()) || StringUtils.isEmpty(mYuntxNoticeMsg.getFrom())) return;
		YuntxChattingHelper.lastMessageId = mYuntxNoticeMsg.getMessageid(); // the message tab reloads on a new id
		// The session row's existence is checked before the unread count is rebuilt, and the
		// update or insert path is then chosen from that check.
		int existByTalkId = isisExistByNoticeSession(mYuntxNoticeMsg.getSessionid());
		int UnreadNum;
		if(isGroup){
			// The unread count is recounted from the history table's isread = 0 rows rather than
			// incremented. A message is counted only if its history row was saved before this
			// call.
			UnreadNum = getUnReadMessageCountGroup(mYuntxNoticeMsg.getSessionid());
		}else{
			UnreadNum = getUnReadMessageCountPerson(mYuntxNoticeMsg.getSessionid());
		}
		mYuntxNoticeMsg.setUnreadcount(UnreadNum);
		// An existing session row is updated in place by sessionid; whattodo 17 again selects the
		// WithHandler variant.
		if (existByTalkId > 0) {
			SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
			ContentValues values = YuntxNoticeMsg.getupdateValue(mYuntxNoticeMsg);
			if(17 == whattodo){
				st.updateWithHandler("im_notcie_ms", values, "sessionid=?",new String[] { "" + mYuntxNoticeMsg.getSessionid() },whattodo, handler);
			}else{
				st.update(manager, "im_notcie_ms", values, "sessionid=?",new String[] { "" + mYuntxNoticeMsg.getSessionid() },whattodo, handler);
			}
		} else {
			// With no existing row, saveYuntxNoticeMsg inserts one. Outside whattodo 17 it also
			// deletes by sessionid first, which is harmless here.
			saveYuntxNoticeMsg(mYuntxNoticeMsg,whattodo, handler);
		}
	}
	
	public void updateNoticeMessageUnreadNumber(YuntxNoticeMsg mYuntxNoticeMsg, boolean isGroup,int whattodo, Handler handler) {
		// Unlike updateNoticeMessage, this does not recount unread messages and does not check
		// messageid or from; the unread count is whatever the passed object already holds.
		YuntxChattingHelper.lastMessageId = mYuntxNoticeMsg.getMessageid();
		int existByTalkId = isisExistByNoticeSession(mYuntxNoticeMsg.getSessionid());
		if (existByTalkId > 0) {
			SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
			ContentValues values = YuntxNoticeMsg.getupdateValue(mYuntxNoticeMsg);
			st.update(manager, "im_notcie_ms", values, "sessionid=?",new String[] { "" + mYuntxNoticeMsg.getSessionid() },whattodo, handler);
		} else {
			saveYuntxNoticeMsg(mYuntxNoticeMsg,whattodo, handler);
		}
	}
	
	public void updateonlynoticemessageunreadnumber(YuntxNoticeMsg mYuntxNoticeMsg, boolean isGroup,int whattodo, Handler handler) {
		// Has the same body as updateNoticeMessageUnreadNumber: it writes the object's own values
		// and does not recount.
		YuntxChattingHelper.lastMessageId = mYuntxNoticeMsg.getMessageid();
		int existByTalkId = isisExistByNoticeSession(mYuntxNoticeMsg.getSessionid());
		if (existByTalkId > 0) {
			SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
			ContentValues values = YuntxNoticeMsg.getupdateValue(mYuntxNoticeMsg);
			st.update(manager, "im_notcie_ms", values, "sessionid=?",new String[] { "" + mYuntxNoticeMsg.getSessionid() },whattodo, handler);
		} else {
			saveYuntxNoticeMsg(mYuntxNoticeMsg,whattodo, handler);
		}
	}
	
	/**
	 * Matches the session row by either the server messageid or the local sequence, then stores
	 * messageId, so a row still keyed by the local value takes the server id.
	 */
	public void noticeMsgUpdateRevoke(String localseq, String messageId,int bodyType,String from,String content, int whattodo, Handler handler) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		ContentValues values = new ContentValues();
		values.put("messageid", messageId);
		values.put("messagebodytype", bodyType);
		values.put("_from", from);
		values.put("text", content);
		st.update(manager, "im_notcie_ms", values, "messageid=? or messageid=? ",new String[] { messageId, localseq },whattodo, handler);
	}
	
	public int isisExistByNoticeSession(String sessionid) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// Returns a count rather than a flag; callers in this class act when the count is above
		// zero.
		return st.getCount("select _id from im_notcie_ms where sessionid=? ",new String[] { "" + sessionid});
	}
	
	public List<YuntxNoticeMsg> getSessionNoticeList() {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// Newest first by ordertime.
		List<YuntxNoticeMsg> list = st.queryForList(new RowMapper<YuntxNoticeMsg>() {
								@Override
								public YuntxNoticeMsg mapRow(Cursor cursor, int index) {
									return parseNoticeMsg(cursor);
								}
							},"select * from im_notcie_ms order by ordertime desc",null);	
		return list;
	}
	public YuntxNoticeMsg getSessionNoticeById(String sessiond){
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// Looks the session up by sessionid; the stored row's ordertime plays no part in the
		// lookup.
		YuntxNoticeMsg mYuntxNoticeMsg = st.queryForObject(new RowMapper<YuntxNoticeMsg>() {
			@Override
			public YuntxNoticeMsg mapRow(Cursor cursor, int index) {
				return parseNoticeMsg(cursor);
			}
		}, "select * from im_notcie_ms where sessionid=? ",new String[] { "" + sessiond});	
		return mYuntxNoticeMsg;
	}
	
	/**
	 * Counts sessions whose unreadcount is not zero, not the sum of unread messages. For example,
	 * three sessions with 2, 0 and 5 unread give 2.
	 */
	public int getUnReadCount() {
		int i =0;
		try{
			SQLiteTemplateIm db = SQLiteTemplateIm.getInstance(manager,false);
			Integer value = db.queryForObject(new RowMapper<Integer>() {
				@Override
				public Integer mapRow(Cursor cursor, int index) {
					int i = cursor.getInt(0);  
					return i;
				}
			}, "select count(_id) from im_notcie_ms where unreadcount!=? ",new String[]{"0"});
			// A null mapped value gives 0.
			if(value == null){
				i = 0;
			}else{
				i = value;
			}
		}catch(Exception e){
			e.printStackTrace();
			i=0;
		}
		return i;
		
	}
	
	public int delNoticeMsg(YuntxNoticeMsg notice,int whattodo, Handler handler) {
		int i =-1;
		// Both branches delete the session row by sessionid. They differ only in the value
		// returned for an empty sessionid: 0 for a group notice and -1 otherwise.
		if(notice.getIsgroup() == 1){
			if (StringUtils.isEmpty(notice.getSessionid())) { return 0; }
			SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
			i = st.deleteByCondition(manager, "im_notcie_ms", " sessionid=? ",
					new String[] { "" + notice.getSessionid() },
					whattodo, handler);
		}else{
			if (StringUtils.isEmpty(notice.getSessionid())) { return -1; }
			SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
			i = st.deleteByCondition(manager, "im_notcie_ms", " sessionid=? ",
					new String[] { "" + notice.getSessionid() },
					whattodo, handler);
		}
		
		return i;
	}
	/**
	 * 根据会话ID删除会话消息 isgroup 是否是群
	 */
	public int delNoticeMsgBySessionid(String Sessionid,boolean isgroup,int whattodo, Handler handler) {
		// Returns -1 for an empty sessionid in both branches. whattodo 17 uses
		// deleteByConditionWithHandler, and any other value uses deleteByCondition.
		int i =-1;
		if(isgroup){
			if(StringUtils.isEmpty(Sessionid)) return i;
			SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
			if(17 == whattodo){
				i = st.deleteByConditionWithHandler("im_notcie_ms", " sessionid=? ",new String[] { "" + Sessionid },whattodo, handler);
			}else{
				i = st.deleteByCondition(manager, "im_notcie_ms", " sessionid=? ",new String[] { "" + Sessionid },whattodo, handler);
			}
		}else{
			if(StringUtils.isEmpty(Sessionid)) return i;
			SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
			if(17 == whattodo){
				i = st.deleteByConditionWithHandler("im_notcie_ms", " sessionid=? ",new String[] { "" + Sessionid },whattodo, handler);
			}else{
				i = st.deleteByCondition(manager, "im_notcie_ms", " sessionid=? ",new String[] { "" + Sessionid },whattodo, handler);
			}
		}
		return i;
	}
	/**
	 * 删除所有会话消息
	 */
	public long deleteAllImNotice(int whattodo, Handler handler) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// Empties the session list table; history tables are not touched.
		return st.deleteByCondition(manager, "im_notcie_ms","_id is not null", null, whattodo, handler);
	}

	/**
	 * 更新某个会话的未读消息数为0
	 */
	public void persionMsgUnreadNumZero(String sessionid, int whattodo,Handler handler) {
		// Resets only the session row's counter. The history rows keep isread 0, so the next
		// updateNoticeMessage call recounts them unless persionMsgUpdateUnread or
		// groupMsgUpdateUnread runs first.
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		ContentValues values = new ContentValues();
		values.put("unreadcount", "0");
		st.update(manager, "im_notcie_ms", values,"sessionid=? ", new String[] { sessionid },whattodo, handler);
	}

	
	/**
	 * The match covers both the server messageid and the local request id, so a row stored under
	 * the local id takes the server id from here on. The same values are written to the history
	 * table and, but for the download state, to the notice table.
	 */
	public void updatePersionMsg(YuntxBaseMsg msg, boolean isGroup, boolean isSuccess, int whattodo, Handler handler) {
		// isSuccess decides mediadownloadstatus: true writes 2 and false writes -1.
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		ContentValues values = new ContentValues();
		values.put("messagestate", ""+msg.getMessagestate()); 
		if (isSuccess) {
			values.put("mediadownloadstatus", 2);
		} else {
			values.put("mediadownloadstatus", -1);
		}
		values.put("timestamp", msg.getTimestamp());
		values.put("messageid", msg.getMessageid());
		// otherisread is set only when ImCoreHelperManger.isFhim is true. It becomes 1 when
		// messagestate is 0 or 2, and 0 for any other state; for example, state 2 gives 1 and
		// state 3 gives 0.
		if(ImCoreHelperManger.isFhim){
			values.put("otherisread", (((msg.getMessagestate() == 0) || (msg.getMessagestate() == 2)) ? 1 : 0));
		}
		L.e("YuntxMsgManger", "=========YuntxMsgManger   updatePersionMsg   "+msg.getMessagestate()+"===========");
		if (isGroup) {
			st.update(manager, "im_group_his_ms", values,"messageid=? or messageid=? ",new String[] { msg.getMessageid(), msg.getFhimLocReqId() },whattodo, handler);
		} else {
			st.update(manager, "im_person_his_ms", values,"messageid=? or messageid=? ",new String[] { msg.getMessageid(), msg.getFhimLocReqId() },whattodo, handler);
		}
		// The session table has no mediadownloadstatus (or otherisread) column.
		values.remove("mediadownloadstatus");
		values.remove("otherisread");
		st.update(manager, "im_notcie_ms", values,"messageid=? or messageid=? ",new String[] { msg.getMessageid(), msg.getFhimLocReqId() },whattodo, handler);
	}
	/*更新会话消息的ID和文本*/
	public void updateNoticeMessageid(String messageid,String msglocid, String contont,int whattodo, Handler handler){
		// Writes the server messageid and new text into the session row that matches either
		// messageid or msglocid.
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		ContentValues values = new ContentValues();
		values.put("text", contont);
		values.put("messageid", messageid);
		st.update(manager, "im_notcie_ms", values,"messageid=? or messageid=? ",new String[] { messageid, msglocid },whattodo, handler);
	}

	/**
	 * 更新文件消息数据库为正在下载中
	 */
	public void updateFileMsgDownLoading(String msgid, boolean isGroup, int whattodo, Handler handler) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		ContentValues values = new ContentValues();
		// Marks the message as downloading with the value 1. initIM later turns any row left at 1
		// into -1 through changemsgtofailed.
		values.put("mediadownloadstatus",1);
		if (isGroup) {
			st.update(manager, "im_group_his_ms", values,"messageid=?",new String[] { "" + msgid },whattodo, handler);
		} else {
			st.update(manager, "im_person_his_ms", values,"messageid=?",new String[] { "" + msgid },whattodo, handler);
		}
	}
	
	/**
	 * 删除历史群消息
	 */
	public int delGroupHistoryMessage(String groupid, int whattodo,Handler handler) {
		// Removes every history row whose sessionid equals the group id. Empty input returns -1.
		if (StringUtils.isEmpty(groupid)) { return -1; }
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		return st.deleteByCondition(manager, "im_group_his_ms", "sessionid=?",
				new String[] { "" + groupid }, whattodo, handler);
	}
	
	/**
	 * 根据信息ID删除
	 */
	public int delGroupHistoryMessageByMessageId(String messageid,int whattodo, Handler handler) {
		if (StringUtils.isEmpty(messageid)) { return -1; }
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// Deletes by messageid across all groups.
		return st.deleteByCondition(manager, "im_group_his_ms", "messageid=?",
				new String[] { "" + messageid }, whattodo, handler);
	}

	/**
	 * 删除所有讨论组的消息
	 */
	public long deleteAllImGroupHisMsg(int whattodo, Handler handler) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// Empties group history; the im_notcie_ms rows that point to it remain.
		return st.deleteByCondition(manager, "im_group_his_ms", "_id is not null",
				null, whattodo, handler);
	}

	/**
	 * 将某个群的消息标记为已读
	 */
	public void groupMsgUpdateUnread(String sessionid, int whattodo,
			Handler handler) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		ContentValues values = new ContentValues();
		// Sets isread to 1 on every message of the group, which brings getUnReadMessageCountGroup
		// to 0 for that session.
		values.put("isread", 1);
		st.update(manager, "im_group_his_ms", values,"sessionid=?",new String[] { sessionid }, whattodo, handler);
	}
	
	public void groupMsgUpdateServiceUnread(String sessionid,int whattodo, Handler handler) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		ContentValues values = new ContentValues();
		// Sets isServerRead on every message of the group, which empties
		// getGroupMsgServiceUnreadList for it.
		values.put("isServerRead", 1);
		st.update(manager, "im_group_his_ms", values,"sessionid=?",new String[] { sessionid }, whattodo, handler);
	}
	
	public List<YuntxBaseMsg> getGroupMsgServiceUnreadList(String sessionid) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// Rows whose isServerRead is 0, newest first by timestamp.
		List<YuntxBaseMsg> list = st.queryForList(new RowMapper<YuntxBaseMsg>() {
									@Override
									public YuntxBaseMsg mapRow(
											Cursor cursor, int index) {
										return parseGroupMsg(cursor);
									}
								},
								"select * from im_group_his_ms"
										+ "  where  sessionid =?"
										+ " and  isServerRead = '0' order by timestamp desc", new String[] { "" + sessionid });
		return list;
	}
	
	/**
	 * 根据消息ID查询群消息
	 */
	public List<YuntxBaseMsg> getGroupMsgByMessageid(String messageid) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// Returns a list because nothing here limits a messageid to a single row.
		List<YuntxBaseMsg> list = st.queryForList(new RowMapper<YuntxBaseMsg>() {
									@Override
									public YuntxBaseMsg mapRow(
											Cursor cursor, int index) {
										return parseGroupMsg(cursor);
									}
								},
								"select * from im_group_his_ms"
										+ "  where  messageid =?", new String[] { "" + messageid });
		return list;
	}

	/**
	 * 分页查询某个群的历史消息
	 */
	public List<YuntxBaseMsg> getGroupMessageList(String sessionid,
			int pageIndex, int pageSize) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// sessionid is put directly into the query as a quoted, escaped literal, because this
		// paged overload of queryForList takes no bind arguments. String.valueOf turns a null
		// sessionid into the text null. Results are sorted newest row first by _id, not by
		// timestamp.
		List<YuntxBaseMsg> list = st.queryForList(new RowMapper<YuntxBaseMsg>() {
								@Override
								public YuntxBaseMsg mapRow(
										Cursor cursor, int index) {
									return parseGroupMsg(cursor);
								}
							},
								"select * from im_group_his_ms"
										+ " where  sessionid=" + DatabaseUtils.sqlEscapeString(String.valueOf(sessionid))
										+ " order by _id desc", pageIndex,
								pageSize);
		return list;
	}

	/**
	 * 查询某个讨论组未读消息数
	 */
	public Integer getUnReadMessageCountGroup(String sessionid) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// Counts the group's history rows with isread = 0. updateNoticeMessage uses this to fill
		// in the session's unread count.
		return st.getCount("select _id from im_group_his_ms where sessionid =? and isread =?",
				new String[] { sessionid, "0" });
	}

	/**
	 * 查询某个群所有未读消息
	 */
	public List<YuntxBaseMsg> getGroupMsgUnreadList(String sessionid) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// The group's unread rows, newest first by timestamp.
		List<YuntxBaseMsg> list = st.queryForList(
				new RowMapper<YuntxBaseMsg>() {
					@Override
					public YuntxBaseMsg mapRow(Cursor cursor,int index) {
						return parseGroupMsg(cursor);
					}
				},
								"select * from im_group_his_ms"
										+ "  where  sessionid =?"
										+ " and  isread = '0' order by timestamp desc", new String[] { "" + sessionid });
		return list;
	}

	public YuntxBaseMsg getGroupMessagebyMsgId(String messageid) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// Maps one row matched by messageid.
		YuntxBaseMsg notice = st.queryForObject(new RowMapper<YuntxBaseMsg>() {
			@Override
			public YuntxBaseMsg mapRow(Cursor cursor, int index) {
				return parseGroupMsg(cursor);
			}
		}, "select * from im_group_his_ms"
				+ " where messageid = ?", new String[] { "" + messageid });
		return notice;
	}

	/**
	 * 查询最新的一次消息
	 */
	public YuntxBaseMsg getGroupLastMsg(String sessionid) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// limit 0,1 after ordering by timestamp descending picks the latest message.
		YuntxBaseMsg notice = st.queryForObject(new RowMapper<YuntxBaseMsg>() {
			
			@Override
			public YuntxBaseMsg mapRow(Cursor cursor,int index) {
				return parseGroupMsg(cursor);
			}
		}, "select * from im_group_his_ms"
				+ " where sessionid = ?  order by timestamp desc  limit 0,1", new String[] { "" + sessionid });
		return notice;
	}

	/**
	 * 根据时间段查询最新的消息
	 */
	public List<YuntxBaseMsg> getGroupNoticeFromtimeList(String sessionid, long fromtime) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// fromtime is bound as text, and the bound is inclusive: a message stamped exactly
		// fromtime is returned.
		List<YuntxBaseMsg> list = st.queryForList(new RowMapper<YuntxBaseMsg>() {
							@Override
							public YuntxBaseMsg mapRow(Cursor cursor,int i) {
								return parseGroupMsg(cursor);
							}
						},
								"select * from im_group_his_ms"
										+ " where sessionid = ?"
										+ " and timestamp >= ?  order by timestamp desc",
								new String[] { "" + sessionid, "" + fromtime });

		return list;
	}
	
	public Integer getGroupNoticeFromtimeListNumber(String sessionid, long fromtime) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// Counts the same rows that getGroupNoticeFromtimeList returns.
		return st.getCount("select _id from im_group_his_ms"
									+ " where sessionid = ?"
									+ " and timestamp >= ?", new String[] { "" + sessionid, "" + fromtime });
	}

	/**
	 * 保存个人消息
	 */
	public long saveYuntxPersionMsg(YuntxBaseMsg persionMsg, int whattodo,
			Handler handler) {
		// Only from is required here, unlike saveYuntxGroupMsg, which also needs sessionid.
		if (StringUtils.isEmpty(persionMsg.getFrom())) { return -1; }
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		long suc = st.insert(manager, "im_person_his_ms",
				YuntxPersionMsg.getAllValue(persionMsg), whattodo, handler);
		return suc;
	}
	
	/**
	 * 删除某个人的历史消息
	 */
	public int delPersionHistoryMsg(String sessionid, int whattodo,
			Handler handler) {
		if (StringUtils.isEmpty(sessionid)) return -1;
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// Removes the whole conversation history for the session; the session row in im_notcie_ms
		// stays.
		return st.deleteByCondition(manager, "im_person_his_ms",
				"sessionid=?", new String[] { "" + sessionid }, whattodo,
				handler);
	}

	/**
	 * 删除所有个人历史消息
	 */
	public long deleteAllImPersonHismsg(int whattodo, Handler handler) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// Empties person history for every session.
		return st.deleteByCondition(manager, "im_person_his_ms",
				"_id is not null", null, whattodo, handler);
	}
	
	/**
	 * 根据消息ID删除个人消息
	 */
	public int delPersionHistoryMsgByMessageId(String messageid, int whattodo,
			Handler handler) {
		if (StringUtils.isEmpty(messageid)) return -1;
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// Deletes by messageid alone, across all sessions.
		return st.deleteByCondition(manager, "im_person_his_ms",
				"messageid=?", new String[] { "" + messageid }, whattodo,
				handler);
	}

	/**
	 * 分页查询某个人的历史消息
	 */
	public List<YuntxBaseMsg> getPerSionMessageList(String sessionid,
			int pageIndex, int pageSize) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// Same inlined, escaped sessionid and _id-descending order as getGroupMessageList, because
		// this paged overload also takes no bind arguments.
		List<YuntxBaseMsg> list = st.queryForList(new RowMapper<YuntxBaseMsg>() {
								@Override
								public YuntxBaseMsg mapRow(
										Cursor cursor, int index) {
									return parsePersionNoticeMsg(cursor);
								}
							},
								"select * from im_person_his_ms"
										+ " where  sessionid =" + DatabaseUtils.sqlEscapeString(String.valueOf(sessionid))
										+ " order by _id desc", pageIndex,
								pageSize);
		return list;
	}

	/**
	 * 查询某个人未读消息数
	 */
	public Integer getUnReadMessageCountPerson(String sessionid) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// Counts the session's person history rows with isread = 0, which updateNoticeMessage
		// stores as the unread count.
		return st.getCount("select _id from im_person_his_ms where sessionid =? and isread =?",
				new String[] { sessionid, "0" });
	}

	public YuntxBaseMsg getPersionMessagebyMsgId(String messageid) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// Maps one row matched by messageid.
		YuntxBaseMsg notice = st.queryForObject(new RowMapper<YuntxBaseMsg>() {
			@Override
			public YuntxBaseMsg mapRow(Cursor cursor, int index) {
				return parsePersionNoticeMsg(cursor);
			}
		},
								"select * from im_person_his_ms"
										+ " where messageid = ?", new String[] { "" + messageid });
		return notice;
	}

	/**
	 * 查询某个人所有未读消息
	 */
	public List<YuntxBaseMsg> getPersionMsgUnreadList(String sessionid) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// The person's unread rows, newest first by timestamp.
		List<YuntxBaseMsg> list = st.queryForList(new RowMapper<YuntxBaseMsg>() {
									@Override
									public YuntxBaseMsg mapRow(
											Cursor cursor, int index) {
										return parsePersionNoticeMsg(cursor);
									}
								},
								"select * from im_person_his_ms"
										+ "  where  sessionid =?"
										+ " and  isread = '0' order by timestamp desc", new String[] { "" + sessionid });
		return list;
	}

	public YuntxBaseMsg getPersionLastMsg(String sessionid) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// The latest message by timestamp, limited to one row.
		YuntxBaseMsg notice = st.queryForObject(new RowMapper<YuntxBaseMsg>() {
			@Override
			public YuntxBaseMsg mapRow(Cursor cursor, int index) {
				return parsePersionNoticeMsg(cursor);
			}
		},
								"select * from im_person_his_ms"
										+ " where sessionid = ? order by timestamp desc  limit 0,1", new String[] { "" + sessionid });

		return notice;
	}

	/**
	 * 查出所有聊天图片
	 */
	public List<YuntxBaseMsg> getChatImgList(boolean isGroup, String sessionid) {
		// Returns the messages whose messagebodytype is 2, oldest first. The isGroup flag picks
		// the table, and both branches map rows with parsePersionNoticeMsg.
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		List<YuntxBaseMsg> list;
		if (isGroup) {
			list = st.queryForList(new RowMapper<YuntxBaseMsg>() {
				@Override
				public YuntxBaseMsg mapRow(Cursor cursor,int index) {
					return parsePersionNoticeMsg(cursor);
				}
			},"select * from im_group_his_ms"
				+ "  where  sessionid =?"
				+ " and  messagebodytype = '2' order by timestamp",new String[] { "" + sessionid });
		} else {
			list = st.queryForList(new RowMapper<YuntxBaseMsg>() {
				@Override
				public YuntxBaseMsg mapRow(Cursor cursor,int index) {
					return parsePersionNoticeMsg(cursor);
				}
			},
								"select * from im_person_his_ms"
										+ "  where  sessionid =?"
										+ " and  messagebodytype = '2' order by timestamp", new String[] { "" + sessionid });
		}
		return list;
	}

	public void persionMsgUpdateUnread(String sessionid, int whattodo,
			Handler handler) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		ContentValues values = new ContentValues();
		// Sets isread to 1 on all of the session's person messages, which brings
		// getUnReadMessageCountPerson to 0.
		values.put("isread", 1);
		st.update(manager, "im_person_his_ms", values, "sessionid=?", new String[] { sessionid }, whattodo, handler);
	}
	
	public void persionMsgUpdateMsgRead(String sessionid,String msgid, int whattodo,Handler handler) {
		// Sets otherisread to 2 on the session's rows with messageid below msgid, as SQLite
		// compares that column, and _from other than the session id. Body types 4 and 13 are
		// excluded, as is the msgid row itself; persionMsgUpdatethisMsgRead covers that row.
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		ContentValues values = new ContentValues();
		values.put("otherisread", 2);
		st.update(manager, "im_person_his_ms", values, "sessionid=? and messageid <? and _from != ? and messagebodytype != ? and messagebodytype !=? ", 
				new String[] { sessionid, msgid, sessionid, "4", "13" }, whattodo, handler);
	}
	
	public void persionMsgUpdatethisMsgRead(String sessionid,String msgid, int whattodo,Handler handler) {
		// Same write as above, but for the single row whose messageid equals msgid, again skipping
		// rows whose _from equals the session id.
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		ContentValues values = new ContentValues();
		values.put("otherisread", 2);
		st.update(manager, "im_person_his_ms", values, "sessionid=? and messageid =? and _from != ?", 
				new String[] { sessionid, msgid, sessionid }, whattodo, handler);
	}

	/**
	 * 将某个人的消息标记为服务端已读
	 */
	public void persionMsgUpdateServiceUnread(String sessionid,
			int whattodo, Handler handler) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		ContentValues values = new ContentValues();
		// Marks every message of the session with isServerRead 1.
		values.put("isServerRead", 1);
		st.update(manager, "im_person_his_ms", values, "sessionid=?", new String[] { sessionid }, whattodo, handler);
	}

	/**
	 * 查询某个人服务端未读的消息
	 */
	public List<YuntxBaseMsg> persionMsgServiceUnreadList(String sessionid) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// The person's rows with isServerRead 0, newest first.
		List<YuntxBaseMsg> list = st.queryForList(new RowMapper<YuntxBaseMsg>() {
									@Override
									public YuntxBaseMsg mapRow(Cursor cursor,
											int index) {
										return parsePersionNoticeMsg(cursor);
									}
								},
								"select * from im_person_his_ms"
										+ "  where  sessionid =?"
										+ " and  isServerRead = '0' order by timestamp desc", new String[] { "" + sessionid });
		return list;
	}
	
	/*
	 * 查询对方发来的最后一条未标记已读的消息（不含类型4和13）
	 */
	public YuntxBaseMsg getLastUnreadMsgexceptAudio(String sessionid) {
		// Returns null at once for a session id that YuntxImUtil.IsGroupMessage reports as a
		// group. Otherwise it picks the newest row with _from equal to the session id and
		// otherisread other than 2.
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		YuntxBaseMsg notice = null;
		if (!YuntxImUtil.IsGroupMessage(sessionid)) {
			notice = st.queryForObject(new RowMapper<YuntxBaseMsg>() {
				@Override
				public YuntxBaseMsg mapRow(Cursor cursor, int index) {
					return parseGroupMsg(cursor);
				}
			},
			"select * from im_person_his_ms where sessionid = ? and otherisread != ? and _from = ? and messagebodytype != ? and messagebodytype !=? order by timestamp desc  limit 0,1",
			new String[]{sessionid,"2",""+sessionid,"4","13"});
		}
		return notice;
	}


	/**
	 * 更新撤回的消息
	 */
	public void persionMsgUpdateRevoke(String localseq, String messageId,int bodyType,String from,String content, int whattodo, Handler handler) {
		// Same dual-id match as noticeMsgUpdateRevoke, applied to person history. The row takes
		// the server id, the new body type, the sender and the text.
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		ContentValues values = new ContentValues();
		values.put("messageid", messageId);
		values.put("messagebodytype", bodyType);
		values.put("_from", from);
		values.put("text", content);
		st.update(manager, "im_person_his_ms", values, "messageid=? or messageid=? ",new String[] { messageId, localseq },whattodo, handler);
	}
	
	/**
	 * 更新撤回的消息
	 */
	public void groupMsgUpdateRevoke(String localseq, String messageId,int bodyType,String from,String content, int whattodo, Handler handler) {
		// Group history counterpart of persionMsgUpdateRevoke.
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		ContentValues values = new ContentValues();
		values.put("messageid", messageId);
		values.put("messagebodytype", bodyType);
		values.put("_from", from);
		values.put("text", content);
		st.update(manager, "im_group_his_ms", values, "messageid=? or messageid=? ",new String[] { messageId, localseq },whattodo, handler);
	}
	
	/**
	 * 通过时间来查询
	 */
	public List<YuntxBaseMsg> getIandfromtimeList(String sessionid,
			long fromtime) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// Person rows at or after fromtime, newest first; fromtime is bound as text.
		List<YuntxBaseMsg> list = st.queryForList(new RowMapper<YuntxBaseMsg>() {
							@Override
							public YuntxBaseMsg mapRow(Cursor cursor, int i) {
								return parsePersionNoticeMsg(cursor);
							}
						},"select * from im_person_his_ms"
									+ " where sessionid = ?"
									+ " and timestamp >= ?"
									+ "  order by timestamp desc", new String[] { "" + sessionid, "" + fromtime });
		return list;
	}

	/**
	 * 查找个人重新发送的消息
	 */
	public List<YuntxBaseMsg> getResendMessageperson() {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// Person rows with messagestate 3, oldest first.
		List<YuntxBaseMsg> list = st.queryForList(new RowMapper<YuntxBaseMsg>() {
									@Override
									public YuntxBaseMsg mapRow(Cursor cursor,
											int index) {
										return parsePersionNoticeMsg(cursor);
									}
								},
								"select * from im_person_his_ms"
										+ " where  messagestate = '3'order by timestamp asc", null);	
		return list;
	}
	
	/**
	 * 查找群重新发送的消息
	 */
	public List<YuntxBaseMsg> getResendMessagegroup() {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// Group rows with messagestate 3; unlike the person list, these come newest first.
		List<YuntxBaseMsg> list = st.queryForList(new RowMapper<YuntxBaseMsg>() {
									@Override
									public YuntxBaseMsg mapRow(Cursor cursor,
											int index) {
										return parsePersionNoticeMsg(cursor);
									}
								},
								"select * from im_group_his_ms"
										+ " where  messagestate = '3'order by timestamp desc", null);	
		return list;
	}

	/**
	 * 更新消息的进度
	 */
	public void updateMsgProgress(String messageId, float progress,int messagestate, int whattodo, Handler handler) {
		// Both values are written as strings, and the messagestate argument goes into the
		// mediadownloadstatus column.
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		ContentValues values = new ContentValues();
		values.put("progress", ""+progress); 
		values.put("mediadownloadstatus", ""+messagestate);
		// Tries the person table first, and runs the group update only when that update reports no
		// rows. For example, an id found only in group history costs two updates.
		if (st.update(manager, "im_person_his_ms", values, "messageid=? ", new String[] { messageId },whattodo, handler)<=0) {
			st.update(manager, "im_group_his_ms", values,"messageid=? ",new String[] { messageId },whattodo, handler);
		}	
	}
	
	/**
	 * 更新消息文件名
	 */
	public void updateMsgFileName(String messageId,String fileName, int whattodo, Handler handler) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager, false);
		ContentValues values = new ContentValues();
		values.put("filename", fileName);
		// Same person-then-group fallback as updateMsgProgress, here for filename.
		if (st.update(manager, "im_person_his_ms", values,"messageid=? ", new String[] { messageId },whattodo, handler)<=0) {
			st.update(manager, "im_group_his_ms", values,"messageid=? ",new String[] { messageId },whattodo, handler);
		}	
	}
	
	/**
	 * 更新消息本地路径
	 */
	public void updateMsgLocalPath(String messageId,String localPath, int whattodo, Handler handler) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		ContentValues values = new ContentValues();
		values.put("localpath", localPath);
		// Same fallback for localpath.
		if (st.update(manager, "im_person_his_ms", values, "messageid=? ", new String[] { messageId },whattodo, handler)<=0) {
			st.update(manager, "im_group_his_ms", values,"messageid=? ",new String[] { messageId },whattodo, handler);
		}	
	}
	
	/**
	 * 更新消息语音时长
	 */
	public void updateMsgAudioLength(String messageId, String length,int whattodo, Handler handler) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		ContentValues values = new ContentValues();
		// The length is stored as text in duration, again trying person history before group
		// history.
		values.put("duration", ""+length);
		if (st.update(manager, "im_person_his_ms", values, "messageid=? ", new String[] { messageId },whattodo, handler)<=0) {
			st.update(manager, "im_group_his_ms", values,"messageid=? ",new String[] { messageId },whattodo, handler);
		}	
	}
	
	/**
	 * 更新语音消息是否已播放
	 */
	public void updateMsgAudioIsPaly(String messageId, int isPlay,int whattodo, Handler handler) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		ContentValues values = new ContentValues();
		values.put("isplay", isPlay); 
		// Same fallback for the isplay value.
		if (st.update(manager, "im_person_his_ms", values, "messageid=? ", new String[] { messageId },whattodo, handler)<=0) {
			st.update(manager, "im_group_his_ms", values,"messageid=? ",new String[] { messageId },whattodo, handler);
		}	
	}
	/**
	 * 保存离线消息
	 */
	public long saveYuntxOffLineMsg(YuntxBaseMsg msg, int whattodo,
			Handler handler) {
		// Needs both sessionid and from, otherwise -1.
		if (StringUtils.isEmpty(msg.getSessionid())
				|| StringUtils.isEmpty(msg.getFrom())) { return -1; }
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// Offline rows use the group message's column values and always go through
		// insertWithHandler, whatever whattodo is.
		long suc = st.insertWithHandler("im_offline_message",
				YuntxGroupMsg.getallvalues(msg), whattodo, handler);
		return suc;
	}

	/**
	 * 查询所有离线插入数据库的消息
	 * */
	public List<YuntxBaseMsg> getOffLineMsgList() {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// All offline rows, in no stated order, mapped as person messages.
		List<YuntxBaseMsg> list = st.queryForList(new RowMapper<YuntxBaseMsg>() {
							@Override
							public YuntxBaseMsg mapRow(Cursor cursor, int index) {
								return parsePersionNoticeMsg(cursor);
							}
						},"select * from im_offline_message",null);
		return list;
	}

	public long deleteAllOffLineHisMsg(int whattodo, Handler handler) {
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		// Always uses the WithHandler delete, which takes no manager argument.
		return st.deleteByConditionWithHandler("im_offline_message","_id is not null", null, whattodo, handler);
	}
	/**
	 * 更新好友的contact
	 */
	public long saveAndUpdataContact(EnterDetailInfo enterDetailInfo,int whattodo, Handler handler){
		// Upsert keyed by im_account. A null object or empty account returns -1. Only non-empty
		// fields are put into the values.
		long insert_suc;
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		if (enterDetailInfo == null || StringUtils.isEmpty(enterDetailInfo.im_account)) return -1;
		ContentValues contentValues = new ContentValues();
		if(StringUtils.isNotEmpty(enterDetailInfo.im_account)){
			contentValues.put("imaccount", enterDetailInfo.im_account);
		}
		if(StringUtils.isNotEmpty(enterDetailInfo.mID)){
			contentValues.put("memberid", enterDetailInfo.mID);
		}
		if(StringUtils.isNotEmpty(enterDetailInfo.username)){
			contentValues.put("username", enterDetailInfo.username);
		}
		if(StringUtils.isNotEmpty(enterDetailInfo.mPhoto)){
			contentValues.put("photo", enterDetailInfo.mPhoto);
		}
		if(StringUtils.isNotEmpty(enterDetailInfo.mShortNamePY)){
			contentValues.put("jianpin", enterDetailInfo.mShortNamePY);
		}
		if(StringUtils.isNotEmpty(enterDetailInfo.mName)){
			contentValues.put("displayname", enterDetailInfo.mName);
		}
		
		// The old row is deleted before the insert, so a field left empty in enterDetailInfo is
		// not carried over from the stored contact; it takes the column's default.
		delContactByImaccount(enterDetailInfo.im_account, whattodo, null);
		insert_suc = st.insert(manager, "im_contact", contentValues, whattodo, handler);
		
		return insert_suc;
	}
	
	/**
	 * 通过im帐号删除
	 */
	public int delContactByImaccount(String imaccount,int whattodo, Handler handler) {
		if(StringUtils.isEmpty(imaccount))
			return -1 ;
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		return st.deleteByCondition(manager, "im_contact","imaccount=?", new String[] { "" + imaccount }, whattodo, handler);
	}
	
	/**
	 * 根据im账号查询人，多个im账号用逗号隔开
	 */
	public List<EnterDetailInfo> getContactusserByImaccounts(String imaccounts){
		// Returns null, not an empty list, when imaccounts is empty.
		List<EnterDetailInfo> list = null;
		if (!StringUtils.isEmpty(imaccounts)) {
			SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
			// The text is split on commas without trimming, so "a, b" binds "a" and " b". Each
			// part becomes one bind argument.
			String[] accounts = imaccounts.split(",");
			// argsArrayToString builds one placeholder per account. For example, "a,b" gives "in
			// (?,?)" with the two accounts bound in order.
			list = st.queryForList(new RowMapper<EnterDetailInfo>() {
				@Override
				public EnterDetailInfo mapRow(Cursor cursor, int index) {
					return contactSetAllValue(cursor);
				}
			},"select * from im_contact where  imaccount in "+YuntxMsgManger.argsArrayToString(Arrays.asList(accounts)) + " ", accounts);	
		}
		return list;
	}
	
	/**
	 * The cursor must contain all six named columns, because each one is looked up by name.
	 */
	public static EnterDetailInfo contactSetAllValue(Cursor cursor){
		EnterDetailInfo nterDetailInfo=new EnterDetailInfo();
		nterDetailInfo.im_account=cursor.getString(cursor.getColumnIndex("imaccount"));
		nterDetailInfo.mID=cursor.getString(cursor.getColumnIndex("memberid"));
		nterDetailInfo.mName=cursor.getString(cursor.getColumnIndex("displayname"));
		nterDetailInfo.username=cursor.getString(cursor.getColumnIndex("username"));
		nterDetailInfo.mPhoto=cursor.getString(cursor.getColumnIndex("photo"));
		nterDetailInfo.mShortNamePY=cursor.getString(cursor.getColumnIndex("jianpin"));
		return nterDetailInfo;
	}
	
	/**
	 * 生成与参数个数相同的占位符列表，如 (?,?,?)
	 */
	private static String argsArrayToString(List<String> args) {
		// Builds placeholders only, never values. One argument gives "(?)", and an empty list
		// gives "()".
		StringBuilder argsBuiler = new StringBuilder();
		argsBuiler.append("(");
		int argsCount = args.size();
		for (int i = 0;i < argsCount;i++) {
			argsBuiler.append("?");
			if (i < argsCount - 1) 
				argsBuiler.append(",");	
		}
		argsBuiler.append(")");
		return argsBuiler.toString();
	}
	
	private YuntxGroupPersionInfo parseGroupPersion(Cursor cursor) {
		return YuntxGroupPersionInfo.setAllValue(cursor);
	}
	
	private YuntxGroupPersionInfo parseGroupPuzzle(Cursor cursor) {
		return YuntxGroupPersionInfo.setAllValuePuzzle(cursor);
	}

	private YuntxGroupInfo parseGroup(Cursor cursor) {
		return YuntxGroupInfo.setAllValue(cursor);
	}

	private YuntxNoticeMsg parseNoticeMsg(Cursor cursor) {
		return YuntxNoticeMsg.setAllValue(cursor);
	}
	
	/**
	 * Used for both person and group history rows wherever this class maps them as YuntxBaseMsg.
	 */
	private YuntxBaseMsg parsePersionNoticeMsg(Cursor cursor) {
		return YuntxPersionMsg.setAllValue(cursor);
	}

	private YuntxGroupMsg parseGroupMsg(Cursor cursor) {
		return YuntxGroupMsg.setAllValue(cursor);
	}
	
	public List<Notice> getIandImgNoticeList(String myLoginName,
			String youLoginName) {
		return null;
	}
	
	/**
	 * Maps a row by column name into Notice. The generic columns other_1 to other_9 carry the
	 * list, no-disturb, group, file type, send, audio length, download, attachment and audio-read
	 * fields, and other_6 is read last.
	 */
	private Notice parseNotice(Cursor cursor) {
		Notice notice = new Notice();
		notice.setId(cursor.getString(cursor.getColumnIndex("_id")));
		notice.setContent(cursor.getString(cursor.getColumnIndex("content")));
		notice.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		notice.setFrom(cursor.getString(cursor.getColumnIndex("notice_from")));
		notice.setFromName(cursor.getString(cursor
				.getColumnIndex("notice_from_name")));
		notice.setTo(cursor.getString(cursor.getColumnIndex("notice_to")));
		notice.setNoticeTime(cursor.getString(cursor
				.getColumnIndex("notice_time")));
		notice.setNoticeType(cursor.getInt(cursor.getColumnIndex("type")));
		notice.setAttachmentCount(cursor.getInt(cursor
				.getColumnIndex("attach_count")));
		notice.setContentType(cursor.getString(cursor
				.getColumnIndex("content_type")));
		notice.setGroupTalkId(cursor.getString(cursor
				.getColumnIndex("notice_talkid")));
		notice.setNoticeGuid(cursor.getString(cursor
				.getColumnIndex("notice_guid")));
		notice.setNoticeReceivers(cursor.getString(cursor
				.getColumnIndex("notice_receivers")));
		notice.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		notice.setIsShowOnList(cursor.getString(cursor.getColumnIndex("other_1")));
		notice.setIsNoDisturb(cursor.getString(cursor.getColumnIndex("other_2")));
		notice.setGroupId(cursor.getString(cursor.getColumnIndex("other_3")));
		notice.setmFileType(cursor.getString(cursor.getColumnIndex("other_4")));
		notice.setIsSendSuccessed(cursor.getString(cursor
				.getColumnIndex("other_5")));
		notice.setDownload(cursor.getString(cursor.getColumnIndex("other_7")));
		notice.setAttachId(cursor.getString(cursor.getColumnIndex("other_8")));
		notice.setAudioTimeLength(cursor.getString(cursor
				.getColumnIndex("other_6")));
		notice.setAudioFileIsRead(cursor.getString(cursor
				.getColumnIndex("other_9")));

		return notice;
	}
	
	public LinkedHashMap<GoMessageChatActivityInfo, List<Notice>> getImNoticeByContent(String content) {
		String s = content.replace("%", "/%");
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		List<YuntxBaseMsg> myHisNoticesList = new ArrayList<YuntxBaseMsg>();
		st.queryForList(new RowMapper<YuntxBaseMsg>() {
							@Override
							public YuntxBaseMsg mapRow(Cursor cursor,int index) {
								return parsePersionNoticeMsg(cursor);
							}
						},
								"select * from im_historymessage where text like ? escape '/' "
								+" and messagebodytype!=?  order by timestamp",
								new String[] { "%" + s + "%" ,"10"});
		LinkedHashMap<GoMessageChatActivityInfo, List<Notice>> mNoticemap= null;
		return mNoticemap;
	}
	
	/**
	 * The key is escaped the same way as in searchGroupByKey. Person rows of any body type match,
	 * but group rows only match with messagebodytype 1.
	 */
	public LinkedHashMap<GoMessageChatActivityInfo, List<YuntxBaseMsg>> getImNoticeByContent2(String content) {
		String s = content.replace("%", "/%");
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		List<YuntxBaseMsg> hislistPersion = st.queryForList(new RowMapper<YuntxBaseMsg>() {
									@Override
									public YuntxBaseMsg mapRow(
											Cursor cursor, int index) {
										return parsePersionNoticeMsg(cursor);
									}
								},
								"select * from im_person_his_ms where text like ? escape '/' "
										+ " order by timestamp",
								new String[] { "%" + s + "%"});
		
		List<YuntxBaseMsg> hislistGroup = st.queryForList(new RowMapper<YuntxBaseMsg>() {
									@Override
									public YuntxBaseMsg mapRow(
											Cursor cursor, int index) {
										return parsePersionNoticeMsg(cursor);
									}
								},
								"select * from im_group_his_ms where text like ? escape '/' "
										+" and messagebodytype=? " +" order by timestamp",
								new String[] { "%" + s + "%" ,"1"});
		// Group results are appended after person results, so each half is sorted by timestamp but
		// the combined list is not.
		hislistPersion.addAll(hislistGroup);
		return getImNoticeByContent(hislistPersion);
	}

	/**
	 * Groups messages by sessionid, and the LinkedHashMap keeps sessions in order of first
	 * appearance. For example, A(s1), B(s2), C(s1) gives s1 with [A, C], then s2 with [B]. Each
	 * session gets one GoMessageChatActivityInfo, created with "Search" and with the sessionid
	 * passed twice.
	 */
	public LinkedHashMap<GoMessageChatActivityInfo, List<YuntxBaseMsg>> getImNoticeByContent(List<YuntxBaseMsg> myHisNoticesList) {
		LinkedHashMap<GoMessageChatActivityInfo, List<YuntxBaseMsg>> mNoticemap=new LinkedHashMap<GoMessageChatActivityInfo, List<YuntxBaseMsg>>();
		HashMap<String, GoMessageChatActivityInfo> hashMapGoMessageChatActivityInfo=new HashMap<String, GoMessageChatActivityInfo>();
		HashMap<String, List<YuntxBaseMsg>> hashMapListYuntxBaseMsg=new HashMap<String, List<YuntxBaseMsg>>();
		
		for (int i = 0; i < myHisNoticesList.size(); i++) {
			if (!hashMapGoMessageChatActivityInfo.containsKey(myHisNoticesList.get(i).getSessionid())) {
				GoMessageChatActivityInfo mGoMessageChatActivityInfo;
				if (YuntxImUtil.IsGroupMessage(myHisNoticesList.get(i).getSessionid())) {
					mGoMessageChatActivityInfo = new GoMessageChatActivityInfo(true, "Search",
							myHisNoticesList.get(i).getSessionid(), myHisNoticesList.get(i).getSessionname(),
							myHisNoticesList.get(i).getSessionid());
				}else {
					mGoMessageChatActivityInfo = new GoMessageChatActivityInfo(false, "Search", 
							myHisNoticesList.get(i).getSessionid(), myHisNoticesList.get(i).getSessionname(),
							myHisNoticesList.get(i).getSessionid());
				}
				hashMapGoMessageChatActivityInfo.put(myHisNoticesList.get(i).getSessionid(), mGoMessageChatActivityInfo) ;
			}
			
			if (!hashMapListYuntxBaseMsg.containsKey(myHisNoticesList.get(i).getSessionid())) {
				List<YuntxBaseMsg> listyuntxBaseMsgs = new ArrayList<YuntxBaseMsg>();
				hashMapListYuntxBaseMsg.put(myHisNoticesList.get(i).getSessionid(), listyuntxBaseMsgs);
			}
			
			// The map value is the same list object held in hashMapListYuntxBaseMsg, so messages
			// added later for a session still show up under its key.
			if (!mNoticemap.containsKey(hashMapGoMessageChatActivityInfo.get(myHisNoticesList.get(i).getSessionid()))) {
				mNoticemap.put(hashMapGoMessageChatActivityInfo.get(myHisNoticesList.get(i).getSessionid()), hashMapListYuntxBaseMsg.get(myHisNoticesList.get(i).getSessionid()));
			}
			List<YuntxBaseMsg> listNotice = hashMapListYuntxBaseMsg.get(myHisNoticesList.get(i).getSessionid());
			listNotice.add(myHisNoticesList.get(i));
		}
		
		return mNoticemap;
	}
	
	/**
	 * Deletes rows with a timestamp at or before fromtime from the two history tables, the session
	 * list and the offline table. Groups, members and contacts are kept.
	 */
	public void deleteAllDataFormTime(int whattodo,Handler handler,String fromtime){
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		st.deleteByCondition(manager, "im_person_his_ms",
				" timestamp <= ?", new String[] { "" + fromtime }, whattodo, handler);
		st.deleteByCondition(manager, "im_group_his_ms",
				" timestamp <= ?",new String[] { "" + fromtime }, whattodo, handler);
		st.deleteByCondition(manager, "im_notcie_ms",
				" timestamp <= ?",new String[] { "" + fromtime }, whattodo, handler);
		st.deleteByCondition(manager, "im_offline_message",
				" timestamp <= ?",new String[] { "" + fromtime }, whattodo, handler);
	}
	
	/**
	 * Runs the same delete on each of the eight tables that initDB migrates. Groups, members,
	 * puzzle rows and contacts are included, unlike deleteAllDataFormTime.
	 */
	public void deleteAllData(int whattodo,Handler handler){
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(manager,false);
		st.deleteByCondition(manager, "im_person_his_ms",
				" _id >= '0' ",null, whattodo, handler);
		st.deleteByCondition(manager, "im_group_his_ms",
				" _id >= '0' ",null, whattodo, handler);
		st.deleteByCondition(manager, "im_notcie_ms",
				" _id >= '0' ",null, whattodo, handler);
		st.deleteByCondition(manager, "im_group",
				" _id >= '0' ", null, whattodo, handler);
		st.deleteByCondition(manager, "im_group_user",
				" _id >= '0' ",null, whattodo, handler);
		st.deleteByCondition(manager, "im_contact",
				" _id >= '0' ", null, whattodo, handler);
		st.deleteByCondition(manager, "im_group_puzzle",
				" _id >= '0' ", null, whattodo, handler);
		st.deleteByCondition(manager, "im_offline_message",
				" _id >= '0' ",null, whattodo, handler);
	}
}
