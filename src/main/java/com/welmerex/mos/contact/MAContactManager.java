/*
 * Acts as a process-wide facade for the contact directory, routing callers to MemberHelper and
 * GroupHelper and reporting asynchronous results through the caller's Handler. The application
 * context lives in a static field. Most request methods treat a null context as "not initialised"
 * and first check it and the username, posting a Message with a method-specific what code instead
 * of calling the helper. Server address, data-version numbers and the user name are kept in
 * preferences through ActivityUtil. Sync methods read those versions back and refresh them from
 * the local database when any is "0". A context must be supplied via getContactInstance or init
 * before the guarded methods do real work.
 */
package com.welmerex.mos.contact;

import android.content.Context;
import android.database.DataSetObserver;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.enterprise.GroupHelper;
import com.welmerex.mos.contact.enterprise.MemberHelper;
import com.welmerex.mos.contact.model.ContactsInfo;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.net.Constants;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse;
import com.welmerex.mos.contact.response.GetFieldattrsResponse;
import com.welmerex.mos.contact.response.GetGroupResponse;
import com.welmerex.mos.contact.response.GetMyFriendResponse;
import com.welmerex.mos.contact.utils.ActivityUtil;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.pushsdk.utils.Log;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MAContactManager {

	/**
	 * Single shared instance; getContactInstance replaces it while mcontext is still null.
	 */
	private static MAContactManager contactManager;
	/**
	 * Application context shared by the instance and the static methods below; most methods treat
	 * null here as "not initialised" and reply with an error Message.
	 */
	private static Context mcontext;
	public final static String UNDISTURB_TYPE_PERSON = "0";
	public final static String UNDISTURB_TYPE_GROUP = "1";

	/**
	 * Builds a new instance when none exists or when mcontext is still null, so a first call with
	 * a null context is retried on the next call with a real one.
	 */
	public static MAContactManager getContactInstance(Context context)
	{	
		if(contactManager == null || mcontext==null)
		{
			contactManager = new MAContactManager(context);
		}
		return contactManager;

	}
	public static ArrayList<String> needgetmembergroup = new ArrayList<String>();
	/**
	 * Keeps only the application context, never the passed Activity or Service context, and hands
	 * it to MemberHelper.getInstance; with a null context mcontext stays null and later calls
	 * report an init failure.
	 */
	private MAContactManager(Context context)
	{
		if (context != null) {
			mcontext = context.getApplicationContext();
			MemberHelper.getInstance(mcontext);
		}
	}
	
	/**
	 * Keeps an existing mcontext and only fills it when empty, so init also works when
	 * getContactInstance was first called without a context.
	 */
	public void init(Context context ,String ip ,String port) {
		if(mcontext == null) {
			mcontext = context.getApplicationContext();
		}
		// The port goes through Util.getIntegerpart before it is stored, and the stored value is
		// also used to build the URLs.
		String mport = Util.getIntegerpart(port);
		Constants.IP = ip;
		Constants.PORT = mport;
		// IP and port are written to preferences as well as to the static Constants fields, so
		// cleanData can later blank the preference copies.
		ActivityUtil.setPreference(mcontext.getApplicationContext(), Constants.IP_KEY, Constants.IP, false);
		ActivityUtil.setPreference(mcontext.getApplicationContext(), Constants.PORT_KEY, Constants.PORT, false);
		Constants.URL = "https://"+Constants.IP+":"+Constants.PORT+"/mos/api";
		Constants.PHOTOURL = "https://"+Constants.IP + ":"+Constants.PORT+"/mos/files";
		Log.d("url="+Constants.URL);
	}
/*login*/
	public void login(Context context ,String username,String pwd,String token,Handler mHandler) {
		// Login is handed to ActivityUtil.executeLogInThread only after two guards; a failed guard
		// produces what 1001 on mHandler instead.
		Log.d("login ready");
		// Without an initialised context the caller gets what 1001; the built-in text is replaced
		// by the localized resource only when a context was passed in, and nothing is sent when
		// mHandler is null.
		if(mcontext == null) {
			Message msg = new Message();
			msg.what = 1001;
			msg.obj ="通讯录初始化失败！";
			if (context != null) {
				msg.obj = context.getResources().getString(R.string.contact_initinfo_erro);
			}
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}else{
			Log.d("ContactManager.loginContactServer()");
			if(!TextUtils.isEmpty(username)){
				Log.d(GlobalConfig.mDataFileName);
				ActivityUtil.executeLogInThread(context, username, pwd,mHandler,token);
			} else {
				Message msg = new Message();
				msg.what = 1001;
				msg.obj ="通讯录帐号不能为空！";
				if (context != null) {
					msg.obj = context.getResources().getString(R.string.contact_initinfo_missaccout);
				}
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Same guard pattern as login, using what 1091 for both the init failure and the missing
	 * account before ActivityUtil.executeUpdataCheckThread is called.
	 */
	public void updataCheck(Context context ,String username,Handler mHandler) {
		Log.d("updataCheck ready");
		if(mcontext == null) {
			Message msg = new Message();
			msg.what = 1091;
			msg.obj ="通讯录初始化失败！";
			if (context != null) {
				msg.obj = context.getResources().getString(R.string.contact_initinfo_erro);
			}
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}else{
			Log.d("ContactManager.updataCheck()");
			if(!TextUtils.isEmpty(username)){
				ActivityUtil.executeUpdataCheckThread(context, username,mHandler);
			} else {
				Message msg = new Message();
				msg.what = 1091;
				msg.obj ="通讯录帐号不能为空！";
				if (context != null) {
					msg.obj = context.getResources().getString(R.string.contact_initinfo_missaccout);
				}
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			}
		}
	}
	/**
	 * 获取组织下成员
	 * @param username
	 * @param notifyMe
	 * @param group_id 
	 * @param getType
	 */
	public void getMemberByGroupmID(String username,Handler notifyMe, String group_id,String getType)
	{
		// No init guard here; mcontext is passed to MemberHelper.getInstance as it is, even if
		// still null.
		MemberHelper.getInstance(mcontext).getMemberByGroupmID(username,notifyMe,group_id,getType);
	}
	
	
	public void clearAllData() {
		MemberHelper.getInstance(mcontext).clearAllData(mcontext);
	}
	
	/**
	 * The database is closed only when a context exists; cleanData relies on this before deleting
	 * the user's directory.
	 */
	public void closedb() {
		if (mcontext != null) {
			MemberHelper.getInstance(mcontext).closedb();
		}
	}
	
	/**
	 * Uses what 1083 on init failure and has no context argument, so the message keeps the
	 * built-in text.
	 */
	public void setNotDisturb(Handler notifyMe,String username,String group_id,String im_group,String undisturbusername,String status, String type) {
		if(mcontext == null) {
			Message msg = new Message();
			msg.what = 1083;
			msg.obj ="通讯录初始化失败！";
			if (notifyMe != null) {
				notifyMe.sendMessage(msg);
			}
		}else{
			MemberHelper.notDisturb(notifyMe,username,group_id,im_group,undisturbusername,status,type);
		}
	}
	
	
	/**
	 * Reads the three member-version preferences and treats a missing, empty or "null" value as
	 * "0". If any of the three is "0", it reloads them from the local database via
	 * getmemberversion. It then requests the group's members with the fixed getType "2".
	 */
	public void syncMemberByGroupmID(String username,Handler mHandler,String group_id)
	{
		if(mcontext == null) {
			Message msg = new Message();
			msg.what = 1005;
			msg.obj ="通讯录初始化失败！";
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}else{	
			
			String new_version = ActivityUtil.getPreference(
					mcontext, "newmemberversion", "0", false);
			String delete_version = ActivityUtil.getPreference(
					mcontext, "deletememberversion", "0", false);
			String update_version = ActivityUtil.getPreference(
					mcontext, "updatememberversion", "0", false);
			if ("null".equalsIgnoreCase(new_version)||TextUtils.isEmpty(new_version)) {
				new_version = "0";
			}
			
			if ("null".equalsIgnoreCase(delete_version)||TextUtils.isEmpty(delete_version)) {
				delete_version = "0";
			}
			if ("null".equalsIgnoreCase(update_version)||TextUtils.isEmpty(update_version)) {
				update_version = "0";
			}
			
			// Example: new "12", update "null" (becomes "0"), delete "7" makes getmemberversion
			// run before the member request.
			if("0".equalsIgnoreCase(new_version)||"0".equalsIgnoreCase(update_version)||"0".equalsIgnoreCase(delete_version)){
				getmemberversion();
			}
			
			MemberHelper.getInstance(mcontext).getMemberByGroupmID(username,mHandler,group_id,"2");
		}
	}
	

	/**
	 * Obtains the MemberHelper instance with the stored context before the static reset, the same
	 * order used by the other static delegations here.
	 */
	public void resetdbdata() {
		MemberHelper.getInstance(mcontext);
		MemberHelper.resetdbdata();
	}
	
	/**
	 * 同步成员免打扰设置
	 * @param notifyMe
	 * @param username
	 */
	public void syncMemberNnDisturb(Handler notifyMe, String username) {
		// Init failure reports what 1085; otherwise the static sync runs after
		// MemberHelper.getInstance has been given the context.
		if(mcontext == null) {
			Message msg = new Message();
			msg.what = 1085;
			msg.obj ="通讯录初始化失败！";
			if (notifyMe != null) {
				notifyMe.sendMessage(msg);
			}
		}else{
			MemberHelper.getInstance(mcontext);
			MemberHelper.syncMemberNnDisturb(notifyMe,username);
		}
        
	}
	
	/**
	 * Both the init failure and the missing username report what 1077 to callback.
	 */
	public void updatePhoto(String username, Handler callback){
		if(mcontext == null) {
			Message msg = new Message();
			msg.what = 1077;
			msg.obj ="通讯录初始化失败！";
			if (callback != null) {
				callback.sendMessage(msg);
			}
		}else{
			Log.d("ContactManager.updatePhoto()");
			if(!TextUtils.isEmpty(username)){
				MemberHelper.updatePhoto(callback, username);
			} else {
				Message erm = new Message();
				erm.what = 1077;
				erm.obj = "";
				if (mcontext != null) {
					erm.obj = mcontext.getResources().getString(R.string.contact_initinfo_missaccout);
				}
				if (callback != null) {
					callback.sendMessage(erm);
				}
			}
		}
	}
	
	
	/**
	 * 向外部提供的接口
	 * @param imaccount
	 * @return
	 */
	public EnterDetailInfo getMemberByIMAccount(String imaccount)
	{
		return MemberHelper.queryMemberByIMAccount(imaccount);
	}
	
	/**
	 * 向外部提供的接口，帐号拼接为以','分隔、带单引号的字符串后查询，例如：'a','b'
	 * @param imaccounts
	 * @return
	 */
	public ArrayList<EnterDetailInfo> getMembersByIMAccounts(ArrayList<String> imaccounts)
	{
		// Turns the list into a comma-separated list of SQL string literals through
		// DatabaseUtils.sqlEscapeString, which quotes each value and doubles embedded single
		// quotes. Example: ["a","o'b"] becomes 'a','o''b'. A null or empty list passes "" to the
		// query. A null element becomes the literal 'null' through String.valueOf.
		String imaccountsstring = "";
		for (int i = 0; imaccounts != null && i<imaccounts.size(); i++) {
			// A comma is inserted only when the string already has content.
			if (imaccountsstring.length()>0) {
				imaccountsstring += ",";
			}
			imaccountsstring += DatabaseUtils.sqlEscapeString(String.valueOf(imaccounts.get(i)));
		}
		
		return MemberHelper.queryMembersByIMAccounts(imaccountsstring);
	}
	
	/**
	 * 向外部提供的接口
	 * @param imaccount
	 * @return
	 */
	public EnterDetailInfo getMemberByIMAccountUNControl(String imaccount)
	{
		return MemberHelper.queryMemberByIMAccountUNControl(imaccount);
	}
	
	/**
	 * 向外部提供的接口，帐号拼接为以','分隔、带单引号的字符串后查询，例如：'a','b'
	 * @param imaccounts
	 * @return
	 */
	public ArrayList<EnterDetailInfo> getMembersByIMAccountsUNControl(ArrayList<String> imaccounts)
	{
		// Builds the same quoted, comma-separated literal list as getMembersByIMAccounts, but for
		// the UNControl query.
		String imaccountsstring = "";
		for (int i = 0; imaccounts != null && i<imaccounts.size(); i++) {
			if (imaccountsstring.length()>0) {
				imaccountsstring += ",";
			}
			imaccountsstring += DatabaseUtils.sqlEscapeString(String.valueOf(imaccounts.get(i)));
		}
		
		return MemberHelper.queryMembersByIMAccountsUNControl(imaccountsstring);
	}
	
	
	/**
	 * 向外部提供的接口，同步IM常用联系人
	 * @param username
	 * @param mHandler
	 */
	public void sycIMFrequentcontact(String username,Handler mHandler)
	{
		// No init guard; with an empty username it sends what 1055, and the text stays "" when
		// mcontext is null.
		Log.d("ContactManager.sycIMFrequentcontact()");
		if(!TextUtils.isEmpty(username)){
			MemberHelper.getIMFrequentcontacts(mHandler, username);
		} else {
			Message erm = new Message();
			erm.what = 1055;
			erm.obj = "";
			if (mcontext != null) {
				erm.obj = mcontext.getResources().getString(R.string.contact_initinfo_missaccout);
			}
			if (mHandler != null) {
				mHandler.sendMessage(erm);
			}
		}
	}
	/**
	 * 向外部提供的接口，添加IM常用联系人
	 */
	public void addIMFrequentcontact(String username,ArrayList<EnterDetailInfo> addmemberinfos,Handler mHandler)
	{
		// The add path reports what 1001 when not initialised and what 1057 for a missing
		// username, a null list or a list without usable IDs.
		if(mcontext == null) {
			Message msg = new Message();
			msg.what = 1001;
			msg.obj ="通讯录初始化失败！";
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}else{
			Log.d("ContactManager.addIMFrequentcontact()");
			// Sets the shared static GlobalConfig.mDataFileName to "<username>_<base name>";
			// syncFieldattrs and deleteIMFrequentcontact assign the same field.
			if(!TextUtils.isEmpty(username)&&addmemberinfos!=null){
				GlobalConfig.mDataFileName = username + "_"
						+ GlobalConfig.mDataFileBaseName;
				Log.d(GlobalConfig.mDataFileName);
				String addinfos = "";
				int i = 0;
				// Collects non-empty mID values (EnterDetailInfo is used as a ContactsInfo here)
				// into one comma string and skips exact duplicates. Example: IDs "12","1","12"
				// give "12,1,". The "1" is kept because ",12," does not contain ",1,". Each comma
				// is added while the index is not the last, even when a later entry is skipped.
				for (i = 0; i < addmemberinfos.size(); i++) {
					ContactsInfo cinfo = addmemberinfos.get(i);
					// 按完整的ID去重，避免某个ID是另一个ID的子串时被误判为重复
					if (!TextUtils.isEmpty(cinfo.mID)&&("," + addinfos + ",")
							.indexOf("," + cinfo.mID + ",") < 0) {
						addinfos += (cinfo.mID);
						if (i < addmemberinfos.size() - 1) {
							addinfos += ",";
						}
					}
				}
				// Only a non-empty ID string reaches the server call; otherwise the missing-adds
				// text is sent with what 1057.
				if (!TextUtils.isEmpty(addinfos)) {
					MemberHelper.addIMFrequentcontacts(mHandler, username, addinfos);
				} else {
					Message erm = new Message();
					erm.what = 1057;
					erm.obj = "";
					if (mcontext != null) {
						if (TextUtils.isEmpty(username)) {
							erm.obj = mcontext.getResources().getString(R.string.contact_initinfo_missaccout);
						} else {
							erm.obj = mcontext.getResources().getString(R.string.contact_imfrequent_missadds);
						}
					}
					mHandler.sendMessage(erm);
				}
				} else {
					Message erm = new Message();
					erm.what = 1057;
					erm.obj = "";
					if (mcontext != null) {
						if (TextUtils.isEmpty(username)) {
							erm.obj = mcontext.getResources().getString(R.string.contact_initinfo_missaccout);
						} else {
							erm.obj = mcontext.getResources().getString(R.string.contact_imfrequent_missadds);
						}
					}
					if (mHandler != null) {
						mHandler.sendMessage(erm);
					}
				}
		}
	}
	
	
	/**
	 * 向外部提供的接口，删除IM常用联系人
	 */
	public void deleteIMFrequentcontact(String username,ArrayList<EnterDetailInfo> addmemberinfos,Handler mHandler)
	{		
		// Mirrors addIMFrequentcontact with what 1059 and the missing-deletes text, and sends the
		// ID string to deleteIMFrequentcontacts.
		if(mcontext == null) {
			Message msg = new Message();
			msg.what = 1001;
			msg.obj ="通讯录初始化失败！";
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}else{
			Log.d("ContactManager.addIMFrequentcontact()");
			if(!TextUtils.isEmpty(username)&&addmemberinfos!=null){
				GlobalConfig.mDataFileName = username + "_"
						+ GlobalConfig.mDataFileBaseName;
				Log.d(GlobalConfig.mDataFileName);
				String addinfos = "";
				int i = 0;
				// Unlike the add path, IDs are not de-duplicated, so a repeated mID is sent more
				// than once.
				for (i = 0; i < addmemberinfos.size(); i++) {
					ContactsInfo cinfo = addmemberinfos.get(i);
					if (!TextUtils.isEmpty(cinfo.mID)) {
						addinfos += (cinfo.mID);
						if (i < addmemberinfos.size() - 1) {
							addinfos += ",";
						}
					}
				}
				if (!TextUtils.isEmpty(addinfos)) {
					MemberHelper.deleteIMFrequentcontacts(mHandler, username, addinfos);
				} else {
					Message erm = new Message();
					erm.what = 1059;
					erm.obj = "";
					if (mcontext != null) {
						if (TextUtils.isEmpty(username)) {
							erm.obj = mcontext.getResources().getString(R.string.contact_initinfo_missaccout);
						} else {
							erm.obj = mcontext.getResources().getString(R.string.contact_imfrequent_missdeletes);
						}
					}
					if (mHandler != null) {
						mHandler.sendMessage(erm);
					}
				}
				} else {
					Message erm = new Message();
					erm.what = 1059;
					erm.obj = "";
					if (mcontext != null) {
						if (TextUtils.isEmpty(username)) {
							erm.obj = mcontext.getResources().getString(R.string.contact_initinfo_missaccout);
						} else {
							erm.obj = mcontext.getResources().getString(R.string.contact_imfrequent_missdeletes);
						}
					}
					if (mHandler != null) {
						mHandler.sendMessage(erm);
					}
				}
		}
	}
	
	/**
	 * The following query methods delegate straight to MemberHelper with no init or argument
	 * checks, so their results and null handling come entirely from MemberHelper.
	 */
	public String getWhoAmI()
	{
		return MemberHelper.getWhoAmI();
	}
	
	public void queryWhoAmI(Handler mHandler)
	{
		MemberHelper.queryWhoAmI(mHandler);
	}
	public ArrayList<EnterDetailInfo> getAllIMFrequentcontactsMembers()
	{
		return MemberHelper.queryAllIMFrequentcontactsMembers();
	}
	
	public ArrayList<EnterDetailInfo> getAllIMFrequentcontactsMembersOnline()
	{
		return MemberHelper.queryAllIMFrequentcontactsMembersOnline();
	}
	
	public ArrayList<String> getALLChildMembersCountByGroupIDs(ArrayList<String> groupIDslist)
	{
		return MemberHelper.queryALLChildMembersCountByGroupIDs(groupIDslist);
	}
	
	/**
	 * 向外部提供的接口，获取所有企业成员
	 * @return
	 */
	public ArrayList<EnterDetailInfo> getAllContactsMembers()
	{		
		return MemberHelper.queryAllEnterMembers();
	}
	
	public ArrayList<String> getAllTempGroupUpdate()
	{
		return MemberHelper.queryAllTempGroupUpdate();
	}
	
	/**
	 * 查询指定组织下的成员信息
	 * @param groupId
	 * @return
	 */
	public ArrayList<EnterDetailInfo> getChildMembersByGroupID(String groupId)
	{
		return MemberHelper.queryChildMembersByGroupID(groupId);
	}
	/**
	 * 按关键字模糊查询成员
	 * @param keyword
	 * @param countlimit
	 * @param startlimit
	 * @param scountlimit
	 * @return
	 */
	public ArrayList<EnterDetailInfo> getSomeMemberByKeyWord(String keyword,int countlimit,int startlimit,int scountlimit)
	{
		// The keyword and the three int limits go to MemberHelper.querySomeMember unchanged.
		return MemberHelper.querySomeMember(keyword,countlimit,startlimit,scountlimit);
	}
	/**
	 * 按关键字模糊查询成员及好友
	 * @param keyword
	 * @param countlimit
	 * @param startlimit
	 * @param scountlimit
	 * @return
	 */
	public ArrayList<EnterDetailInfo> getSomeMemberforAndFriend(String keyword,int countlimit,int startlimit,int scountlimit)
	{
		return MemberHelper.querySomeMemberforAndFriend(keyword,countlimit,startlimit,scountlimit);
	}
	
	/**
	 * Init failure gives what 1001 and a missing username gives what 1106; otherwise the paging
	 * values limit and from are forwarded.
	 */
	public void getOnlineGroupOrMember(Handler mHandler, String username,
			String tempgroupid, int limit, int from)
	{

		if(mcontext == null) {
			Message msg = new Message();
			msg.what = 1001;
			msg.obj ="通讯录初始化失败！";
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}else{
			Log.d("ContactManager.getOnlineGroupOrMember()");
			if(!TextUtils.isEmpty(username)){
				MemberHelper.getOnlineGroupOrMember(mHandler, username, tempgroupid, limit, from);
			} else {
				Message erm = new Message();
				erm.what = 1106;
				erm.obj = "";
				if (mcontext != null) {
					erm.obj = mcontext.getResources().getString(R.string.contact_initinfo_missaccout);
				}
				if (mHandler != null) {
					mHandler.sendMessage(erm);
				}
			}
		}
		
	}
	
	
	/**
	 * Missing username reports what 1108.
	 */
	public void getOnlineMember(Handler mHandler, String username,
			String selectedid, String imaccount)
	{
		if(mcontext == null) {
			Message msg = new Message();
			msg.what = 1001;
			msg.obj ="通讯录初始化失败！";
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}else{
			Log.d("ContactManager.getOnlineMember()");
			if(!TextUtils.isEmpty(username)){
				MemberHelper.getOnlineMember(mHandler, username, selectedid, imaccount);
			} else {
				Message erm = new Message();
				erm.what = 1108;
				erm.obj = "";
				if (mcontext != null) {
					erm.obj = mcontext.getResources().getString(R.string.contact_initinfo_missaccout);
				}
				if (mHandler != null) {
					mHandler.sendMessage(erm);
				}
			}
		}
		
	}
	
	/**
	 * Shares code 1108 with getOnlineMember for the missing-account case, so a Handler serving
	 * both cannot tell them apart by what alone.
	 */
	public void getMyDepartment(Handler notifyMe, String username)
	{
		if(mcontext == null) {
			Message msg = new Message();
			msg.what = 1001;
			msg.obj ="通讯录初始化失败！";
			if (notifyMe != null) {
				notifyMe.sendMessage(msg);
			}
		}else{
			Log.d("ContactManager.getOnlineMember()");
			if(!TextUtils.isEmpty(username)){
				MemberHelper.getMyDepartment(notifyMe, username);
			} else {
				Message erm = new Message();
				erm.what = 1108;
				erm.obj = "";
				if (mcontext != null) {
					erm.obj = mcontext.getResources().getString(R.string.contact_initinfo_missaccout);
				}
				if (notifyMe != null) {
					notifyMe.sendMessage(erm);
				}
			}
		}
		
	}
	
	
	/**
	 * Missing username reports what 1110.
	 */
	public void getOnlineSearch(Handler mHandler, String username, int limit,
			int from, String condition) {

		if(mcontext == null) {
			Message msg = new Message();
			msg.what = 1001;
			msg.obj ="通讯录初始化失败！";
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}else{
			Log.d("ContactManager.getOnlineSearch()");
			if(!TextUtils.isEmpty(username)){
				MemberHelper.getOnlineSearch(mHandler, username, limit, from, condition);
			} else {
				Message erm = new Message();
				erm.what = 1110;
				erm.obj = "";
				if (mcontext != null) {
					erm.obj = mcontext.getResources().getString(R.string.contact_initinfo_missaccout);
				}
				if (mHandler != null) {
					mHandler.sendMessage(erm);
				}
			}
		}
	}
	
	/**
	 * Same guards and code 1110 as getOnlineSearch, but calls the organisation-only search.
	 */
	public void getOnlineSearchOlnyOrg(Handler mHandler, String username, int limit,
			int from, String condition) {
		if(mcontext == null) {
			Message msg = new Message();
			msg.what = 1001;
			msg.obj ="通讯录初始化失败！";
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}else{
			Log.d("ContactManager.getOnlineSearch()");
			if(!TextUtils.isEmpty(username)){
				MemberHelper.getOnlineSearchOlnyOrg(mHandler, username, limit, from, condition);
			} else {
				Message erm = new Message();
				erm.what = 1110;
				erm.obj = "";
				if (mcontext != null) {
					erm.obj = mcontext.getResources().getString(R.string.contact_initinfo_missaccout);
				}
				if (mHandler != null) {
					mHandler.sendMessage(erm);
				}
			}
		}
	}
	/**
	 * 在线通讯录搜索好友
	 * @param mHandler
	 * @param username
	 * @param limit
	 * @param from
	 * @param condition
	 */
	public static void getOnlineAddfriendSearch(Handler mHandler, String username, int limit,
			int from, String condition) {
		
		// Static, so it needs no instance, but still relies on mcontext having been set by
		// getContactInstance or init; a missing username reports what 1114.
		if(mcontext == null) {
			Message msg = new Message();
			msg.what = 1001;
			msg.obj ="通讯录初始化失败！";
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}else{
			Log.d("ContactManager.getOnlineSearch()");
			if(!TextUtils.isEmpty(username)){
				MemberHelper.getOnlineAddfriendSearch(mHandler, username, limit, from, condition);
			} else {
				Message erm = new Message();
				erm.what = 1114;
				erm.obj = "";
				if (mcontext != null) {
					erm.obj = mcontext.getResources().getString(R.string.contact_initinfo_missaccout);
				}
				if (mHandler != null) {
					mHandler.sendMessage(erm);
				}
			}
		}
	}
	
	/**
	 * Static like getOnlineAddfriendSearch; a missing username reports what 1112.
	 */
	public static void getOnlineImMember(Handler mHandler, String username,
			String ids) {
		if(mcontext == null) {
			Message msg = new Message();
			msg.what = 1001;
			msg.obj ="通讯录初始化失败！";
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}else{
			Log.d("ContactManager.getOnlineImMember()");
			if(!TextUtils.isEmpty(username)){
				MemberHelper.getOnlineImMember(mHandler, username, ids);
			} else {
				Message erm = new Message();
				erm.what = 1112;
				erm.obj = "";
				if (mcontext != null) {
					erm.obj = mcontext.getResources().getString(R.string.contact_initinfo_missaccout);
				}
				if (mHandler != null) {
					mHandler.sendMessage(erm);
				}
			}
		}
	}
	
	
	
	/**
	 * Unlike getMembersByIMAccounts, the accounts string is forwarded as given, without quoting or
	 * escaping.
	 */
	public ArrayList<EnterDetailInfo> getMembersByIMAccounts_OnLinetype(String imaccounts,String username,Handler callback)
	{
		MemberHelper.getInstance(mcontext);
		return MemberHelper.queryMembersByIMAccounts_OnLinetype(imaccounts,username,callback);
	}
	
	/**
	 * 查询指定组织下的组信息
	 * @param groupId
	 * @return
	 */
	public ArrayList<GetGroupResponse.GroupData>  getChildGroupByGroupID(String groupId)
	{
		return MemberHelper.queryChildGroupByGroupID(groupId);
	}
	
	
	/**
	 * 获取成员所属的组织信息
	 * @param memberId
	 * @return
	 */
	public List<GetGroupResponse.GroupData>  getGroupInfoByMemberID(String memberId)
	{
		return MemberHelper.getGroupInfoByMemberID(memberId);
	}
	

	/**
	 * 查询指定成员信息
	 * @param memberID
	 * @return
	 */
	public EnterDetailInfo getMemberByMemberID(String memberID)
	{
		return MemberHelper.getMemberByMemberID(memberID);
	}
	

	/**
	 * 查询指定成员的扩展字段
	 * @param memberID
	 * @return
	 */
	public List<EnterDetailInfo.ExpendField> getMemberExpendByMemberID(String memberID)
	{
		return MemberHelper.getMemberExpendByMemberID(memberID);
	}
	
	/**
	 * 查询指定联系人信息
	 * @param userID
	 * @return
	 */
	public EnterDetailInfo getContactInfo(String userID)
	{
		return MemberHelper.getMemberByUserID(userID);
	}
	
	/**
	 * 根据用户名查询指定联系人信息
	 * @param username
	 * @return
	 */
	public EnterDetailInfo getMemberByUsername(String username)
	{
		return MemberHelper.getMemberByUsername(username);
	}
	
	 /**
     * 获取所有字段属性
     */
    
    public ArrayList<GetFieldattrsResponse.FieldattrsData> getAllFieldattrs() {
		return MemberHelper.queryAllFieldattrs();
	};
	
	/**
	 * 查询指定组织下的成员数量
	 * @param groupId
	 * @return
	 */
	public int getALLChildMembersCountByGroupID(String groupId)
	{
		return MemberHelper.queryALLChildMembersCountByGroupID(groupId);
	}
	
	/**
	 * 查询通讯录的成员数量
	 * @return
	 */
	public int getALLMembersCount()
	{
		return MemberHelper.queryALLMembersCount();
	}
	
	
/**
 * 下载用户的通讯录数据库
 * @param ctx
 * @param handler
 * @param username
 * @param dbtype
 */
	public void downLoadContactDB(Context ctx, Handler handler,
			String username,String dbtype) {
		// Init failure is reported with what 1055; otherwise the user's private directory is
		// created before the database download starts.
		if (mcontext == null) {
			Message msg = new Message();
			msg.what = 1055;
			msg.obj = "通讯录初始化失败！";
			if (ctx != null) {
				msg.obj = ctx.getResources().getString(
						R.string.contact_initinfo_erro);
			}
			if (handler != null) {
				handler.sendMessage(msg);
			}
		} else {
			GlobalConfig.createPrivateDirByUser(ctx, username);
			MemberHelper.downLoadContactDB(handler, username,dbtype);
		}
	}
	
	public void dbtoencryptdb() {
		MemberHelper.dbtoencryptdb();
	}
	
	
	
	/**
	 * Init failure uses what 1057, and a missing username uses what 1087; a valid username also
	 * resets GlobalConfig.mDataFileName before syncing.
	 */
	public void syncFieldattrs(Context ctx,Handler mHandler,String username)
	{
		if(mcontext == null) {
			Message msg = new Message();
			msg.what = 1057;
			msg.obj ="通讯录初始化失败！";
			if (ctx != null) {
				msg.obj = ctx.getResources().getString(R.string.contact_initinfo_erro);
			}
			mHandler.sendMessage(msg);
		}else{	
			Log.d("ContactManager.syncFieldattrs()");
			if(!TextUtils.isEmpty(username)){
				GlobalConfig.mDataFileName = username + "_"
						+ GlobalConfig.mDataFileBaseName;
				Log.d(GlobalConfig.mDataFileName);
				MemberHelper.syncFieldattrs(mHandler,username);
			} else {
				Message erm = new Message();
				erm.what = 1087;
				erm.obj = "";
				if (mcontext != null) {
					erm.obj = mcontext.getResources().getString(R.string.contact_initinfo_missaccout);
				}
				mHandler.sendMessage(erm);
			}
		}
	}
	/**
	 * 组织机构同步
	 * @param ctx
	 * @param handler
	 * @param group_id
	 * @param username
	 */
	public void sycFrameworkGroup(Context ctx,Handler handler,String group_id,String username) {
		// Creates the user's directory, then calls MemberHelper.initdb before the version checks,
		// since getgroupversion and getmemberversion query MemberHelper. Reads the three group
		// versions with the same "null"/empty-to-"0" rule. Any "0" refreshes both group and member
		// versions. Finally GroupHelper fetches the latest group data.
		if (mcontext == null) {
			Message msg = new Message();
			msg.what = 1001;
			msg.obj = "通讯录初始化失败！";
			if (ctx != null) {
				msg.obj = ctx.getResources().getString(
						R.string.contact_initinfo_erro);
			}
			if (handler != null) {
				handler.sendMessage(msg);
			}
		} else {
			GlobalConfig.createPrivateDirByUser(ctx, username);
			MemberHelper.getInstance(mcontext);
			MemberHelper.initdb();

			String new_version = ActivityUtil.getPreference(
					mcontext, "group.newvertion", "0", false);
			String update_version = ActivityUtil.getPreference(
					mcontext, "group.updatevertion", "0", false);
			String delete_version = ActivityUtil.getPreference(
					mcontext, "group.deletevertion", "0", false);

			if ("null".equalsIgnoreCase(new_version)
					|| TextUtils.isEmpty(new_version)) {
				new_version = "0";
			}

			if ("null".equalsIgnoreCase(update_version)
					|| TextUtils.isEmpty(update_version)) {
				update_version = "0";
			}

			if ("null".equalsIgnoreCase(delete_version)
					|| TextUtils.isEmpty(delete_version)) {
				delete_version = "0";
			}

			Log.i("sycFrameworkGroup():" + new_version + "  " + update_version + "  " + delete_version);
			if ("0".equalsIgnoreCase(new_version)
					|| "0".equalsIgnoreCase(update_version)
					|| "0".equalsIgnoreCase(delete_version)) {
				getgroupversion();
				getmemberversion();
			}

			GroupHelper.getLatestGroupData(ctx, handler,group_id,username);
		}
	}
	
	public void updateGroupPrivilege(Context ctx,Handler handler,String username) {
		// Init failure reports what 1089; only one privilege version is tracked, and "0" makes
		// getprivilegeversion reload it before GroupHelper updates privileges.
		if (mcontext == null) {
			Message msg = new Message();
			msg.what = 1089;
			msg.obj = "通讯录初始化失败！";
			if (ctx != null) {
				msg.obj = ctx.getResources().getString(
						R.string.contact_initinfo_erro);
			}
			if (handler != null) {
				handler.sendMessage(msg);
			}
		} else {
			String new_version = ActivityUtil.getPreference(
					mcontext, "newprivilegeversion", "0", false);
			if ("null".equalsIgnoreCase(new_version)
					|| TextUtils.isEmpty(new_version)) {
				new_version = "0";
			}
			Log.i("updateGroupPrivilege():" + new_version);
			if ("0".equalsIgnoreCase(new_version)) {
				getprivilegeversion();
			}

			GroupHelper.updateGroupPrivilege(ctx, handler,username);
		}
	}
	
	/**
	 * 查询组的数据版本
	 */
	public void getgroupversion() {
		// Expects the database version list in the order new, update, delete at indexes 0 to 2.
		// Entries that are null leave the existing preference untouched. The log line reads all
		// three indexes, so a non-empty list must hold at least three entries.
		ArrayList<String> version = MemberHelper.querygroupversion();
		if(version!=null && version.size() > 0) {
			Log.i("getgroupversion():" + version.get(0) + "  " + version.get(1) + "  " + version.get(2));
			if(version.get(0)!=null){
				ActivityUtil.setPreference(mcontext, "group.newvertion", version.get(0), false);
			}
			if(version.get(1)!=null){
				ActivityUtil.setPreference(mcontext, "group.updatevertion", version.get(1), false);
			}
			if(version.get(2)!=null){
				ActivityUtil.setPreference(mcontext, "group.deletevertion", version.get(2), false);
			}
		}
	}
	
	/**
	 * 查询成员的数据版本
	 */
	public void getmemberversion() {
		// Same layout as getgroupversion: index 0 goes to newmemberversion, 1 to
		// updatememberversion, 2 to deletememberversion.
		ArrayList<String> version = MemberHelper.querymemberversion();
		if(version!=null && version.size() > 0) {
			Log.i("getmemberversion():" + version.get(0) + "  " + version.get(1) + "  " + version.get(2));
			if(version.get(0)!=null){
				ActivityUtil.setPreference(mcontext, "newmemberversion", version.get(0), false);
			}
			if(version.get(1)!=null){
				ActivityUtil.setPreference(mcontext, "updatememberversion", version.get(1), false);
			}
			if(version.get(2)!=null){
				ActivityUtil.setPreference(mcontext, "deletememberversion", version.get(2), false);
			}
		}
	}
	
	/**
	 * 查询权限的数据版本
	 */
	public void getprivilegeversion() {
		// Only index 0 is stored, in newprivilegeversion, though the log line still reads indexes
		// 1 and 2.
		ArrayList<String> version = MemberHelper.queryprivilegeversion();
		if(version!=null && version.size() > 0) {
			Log.i("getprivilegeversion():" + version.get(0) + "  " + version.get(1) + "  " + version.get(2));
			if(version.get(0)!=null){
				ActivityUtil.setPreference(mcontext, "newprivilegeversion", version.get(0), false);
			}
		}
	}

	/**
	 * 获取当前用户名片信息
	 */
	public EnterDetailInfo getUserInfo() {
		// Returns null when no context exists; otherwise the stored "username" preference is
		// looked up through getContactInfo, which queries by user ID.
		EnterDetailInfo contactInfo = null;
		if (mcontext != null) {
			String username = ActivityUtil.getPreference(mcontext, "username", "", false);
			contactInfo = getContactInfo(username);
		}
		return contactInfo;
	}
	
	/**
	 * 清理用户的通讯录数据
	 * @param ctx
	 * @param username
	 */
	public boolean cleanData(Context ctx, String username) {
		// Falls back to mcontext when ctx is null and returns false when both are missing.
		// Address, port and username preferences are blanked. The version preferences are set to
		// "0", so the next sync call reloads them from the database. The database is closed before
		// the directory deletion, and the result of that deletion is returned.
		boolean success = false;
		if (mcontext != null || ctx != null) {
			if (ctx == null) {
				ctx = mcontext;
			}
			// 清理用户
			ActivityUtil.setPreference(ctx, Constants.IP_KEY, "", false);
			ActivityUtil.setPreference(ctx, Constants.PORT_KEY, "", false);
			ActivityUtil.setPreference(ctx, "username", "", false);
			// 清理版本信息
			ActivityUtil.setPreference(ctx, "newmemberversion",
					"0", false);
			ActivityUtil.setPreference(ctx,
					"deletememberversion", "0", false);
			ActivityUtil.setPreference(ctx,
					"updatememberversion", "0", false);
			ActivityUtil.setPreference(ctx, "group.newvertion",
					"0", false);
			ActivityUtil.setPreference(ctx,
					"group.updatevertion", "0", false);
			ActivityUtil.setPreference(ctx,
					"group.deletevertion", "0", false);
			ActivityUtil.setPreference(ctx, "newprivilegeversion",
					"0", false);
			ActivityUtil.setPreference(ctx,
					"friendmaxtimestamp", "0", false);
			closedb();
			// 删除用户的私有目录
			success = GlobalConfig.deletePrivateDirByUser(ctx, username);
		}
		return success;
	}
	
	/**
	 * 处理IM好友分类
	 */
	public void handleFriendType(Handler mHandler, String username,
			String typeid, String typename, String updatetype) {
		// Wraps typeid and typename in a TypeInfo before the request; a missing username reports
		// what 1094.
		if(mcontext == null) {
			Message msg = new Message();
			msg.what = 1001;
			msg.obj ="通讯录初始化失败！";
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}else{
			Log.d("ContactManager.handleFriendType()");
			if(!TextUtils.isEmpty(username)){
				FriendtypeHandleResponse.TypeInfo data = new FriendtypeHandleResponse.TypeInfo();
				data.typeid = typeid;
				data.typename = typename;
				MemberHelper.handleFriendType(mHandler, username, data, updatetype);
			} else {
				Message erm = new Message();
				erm.what = 1094;
				erm.obj = "";
				if (mcontext != null) {
					erm.obj = mcontext.getResources().getString(R.string.contact_initinfo_missaccout);
				}
				if (mHandler != null) {
					mHandler.sendMessage(erm);
				}
			}
		}
	}
	
	/**
	 * 获取在线IM好友分类信息
	 */
	public void getFriendType(Handler mHandler, String username,
			long maxtimestamp) {
		// Missing username reports what 1096, the same code getMyFriendType uses for its init
		// failure.
		if(mcontext == null) {
			Message msg = new Message();
			msg.what = 1001;
			msg.obj ="通讯录初始化失败！";
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}else{
			Log.d("ContactManager.getFriendType()");
			if(!TextUtils.isEmpty(username)){
				MemberHelper.getFriendType(mHandler, username, maxtimestamp);
			} else {
				Message erm = new Message();
				erm.what = 1096;
				erm.obj = "";
				if (mcontext != null) {
					erm.obj = mcontext.getResources().getString(R.string.contact_initinfo_missaccout);
				}
				if (mHandler != null) {
					mHandler.sendMessage(erm);
				}
			}
		}
	}
	
	/**
	 * 获取在线IM好友信息
	 */
	public void getMyFriendType(Handler mHandler, String username,
			String maxtimestamp) {
		// Init failure is reported as 1096 rather than 1001, and a missing username as 1098.
		if(mcontext == null) {
			Message msg = new Message();
			msg.what = 1096;
			msg.obj ="通讯录初始化失败！";
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}else{
			Log.d("ContactManager.getMyFriendType()");
			if(!TextUtils.isEmpty(username)){
				MemberHelper.getMyFriends(mHandler, username, maxtimestamp);
			} else {
				Message erm = new Message();
				erm.what = 1098;
				erm.obj = "";
				if (mcontext != null) {
					erm.obj = mcontext.getResources().getString(R.string.contact_initinfo_missaccout);
				}
				if (mHandler != null) {
					mHandler.sendMessage(erm);
				}
			}
		}
	}
	
	/**
	 * 查询IM好友明细数据
	 */
	public GetMyFriendResponse.FriendInfo queryIMFriendInfo(String imAccount) {
		return MemberHelper.queryIMFriendInfo(imAccount);
	}
	
	/**
	 * 该方法返回一个特定的IM未处理请求
	 */
	public GetMyFriendResponse.FriendInfo queryIMUndealFriendInfo(String imAccount) {
		return MemberHelper.queryIMUndealFriendInfo(imAccount);
	}
	
	/**
	 * 该方法返回IM未处理请求数据列表
	 */
	public ArrayList<GetMyFriendResponse.FriendInfo> queryIMUndealFriendInfos() {
		return MemberHelper.queryIMUndealFriendInfos();
	}

	/**
	 * 该方法返回IM好友分类名称表的数据
	 */
	public ArrayList<FriendtypeHandleResponse.TypeInfo> queryIMTypeInfos() {
		return MemberHelper.queryIMTypeInfos();
	}
	
	/**
	 * 该方法返回IM好友列表的数据
	 */
	public ArrayList<GetMyFriendResponse.FriendInfo> queryIMFriendInfos(String typeid) {
		return MemberHelper.queryIMFriendInfos(typeid);
	}
	
	/**
	 * 该方法返回IM好友列表
	 */
	public ArrayList<GetMyFriendResponse.FriendInfo> queryIMFriendInfos() {
		return MemberHelper.queryIMFriendInfos();
	};
	
	/**
	 * 更新IM用户列表的在线/离线的状态
	 */
	public boolean updataOnlineStatus(HashMap<String,Boolean> onlineStatusMap) {
		return MemberHelper.updataOnlineStatus(onlineStatusMap);
	}
	
	/**
	 * 将IM未处理请求数据插入数据库
	 */
	public boolean insertIMUndealFriendInfo(List<GetMyFriendResponse.FriendInfo> allDatas) {
		return MemberHelper.insertIMUndealFriendInfo(allDatas);
	}
	
	/**
	 * 该方法用于发起添加或删除好友的请求
	 */
	public void addorDelFriend(Handler mHandler, String username,
			String reqloginid, String accounts, String reqtypeid,
			String updatetype, String reqcontent, String reqimaccount) {
		// The built-in text is always overwritten, so the caller gets the localized
		// missing-account text, or "" when mcontext is null, under what 1100.
		if(mcontext == null) {
			Message msg = new Message();
			msg.what = 1001;
			msg.obj ="通讯录初始化失败！";
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}else{
			Log.d("ContactManager.addorDelFriend()");
			if(!TextUtils.isEmpty(username)){
				MemberHelper.addorDelFriend(mHandler, username, reqloginid, accounts, reqtypeid,updatetype,reqcontent,reqimaccount);
			} else {
				Message erm = new Message();
				erm.what = 1100;
				erm.obj = "用户信息不能为空";
				erm.obj = "";
				if (mcontext != null) {
					erm.obj = mcontext.getResources().getString(R.string.contact_initinfo_missaccout);
				}
				if (mHandler != null) {
					mHandler.sendMessage(erm);
				}
			}
		}
	}
	
	/**
	 * 该方法用于接受或拒绝好友请求
	 */
	public void accorRejectFriend(Handler mHandler, String username,
			String reqloginid, String frnids, String reqtypeid,
			String reqcontent, String accepttype) {
		// Missing username reports what 1102 with the same overwrite of the built-in text.
		if(mcontext == null) {
			Message msg = new Message();
			msg.what = 1001;
			msg.obj ="通讯录初始化失败！";
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}else{
			Log.d("ContactManager.accorRejectFriend()");
			if(!TextUtils.isEmpty(username)){
				MemberHelper.accorRejectFriend(mHandler, username, reqloginid, frnids, reqtypeid, reqcontent, accepttype);
			} else {
				Message erm = new Message();
				erm.what = 1102;
				erm.obj = "用户信息不能为空";
				erm.obj = "";
				if (mcontext != null) {
					erm.obj = mcontext.getResources().getString(R.string.contact_initinfo_missaccout);
				}
				if (mHandler != null) {
					mHandler.sendMessage(erm);
				}
			}
		}
	}
	
	/**
	 * 该方法用于特定好友改变分类
	 */
	public void changetypeFriend(Handler mHandler, String username,
			String friid, String typeid, String oldtypeid) {
		// Missing username reports what 1104; otherwise friid is moved from oldtypeid to typeid by
		// MemberHelper.
		if(mcontext == null) {
			Message msg = new Message();
			msg.what = 1001;
			msg.obj ="通讯录初始化失败！";
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}else{
			Log.d("ContactManager.changetypeFriend()");
			if(!TextUtils.isEmpty(username)){
				MemberHelper.changetypeFriend(mHandler, username, friid, typeid, oldtypeid);
			} else {
				Message erm = new Message();
				erm.what = 1104;
				erm.obj = "用户信息不能为空";
				erm.obj = "";
				if (mcontext != null) {
					erm.obj = mcontext.getResources().getString(R.string.contact_initinfo_missaccout);
				}
				if (mHandler != null) {
					mHandler.sendMessage(erm);
				}
			}
		}
	}
	
	/**
	 * 注册数据监听
	 */
	public void registerObserver(DataSetObserver observer, int type) {
		// Observers are registered per int type; unregisterObserver needs the same observer and
		// type to remove one, while unregisterAll clears them regardless of type.
		MemberHelper.getInstance(mcontext).registerObserver(observer, type);
	}
	
	/**
	 * 注销所有数据监听
	 */
	public void unregisterAll() {
		MemberHelper.getInstance(mcontext).unregisterAll();
	}
	
	/**
	 * 注销数据更改监听
	 */
	public void unregisterObserver(DataSetObserver observer, int type) {
		MemberHelper.getInstance(mcontext).unregisterObserver(observer, type);

	}
}
