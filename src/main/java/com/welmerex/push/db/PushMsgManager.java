/*
 * Stores push messages in the local t_messageinfo table and reads them back for display. One
 * shared instance keeps a static database manager, and each method opens an SQLiteTemplate over
 * it. Messages fetched from the server are written as unread by addMsgList, counted by
 * getUnReadMsgCount and marked read all at once by updateToRead. Rows are turned back into
 * PushMessageInfo objects by toParsePm, which reverses the column mapping used on insert.
 * sendNotifyBroadcast tells the main screen that new messages are there.
 */
package com.welmerex.push.db;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.welmerex.db.SQLiteTemplate;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.net.obj.PushMessageInfo;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.util.ActivityManager;

import java.util.ArrayList;
import java.util.List;

public class PushMsgManager {
	/**
	 * Values of the isreaded column; addMessage writes the same 0 and 1 as literals.
	 */
	public static final int NO_READ=0;
	public static final int IS_READ=1;
	/**
	 * Created by the first getInstance call; later calls get this same object, whatever context
	 * they pass.
	 */
	private static PushMsgManager noticeManager =null;
	private static PushDbManager manager=null;

	/**
	 * Only rows whose messageinfo (the stored download url) starts with "info=" are listed, newest
	 * first by updated; getUnReadMsgCount counts rows without this filter.
	 */
	private static final String SELECT_SQL="select * from t_messageinfo where messageinfo like \"info=%\" order by updated desc";
	private PushMsgManager(Context context){
		manager=PushDbManager.getInstance(context);
	}
	public static PushMsgManager getInstance(Context context){
		if(noticeManager==null){
			noticeManager=new PushMsgManager(context);
		}
		return noticeManager;
	}
	
	/**
	 * Sends nothing if there is no current activity or if it is not the phone or pad main screen.
	 */
	public void sendNotifyBroadcast(Context context){
		Activity currentActivity = ActivityManager.getScreenManager()
    			.currentActivity();
    	if(null == currentActivity){
    		return;
    	}
    	if(currentActivity instanceof MainActivity
    			 || currentActivity instanceof MainPadActivity){
    		Intent tonoticfication=new Intent();
        	tonoticfication.setAction("com.fh.notify.new");
        	context.sendBroadcast(tonoticfication);
    	}
	}
	/**
	 * add message into database
	 * isRead 
	 */
	private synchronized void addMessage(String ecid,String account,PushMessageInfo pm,boolean isRead){
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager, false);

		int isReadVal=0;
		if(isRead){
			isReadVal=1;
		}
		String pageinfo=pm.getDownloadurl();
		String title=pm.getTitle();
		String updateDate=pm.getMessagetime();
		String content=pm.getContent();
		String addational=pm.getSource();
		// Column mapping: ecid goes to appid, download url to messageinfo, account to cookie,
		// content to channel and source to addational; toParsePm must read the same columns back.
		st.execSQL("INSERT OR REPLACE INTO t_messageinfo(appid,messageinfo,title,cookie,updated,isreaded,channel,addational) VALUES(?,?,?,?,?,?,?,?);", new Object[]{ecid,pageinfo,title,account,updateDate,isReadVal,content,addational});
	}
	
	/**
	 * store the given messages as unread
	 */
	public void addMsgList(Context context,ArrayList<PushMessageInfo> list) {
		// A null list writes nothing; each message gets the ecid and account read once here, so
		// both settings and person info must already be set.
		if(list != null){
			PersonInfo personInfo=Global.getInstance().getPersonInfo();
			OaSetInfo settinfo = Global.getInstance().getSettinfo();
			for(PushMessageInfo pm:list){
				addMessage(settinfo.getEcid(), personInfo.getAccount(), pm, false);
			}

		}
		
	}
	public PushMessageInfo getLatestMsg(){
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager, false);
		String sql=SELECT_SQL;
		List<PushMessageInfo> queryForList = st.queryForList(new SQLiteTemplate.RowMapper<PushMessageInfo>() {

            @Override
            public PushMessageInfo mapRow(Cursor cursor, int index) {
                return toParsePm(cursor);
            }
        }, sql, 0, 1);
		// SELECT_SQL sorts by updated descending, so the first mapped row is the newest listed
		// message; null when no row matches the filter.
		if(queryForList!=null && queryForList.size()>0){
			return queryForList.get(0);
		}
		return null;
	}
	
	/**
	 * Counts every row with isreaded=0, including rows that getAllMsgs does not list.
	 */
	public int getUnReadMsgCount(){
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager, false);
		Integer value = st.queryForObject(new SQLiteTemplate.RowMapper<Integer>() {
            @Override
            public Integer mapRow(Cursor cursor, int index) {
                int length = cursor.getInt(0);
                return length;
            }
        }, "select count(*) form from t_messageinfo where isreaded=0", null);
		// A null result from the query is reported as zero unread messages.
		if(value!=null){
			return value;
		}
		return 0;
	}
	
	/**
	 * check if contains unread messages
	 */
	public boolean hasUnRead(){
		return getUnReadMsgCount()>0;
	}
	/**
	 * 
	 * @return id,title,messagetime,content,downloadurl,source
	 */
	public List<PushMessageInfo> getAllMsgs(){
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager, false);
		String sql=SELECT_SQL;
		List<PushMessageInfo> queryForList = st.queryForList(new SQLiteTemplate.RowMapper<PushMessageInfo>() {

            @Override
            public PushMessageInfo mapRow(Cursor cursor, int index) {
            	return toParsePm(cursor);
            }

            
        }, sql, null);
		return queryForList;
	}
	
	/**
	 * Marks every row read, with no filter by account or ecid.
	 */
	public void updateToRead(){
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager, false);
		st.execSQL("update t_messageinfo set isreaded=1");
	}
	
	private PushMessageInfo toParsePm(Cursor cursor){
		PushMessageInfo pm=new PushMessageInfo();
		// Each column is looked up by name, so the result does not depend on the table's column
		// order.
		pm.setId(cursor.getInt(cursor.getColumnIndex("id")));
		pm.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		pm.setMessagetime(cursor.getString(cursor.getColumnIndex("updated")));
		pm.setContent(cursor.getString(cursor.getColumnIndex("channel")));
		pm.setDownloadurl(cursor.getString(cursor.getColumnIndex("messageinfo")));
		pm.setSource(cursor.getString(cursor.getColumnIndex("addational")));
		return pm;
	}
	
	public void delAllMsg(){
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager, false);
		st.execSQL("delete from t_messageinfo");
	}
	
	public int delMsgById(int id){
		int effected = 0;
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager, false);
		// The id is bound as a string argument; the return value is the row count that
		// deleteByCondition reports, 0 if nothing matched.
		effected = st.deleteByCondition("t_messageinfo", "id=?", new String[]{id+""});
		return effected;
	}
}
