/*
 * Keeps a local encrypted copy of the enterprise group tree and its access rules in sync with a
 * remote service, and answers group queries from that copy for the contacts screens. Every static
 * method reaches the database through BasicDataBase and MemberHelper using the shared static
 * mContext, so a GroupHelper must be constructed before any of them is called. getLatestGroupData
 * and updateGroupPrivilege each run a request on a new thread, store the result through
 * saveGroupDatas, deleteGroupDiGui or saveGroupPrivilegeDatas, record the returned version
 * markers, and report to the caller's Handler with a numeric message code. Query methods return
 * raw rows as String arrays in the fixed org_group column order, skipping element 0 of each
 * executeQuery result.
 */
package com.welmerex.mos.contact.enterprise;

import android.content.ContentValues;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welmerex.mos.connect.ApiException;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.connect.DefaultFhClient;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.database.BasicDataBase;
import com.welmerex.mos.contact.model.ContactsInfo;
import com.welmerex.mos.contact.request.GetChangedGroupRequest;
import com.welmerex.mos.contact.request.GetGroupRequest;
import com.welmerex.mos.contact.request.GetPrivilegeRequest;
import com.welmerex.mos.contact.response.GetChangedGroupResponse;
import com.welmerex.mos.contact.response.GetGroupResponse;
import com.welmerex.mos.contact.response.GetGroupResponse.GroupData;
import com.welmerex.mos.contact.response.GetPrivilegeResponse;
import com.welmerex.mos.contact.response.GetPrivilegeResponse.GroupPrivilegeData;
import com.welmerex.mos.contact.utils.ActivityUtil;
import com.welmerex.mos.contact.utils.Logger;
import com.welmerex.pushsdk.utils.Log;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Almost everything here is static; an instance only sets the shared context and adds observers to
 * the shared list.
 */
public class GroupHelper {
	public final static String tag = "ContactsGroupHelper";
	/**
	 * Static, so the most recent constructor call decides which Context every static method uses;
	 * until a GroupHelper is created it is null.
	 */
	private static Context mContext;
	/**
	 * Only this type value makes the constructor add its placeholder observer.
	 */
	public final static int GROUP_TYPE_ENTERPRISE = 1;

	/**
	 * Pseudo id accepted, case-insensitively, by getGroupInfoByMemberID,
	 * getGroupInfoByMemberIDhaslimit and getGroupByGroupID, where it means the list of root
	 * groups.
	 */
	public static final String enterprice_all_contacts ="enterprice_all_contacts";
	
	/**
	 * Each construction with GROUP_TYPE_ENTERPRISE appends another observer whose callbacks do
	 * nothing, so the shared list grows by one per instance of that type.
	 */
	public GroupHelper(Context cx, int type) {
		if (GROUP_TYPE_ENTERPRISE == type) {
			mObservers.add(new DataSetObserver() {

				@Override
				public void onChanged() {
				}

				@Override
				public void onInvalidated() {
				}
			});
		}

		// Overwrites the static context seen by all callers, including helpers created earlier.
		mContext = cx;
	}

	/**
	 * Shared by every instance because it is static; notifyObservers walks it in reverse order.
	 */
	private static final ArrayList<DataSetObserver> mObservers = new ArrayList<DataSetObserver>();

	/**
	 * Null observers are ignored, but duplicates are not checked, so registering the same observer
	 * twice adds two entries.
	 */
	public void registerObserver(DataSetObserver observer) {
		if (observer != null) {
			mObservers.add(observer);
		}

	}

	/**
	 * Removes only the first entry equal to the argument and then stops, so a second registration
	 * of the same observer stays in the list.
	 */
	public void unregisterObserver(DataSetObserver observer) {
		if (mObservers != null) {
			for (int i = 0; i < mObservers.size(); i++) {
				DataSetObserver item = mObservers.get(i);
				if (item.equals(observer)) {
					mObservers.remove(i);
					break;
				}
			}

		}
	}

	/**
	 * Walks from the last index down so that removing a null entry does not shift any index still
	 * to be visited. Example: with three entries and index 1 null, it calls index 2, removes index
	 * 1, then calls index 0.
	 */
	private static final void notifyObservers() {
		final int count = mObservers.size();
		for (int i = count - 1; i >= 0; i--) {
			final DataSetObserver obs = mObservers.get(i);
			if (obs != null) {
				obs.onChanged();
			} else {
				mObservers.remove(i);
			}
		}
	}

	/**
	 * 转义单引号，用于拼接到 SQL 字符串常量中
	 */
	private static String escapeSql(Object value) {
		// Doubles each single quote so the value can sit inside quotes in SQL built by
		// concatenation: O'Neil becomes O''Neil. String.valueOf turns a null argument into the
		// four letters null.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * 缓存企业组数据
	 * 
	 * @param allDatas
	 *            List to be saved in the DataBase.
	 * @return True for successfully saved the list, otherwise false.
	 */
	public final static boolean saveGroupDatas(
			List<GroupData> allDatas) {
		
		// A null list counts as failure; an empty one counts as success without opening the
		// database.
		if (allDatas == null) {
			return false;
		} else if (allDatas.size() == 0) {
			return true;
		}

		boolean result = true;

		// MemberHelper.getInstance runs before getDBPath is read, the same order every method in
		// this class uses to open the shared database.
		BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext,
				GlobalConfig.dbkey);
		MemberHelper.getInstance(mContext);
		mGroupDataBase.open(GlobalConfig.mDataFileName, true,
				MemberHelper.getDBPath());

		// Everything up to endTransaction runs in one transaction, so if an exception occurs none
		// of the rows from this list are kept.
		mGroupDataBase
				.mDataBase
				.beginTransaction();

		mGroupDataBase
				.executeUpdate(
						" CREATE TABLE IF NOT EXISTS org_group (id TEXT,group_id TEXT,name TEXT,pid TEXT,mail TEXT,has_privilege INTEGER,pinyin TEXT,jianpin TEXT,full_id TEXT,full_name TEXT,sequ INTEGER,member_count INTEGER,member_countall INTEGER,new_version TEXT,update_version TEXT,delete_version TEXT,iscount TEXT,client_show text default 1)");

		// The unique index on group_id is what makes replace() in insertEnterGroup overwrite an
		// existing group instead of adding a second row with the same group_id.
		mGroupDataBase
				.executeUpdate("CREATE UNIQUE INDEX if not exists [enterprise_groups_index] ON [org_group]([group_id]  DESC);");

		try {

			for (GroupData info : allDatas) {

				// A false from one insert clears result but neither stops the loop nor rolls back
				// rows already written; only an exception does that.
				result &= insertEnterGroup(info, mGroupDataBase
						.mDataBase);
			}

			// Skipped when an insert throws, so endTransaction then rolls the whole batch back.
			mGroupDataBase
					.mDataBase
					.setTransactionSuccessful();

		} catch (Exception e) {
			result = false;
			Log
					.debugMessagePush("ContactsGroupHelper.saveGroupDatas(): "
									+ e.getMessage());
		} finally {
			// Runs on both paths, committing or rolling back and ending the transaction.
			mGroupDataBase
					.mDataBase.endTransaction();

		}

		return result;
	}

	/**
	 * 缓存一个企业组
	 * 
	 * @param info
	 * @param dataBase
	 * @return
	 */
	private final static boolean insertEnterGroup(GroupData info,
			SQLiteDatabase dataBase) {

		// Builds one org_group row from the group's fields; the three version columns and iscount
		// are not part of it.
		ContentValues values = new ContentValues();

		values.put("group_id", info.group_id); // 企业组id
		values.put("id", info.mId); // 企业组id
		values.put("pid", info.mParentId); // 企业组父id
		values.put("name", info.mName); // 名字
		values.put("jianpin", info.jianpin); // 简拼
		values.put("pinyin", info.mPinYin); // 拼音
		values.put("full_name", info.mFullName); // 全名:
		values.put("member_count", info.mCount); // 组内人数
		values.put("member_countall", info.mCountAll); // 组内递归总人数
		values.put("sequ", info.mSqeu); // 序号
		values.put("full_id", info.mFullId); // 全id
		values.put("mail", info.mMail); // 邮箱

		values.put("has_privilege", info.has_privilege);
		// When client_show is null the column is left out, so its default of 1 applies to the
		// stored row.
		if ( info.client_show != null) {
			values.put("client_show", info.client_show);
		}

		// replace deletes any row clashing on the unique group_id index and inserts this one, so a
		// rewritten group comes back with its version columns empty until updateGroupVersion sets
		// them; replace returns -1 on error.
		return -1 != dataBase.replace(
				"org_group", null, values);
	}

	/**
	 * Records the per-group sync markers for one group_id; the result is false if opening the
	 * database or the update reports failure. All values go through escapeSql because the
	 * statement is built as text.
	 */
	public static boolean updateGroupVersion(String groupid, String new_vertion,
			String update_vertion, String delete_vertion) {

		boolean result = true;
		BasicDataBase dataBase = BasicDataBase.getInstance(mContext,
				GlobalConfig.dbkey);
		MemberHelper.getInstance(mContext);
		result &= dataBase.open(GlobalConfig.mDataFileName, true,
				MemberHelper.getDBPath());
		String sql = "update org_group set new_version = '" + escapeSql(new_vertion)
				+ "',update_version = '" + escapeSql(update_vertion)
				+ "',delete_version = '" + escapeSql(delete_vertion) + "' where group_id = '"
				+ escapeSql(groupid) + "'";
		result &= dataBase.executeUpdate(sql);
		return result;
	}
	
	/**
	 * Writes the whole-tree sync markers as the row whose sort is group; nothing is written when
	 * org_global_timestamp does not exist, because this method does not create it.
	 */
	public static boolean updateGlobalGroupVersion(String new_vertion,
			String update_vertion, String delete_vertion) {
		try {
			boolean result = true;

			try {
				BasicDataBase dataBase = BasicDataBase.getInstance(mContext,
						GlobalConfig.dbkey);
				MemberHelper.getInstance(mContext);
				result &= dataBase.open(GlobalConfig.mDataFileName, true,
						MemberHelper.getDBPath());
				if (dataBase.isTableExist("org_global_timestamp")) {
					ContentValues values = new ContentValues();
					values.put("sort", "group");
					values.put("new_version", new_vertion);
					values.put("update_version", update_vertion);
					values.put("delete_version", delete_vertion);
					result &= -1 != dataBase.mDataBase.replace(
							"org_global_timestamp", null, values);
				}

			} catch (Exception e) {
				// The exception is logged and swallowed, so the returned value reflects only the
				// steps finished before it.
				Logger
						.debugMessage("ContactsGroupHelper.updateGlobalGroupVersion(): "
								+ e.getMessage());
			}
			return result;
		} finally {
		}
	}

	/**
	 * 查询企业组根节点
	 * 
	 * @return
	 */
	public final static ArrayList<String[]> getAllRootGroups() {
		ArrayList<String[]> root = new ArrayList<String[]>();

		BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext,
				GlobalConfig.dbkey);

		MemberHelper.getInstance(mContext);
		mGroupDataBase.open(GlobalConfig.mDataFileName, true,
				MemberHelper.getDBPath());

		// Root groups are those with pid '-1' or NULL, has_privilege '1' and client_show '1',
		// ordered by sequ highest first, then by pinyin ignoring case.
		ArrayList<String[]> results = mGroupDataBase
				.executeQuery(
						" SELECT id, group_id, name, pid, mail, has_privilege, pinyin, jianpin, full_id, full_name, sequ, member_count, member_countall, new_version, update_version, delete_version, iscount FROM org_group WHERE (pid=? OR pid IS NULL) and has_privilege='1' and client_show='1' ORDER BY sequ DESC,upper(pinyin)",
						new String[] { "-1" });

		// Element 0 of an executeQuery result is not a group row; copying starts at index 1, so a
		// result of size 1 or less gives an empty list.
		if (results != null && results.size() > 1) {
			for (int i = 1; i < results.size(); i++) {
				root.add(results.get(i));
			}
		}

		return root;
	}
	

	public static ArrayList<String[]> getChildGroups( String group_id){
		
		ArrayList<String[]> root = new  ArrayList<String[]>(0);
		
		BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
		
		MemberHelper.getInstance(mContext);
		mGroupDataBase.open(GlobalConfig.mDataFileName, true, MemberHelper.getDBPath());
		
		
			// Direct children whose pid equals the given value, limited to visible groups with
			// has_privilege '1'; deleteGroupDiGui passes a group_id here.
			ArrayList<String[]> results = mGroupDataBase
					.executeQuery(
							" SELECT id, group_id, name, pid, mail, has_privilege, pinyin, jianpin, full_id, full_name, sequ, member_count, member_countall, new_version, update_version, delete_version, iscount FROM org_group WHERE pid=? and client_show='1' and has_privilege='1' ORDER BY sequ DESC,upper(pinyin)",new String[]{group_id});

			if (results != null && results.size() > 1) {
				for (int i = 1; i < results.size(); i++) {
					root.add(results.get(i));
				}
			}
		
		return root;
		
		}

	/**
	 * 根据id查组
	 * 
	 * @param ID
	 * @return
	 */
	public final static ArrayList<String[]> getGroupByID(
			String ID) {

		ArrayList<String[]> groupData = new ArrayList<String[]>();

		BasicDataBase dataBase = BasicDataBase.getInstance(mContext,
				GlobalConfig.dbkey);
		MemberHelper.getInstance(mContext);
		dataBase.open(GlobalConfig.mDataFileName, true,
				MemberHelper.getDBPath());

		// Matches the id column rather than group_id and applies no visibility or privilege
		// filter.
		ArrayList<String[]> results = dataBase
				.executeQuery(
						"SELECT id, group_id, name, pid, mail, has_privilege, pinyin, jianpin, full_id, full_name, sequ, member_count, member_countall, new_version, update_version, delete_version, iscount FROM org_group WHERE id=?",
						new String[] { ID });
		if (results != null && results.size() > 1) {
			for (int i = 1; i < results.size(); i++) {
				groupData.add(results.get(i));
			}
		}

		return groupData;

	}	

	/**
	 * 根据memberid获取其所在的组
	 * 
	 * @return
	 */
	public final static ArrayList<String[]> getGroupInfoByMemberID(
			String memberID) {

		ArrayList<String[]> groupData = null;

		// The all-contacts pseudo id returns the root groups instead of a member's groups.
		if (enterprice_all_contacts.equalsIgnoreCase(memberID)) {
			groupData = getAllRootGroups();
		} else {
			
			groupData = new ArrayList<String[]>();

			BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext,
					GlobalConfig.dbkey);
			
			MemberHelper.getInstance(mContext);
			mGroupDataBase.open(GlobalConfig.mDataFileName, true,
					MemberHelper.getDBPath());

			// Main group: the = comparison with a subquery uses only one group_id from
			// org_group_member for this member, even if several rows exist.
			ArrayList<String[]> results = mGroupDataBase
					.executeQuery(
							" SELECT id, group_id, name, pid, mail, has_privilege, pinyin, jianpin, full_id, full_name, sequ, member_count, member_countall, new_version, update_version, delete_version, iscount FROM org_group WHERE group_id=(select group_id from org_group_member where member_id=? ) ",
							new String[] { memberID });
			// Secondary groups from org_group_member_vice, sorted by pinyin and added after the
			// main group, so a group listed in both tables appears twice.
			ArrayList<String[]> results2 = mGroupDataBase
			.executeQuery(
					" SELECT id, group_id, name, pid, mail, has_privilege, pinyin, jianpin, full_id, full_name, sequ, member_count, member_countall, new_version, update_version, delete_version, iscount FROM org_group WHERE group_id in (select group_id from org_group_member_vice where member_id=? ) order by  pinyin asc",
					new String[] { memberID });

			if (results != null && results.size() > 1) {
				for (int i = 1; i < results.size(); i++) {
					groupData.add(results.get(i));
				}
			}
			
			if (results2 != null && results2.size() > 1) {
				for (int i = 1; i < results2.size(); i++) {
					groupData.add(results2.get(i));
				}
			}
		}

		return groupData;

	}
	
	
	/**
	 * Same as getGroupInfoByMemberID except that only membership rows with has_privilege '1' are
	 * considered, in both membership tables.
	 */
	public final static ArrayList<String[]> getGroupInfoByMemberIDhaslimit(
			String memberID) {

		ArrayList<String[]> groupData = null;

		if (enterprice_all_contacts.equalsIgnoreCase(memberID)) {
			groupData = getAllRootGroups();
		} else {
			groupData = new ArrayList<String[]>();
			BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
			MemberHelper.getInstance(mContext);
			mGroupDataBase.open(GlobalConfig.mDataFileName, true, MemberHelper.getDBPath());
			ArrayList<String[]> results = mGroupDataBase.executeQuery(
							" SELECT id, group_id, name, pid, mail, has_privilege, pinyin, jianpin, full_id, full_name, sequ, member_count, member_countall, new_version, update_version, delete_version, iscount FROM org_group WHERE group_id=(select group_id from org_group_member where member_id=? and has_privilege='1') ",
							new String[] { memberID });
			
			ArrayList<String[]> results2 = mGroupDataBase.executeQuery(
							" SELECT id, group_id, name, pid, mail, has_privilege, pinyin, jianpin, full_id, full_name, sequ, member_count, member_countall, new_version, update_version, delete_version, iscount FROM org_group WHERE group_id in (select group_id from org_group_member_vice where member_id=? and has_privilege='1') order by  pinyin asc",
					new String[] { memberID });

			if (results != null && results.size() > 1) {
				for (int i = 1; i < results.size(); i++) {
					groupData.add(results.get(i));
				}
			}
			
			if (results2 != null && results2.size() > 1) {
				for (int i = 1; i < results2.size(); i++) {
					groupData.add(results2.get(i));
				}
			}
		}
		return groupData;
	}
	
	/**
	 * Used as both id and group_id of the locally built group for ungrouped members.
	 */
	public static final String virtualGroupId ="-2";

	/**
	 * 根据groupID获取企业组信息
	 * 
	 * @param groupID
	 * @return
	 */
	public final static ArrayList<String[]> getGroupByGroupID(
			String groupID) {

		ArrayList<String[]> groupData = null;

		// An empty or null id returns null rather than an empty list, so callers must check for
		// null.
		if (TextUtils.isEmpty(groupID)) {
			groupData = null;
		} else if (enterprice_all_contacts.equalsIgnoreCase(groupID)) {
			groupData = getAllRootGroups();
		} else {
			groupData = new ArrayList<String[]>();
			BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
	
			MemberHelper.getInstance(mContext);
			mGroupDataBase.open(GlobalConfig.mDataFileName, true, MemberHelper.getDBPath());
			
			if (TextUtils.isEmpty(groupID)) {
			}
			
			// Only visible groups with privilege '1' or '3' are returned; a group stored with
			// another privilege value is missed here though getGroupByID would find it.
			ArrayList<String[]> results = mGroupDataBase.executeQuery(
							" SELECT id, group_id, name, pid, mail, has_privilege, pinyin, jianpin, full_id, full_name, sequ, member_count, member_countall, new_version, update_version, delete_version, iscount FROM org_group WHERE group_id=? and client_show='1' and (has_privilege='1' or has_privilege='3')",
							new String[] { groupID });

			if (results != null && results.size() > 1) {
				for (int i = 1; i < results.size(); i++) {
					groupData.add(results.get(i));
				}
			}
		}

		return groupData;

	}
	

	/**
	 * 获取最新的企业组数据
	 */
	public final static void getLatestGroupData(
			final Context ctx, final Handler handler,
			final String group_id, final String username) {

		// The sync runs on a new thread; results reach the caller only through the handler
		// message.
		Thread dataThread = new Thread() {

			@Override
			public void run() {
				Log.d("getGroup start");
				int msg = -1;
				boolean isOK = true;
				String new_version = "0";
				String update_version = "0";
				String delete_version = "0";
				String has_more ="0";
				// With a group id, the starting markers are columns 13 to 15 of that group's row
				// (new_version, update_version, delete_version); otherwise they come from
				// preferences shared by the whole tree. Both sources default to "0".
				if (group_id != null && !"".equalsIgnoreCase(group_id)) {

					ArrayList<String[]> groupList = GroupHelper
							.getGroupByGroupID(group_id);
					if (groupList != null && groupList.size() > 0) {
						String[] group = groupList.get(0);
						new_version = group[13];
						update_version = group[14];
						delete_version = group[15];
					}
					
				} else {
					new_version = ActivityUtil.getPreference(ctx,
							"group.newvertion", "0",false);
					update_version = ActivityUtil.getPreference(ctx,
							"group.updatevertion", "0",false);
					delete_version = ActivityUtil.getPreference(ctx,
							"group.deletevertion", "0",false);
				}

				String erroestring = "";
				boolean hasdatachange=  false;

				// Incremental sync is used only when all three markers are set and none is "0" or
				// the text "null"; otherwise the whole list is fetched. Example: new "5", update
				// "7", delete "0" goes to the full fetch below.
				if (!"0".equalsIgnoreCase(new_version)
						&& !"0".equalsIgnoreCase(update_version)
						&& !"0".equalsIgnoreCase(delete_version)
						&& !"null".equalsIgnoreCase(new_version)
						&& !"null".equalsIgnoreCase(update_version)
						&& !"null".equalsIgnoreCase(delete_version)) {
					try {
						DefaultFhClient client = new DefaultFhClient(
								Constants.MOSURL, null, null, "json",
								false);

						GetChangedGroupRequest request = new GetChangedGroupRequest();
						
						// Empty markers are reset to "0" before the request is built.
						if ( TextUtils.isEmpty(new_version))
						{
							new_version ="0";
						}
						
						if ( TextUtils.isEmpty(update_version) || "null".equals(update_version))
						{
							update_version ="0";
						}
						
						if ( TextUtils.isEmpty(delete_version)|| "null".equals( delete_version))
						{
							delete_version ="0";
						}


						request.put("username", username);
						request.put("id", group_id);
						request.put("range", "2");
						request.put("new_version", new_version);
						request.put("limit", "1000");
						// Update and delete markers are sent only when longer than two characters:
						// "0" or "12" is left out, "123" is sent.
						if (!TextUtils.isEmpty(update_version) && update_version.length()>2) {
							request.put("update_version", update_version);
						}
						if (!TextUtils.isEmpty(delete_version) && delete_version.length() > 2) {
							request.put("delete_version", delete_version);
						}

						GetChangedGroupResponse rsp = client
								.execute(request);
						Log.d("GetChangedGroup has get data");
						if (rsp != null) {
							// Falls back to the error code when the code is empty; if both are
							// null, equalsIgnoreCase throws and the catch block reports failure.
							String code = rsp.getCode();
							if (TextUtils.isEmpty(code)) {
								code = rsp.getErrorCode();
							}

							if (code.equalsIgnoreCase("1")) {
								
								// Any non-empty list marks the message as changed, giving arg2 =
								// 1.
								if ((rsp.delete_list != null && rsp.delete_list.size() > 0) ||
										(rsp.new_list != null && rsp.new_list.size() > 0)||
										(rsp.update_list != null && rsp.update_list.size() > 0)){
									hasdatachange = true;
								}
								
								// Deletions run first. has_privilege 2 makes the delete recurse
								// into child groups; the group row itself is removed in both
								// cases. A null delete_list throws here and the catch reports
								// failure.
								for ( GroupData group : rsp.delete_list){
									
									deleteGroupDiGui(group, group.has_privilege == 2, true);
								}

								ArrayList<GroupData> add = new ArrayList<GroupData>();
								
								// Each new group has its member sync markers reset to "0" through
								// MemberHelper, keyed by mId, so its members are fetched again
								// from scratch.
								for (GroupData group : rsp.new_list) {
									add.add(group);
									MemberHelper.updateMemberVersion(group.mId, "0", "0", "0");
								}
								// The return values of these two saves are not checked on this
								// path.
								saveGroupDatas(add);
								saveGroupDatas(rsp.update_list);
								has_more = rsp.hasMore;
								// Markers are stored only after the saves; when anything above
								// throws, the old markers stay and the next call asks again from
								// them.
								if (group_id != null && !"".equalsIgnoreCase(group_id)){
									GroupHelper.updateGroupVersion(group_id, rsp.new_version, rsp.update_version, rsp.delete_version);
								} else {
									ActivityUtil.setPreference(ctx, "group.newvertion", rsp.new_version, false);
									ActivityUtil.setPreference(ctx, "group.updatevertion", rsp.update_version, false);
									ActivityUtil.setPreference(ctx, "group.deletevertion", rsp.delete_version, false);
									GroupHelper.updateGlobalGroupVersion(rsp.new_version, rsp.update_version, rsp.delete_version);
								}
								
							} else {
								isOK = false;
								erroestring = rsp.getMessage();
								if (TextUtils.isEmpty(erroestring)) {
									erroestring = rsp.getMsg();
								}

							}

						}
					} catch (Exception e) {
						isOK = false;
						if (e instanceof ApiException) {
					       erroestring =((ApiException) e).getErrMsg();
					    } 
						
						Log.debugMessagePush("ContactsGroupHelper.getLatestGroupData(): "
								+ e.getMessage());

					}
					// Codes for the incremental path: 1049 when more pages remain, 1052 when done,
					// 1053 on failure. obj carries the error text, which is empty on success.
					if (isOK) {
						Log.d("Constants.GET_CHANGED_GROUP_OK  ");
						if ("1".equalsIgnoreCase(has_more)) {
							msg = 1049;
						}else {
							msg = 1052;
						}
					} else {
						Log.d("Constants.GET_CHANGED_GROUP_ERROR  " + erroestring);
						msg = 1053;
					}

					// Handler.sendMessage queues the message on the Handler's own looper, so the
					// receiver runs on that thread rather than this one.
					Message message = new Message();
					message.what = msg;
					message.arg2 = hasdatachange ? 1 : -1;
					message.obj = erroestring;
					
					handler.sendMessage(message);
				} else {


					// Full fetch: no update or delete markers are sent, and new_version is "0" or
					// whichever value failed the check above.
					try {
						DefaultFhClient client = new DefaultFhClient(
								Constants.MOSURL, null, null, "json",
								false);

						GetGroupRequest request = new GetGroupRequest();

						request.put("username", username);
						request.put("id", group_id);
						request.put("range", "2");
						request.put("new_version", new_version);
						request.put("limit", "1000");

						GetGroupResponse rsp = client
								.execute(request);
						Log.d("getGroup has get data");
						if (rsp != null) {
							String code = rsp.getCode();
							if (TextUtils.isEmpty(code)) {
								code = rsp.getErrorCode();
							}

							if (code.equalsIgnoreCase("1")) {
								// saveGroupDatas returns true for an empty list, so even an empty
								// response marks data as changed and advances the markers.
								if (saveGroupDatas(rsp.getAllGroupData())) {
									hasdatachange = true;
									has_more = rsp.hasMore;
									if (group_id != null && !"".equalsIgnoreCase(group_id)){
										GroupHelper.updateGroupVersion(group_id, rsp.new_version, rsp.update_version, rsp.delete_version);
									} else {
										ActivityUtil.setPreference(ctx, "group.newvertion", rsp.new_version, false);
										ActivityUtil.setPreference(ctx, "group.updatevertion", rsp.update_version, false);
										ActivityUtil.setPreference(ctx, "group.deletevertion", rsp.delete_version, false);
										GroupHelper.updateGlobalGroupVersion(rsp.new_version, rsp.update_version, rsp.delete_version);
									}
								} else {
									// A failed save keeps the old markers and reports a fixed text
									// saying the data could not be saved.
									isOK = false;
									erroestring = "保存数据失败";
								}

							} else {
								isOK = false;
								erroestring = rsp.getMessage();
								if (TextUtils.isEmpty(erroestring)) {
									erroestring = rsp.getMsg();
								}

							}

						}
					} catch (Exception e) {
						isOK = false;
						if (e instanceof ApiException) {
						       erroestring =((ApiException) e).getErrMsg();
						    } 
						Log.debugMessagePush("ContactsGroupHelper.getLatestGroupData(): "
								+ e.getMessage());

					}
					// Codes for the full fetch: 1050 when more pages remain, 1002 when done, 1003
					// on failure.
					if (isOK) {
						
						if ("1".equalsIgnoreCase(has_more)) {
							msg = 1050;
						}else {
							msg = 1002;
						}
						
					} else {
						msg = 1003;
					}
					
					Message message = new Message();
					message.what = msg;
					message.arg2 = hasdatachange ? 1 : -1;
					message.obj = erroestring;
					
					handler.sendMessage(message);
				}
			}
			
		};

		dataThread.start();
	}
	
	/**
	 * 新建虚拟分组接口
	 */
	
	public static boolean createVirtualGroup(){
		boolean result =true;
		
		// This member lookup runs before the feature check, so it happens even when virtual groups
		// are turned off.
		List<ContactsInfo> bosses = MemberHelper
		.getMemberByGroupID(null, false);
		
		// Returns true without changes when virtual groups are disabled.
		if (!GlobalConfig.enableVirtualGroup ) {
			
			return result;
		}
		// A group "-2" that is already present and visible means nothing to do; the check uses
		// getGroupByGroupID's visibility and privilege filter.
		ArrayList<String[]> virtualGroup = getGroupByGroupID(virtualGroupId);
		if ( virtualGroup != null && virtualGroup.size() != 0){
			
			return result;
		}
		GroupData groupData = new GroupData();
		groupData.mId = virtualGroupId;
		groupData.group_id = virtualGroupId;
		groupData.mName = "未分组";
		groupData.mFullName= "未分组";
		// The resource string replaces the built-in name whenever a context is set.
		if (mContext != null) {
			groupData.mName = mContext.getResources().getString(R.string.contact_virtualgroup_name);
			groupData.mFullName = mContext.getResources().getString(R.string.contact_virtualgroup_name);
		}
		groupData.mParentId = "-1";
		// Long.MIN_VALUE + 1, so the group sorts last under ORDER BY sequ DESC and first under
		// ASC.
		groupData.mSqeu = -9223372036854775807l;
		groupData.mPinYin = "wfz weifenzu";
		groupData.mBranch = 0;
		
		BasicDataBase dataBase = BasicDataBase.getInstance(mContext,
				GlobalConfig.dbkey);
		MemberHelper.getInstance(mContext);
		dataBase.open(GlobalConfig.mDataFileName, true,
				MemberHelper.getDBPath());
		
		// The table and index are created here as well, because this may run before saveGroupDatas
		// has ever created them.
		dataBase.executeUpdate(" CREATE TABLE IF NOT EXISTS org_group (id TEXT,group_id TEXT,name TEXT,pid TEXT,mail TEXT,has_privilege INTEGER,pinyin TEXT,jianpin TEXT,full_id TEXT,full_name TEXT,sequ INTEGER,member_count INTEGER,member_countall INTEGER,new_version TEXT,update_version TEXT,delete_version TEXT,iscount TEXT,client_show text default 1)");
		dataBase.executeUpdate("CREATE UNIQUE INDEX if not exists [enterprise_groups_index] ON [org_group]([group_id]  DESC);");
		
		// The group row is written outside the transaction below, so it stays even if adding
		// members later rolls back.
		result &= insertEnterGroup(groupData, dataBase.mDataBase);
		

		
		
		dataBase.mDataBase.beginTransaction();
		try {

			for (ContactsInfo info : bosses) {

				ContentValues values = new ContentValues();


				// The key is the current time in milliseconds followed by a number from 0 to 999
				// as text; for example millis 1000 and random 42 give "100042".
				values.put("group_member_id", "" + System.currentTimeMillis() + new Random().nextInt(1000));
				values.put("member_id", info.mID);
				values.put("group_id", virtualGroupId);
				// Each member from the lookup is placed in the virtual group; one exception rolls
				// back all member rows but not the group row.
				result &= -1 != dataBase.mDataBase.replace(
						"org_group_member", null, values);
			}

			dataBase.mDataBase.setTransactionSuccessful();

		} catch (Exception e) {
			result = false;

		} finally {
			dataBase.mDataBase.endTransaction();

		}

		return result;
		}
	/**
	 * 删除组
	 * @param group
	 * @return
	 */

    public static  boolean deleteGroupDiGui( GroupData group , boolean DIGUI, boolean isdeletegroup) {
    	// Members are read before anything is deleted, including those of subgroups when DIGUI is
    	// true.
    	List<ContactsInfo> memberList = MemberHelper.getMemberByGroupIDfrommain(group.group_id, DIGUI);
    	boolean result =true;
		BasicDataBase dataBase = BasicDataBase.getInstance(mContext,
				GlobalConfig.dbkey);
		MemberHelper.getInstance(mContext);
		result &= dataBase.open(GlobalConfig.mDataFileName, true,
				MemberHelper.getDBPath());
		
		// Member, membership and group rows for this group go in one transaction; a false from
		// executeUpdate does not roll back, only an exception does.
		dataBase.mDataBase.beginTransaction();
		try {
			for ( ContactsInfo member : memberList ){
				String sql_M = "delete from org_member where member_id = '" + escapeSql(member.mID) +"'";
				result &= dataBase.executeUpdate(sql_M);
			}
			// Both the main and the secondary membership rows of the group are removed.
			String sql = "delete from org_group_member where group_id = '" + escapeSql(group.group_id) +"'";
			String sql2 = "delete from org_group_member_vice where group_id= '" + escapeSql(group.group_id) +"'";
			result &= dataBase.executeUpdate(sql);
			result &= dataBase.executeUpdate(sql2);
			//删除组分组信息
			if (isdeletegroup) { 
				// The group row is deleted by id, while the membership rows above are matched by
				// group_id.
				String  sql_G = "delete from org_group where id = '" + escapeSql(group.mId) + "'";
				result &= dataBase.executeUpdate(sql_G);
			}

			dataBase.mDataBase.setTransactionSuccessful();

		} catch (Exception e) {
			result = false;

		} finally {
			dataBase.mDataBase.endTransaction();
		}
		//递归删除
    	if (DIGUI){

        	// Children are read after this group's transaction commits; getChildGroups matches pid
        	// to this group_id and returns only visible groups with privilege '1', so other
        	// children are not visited. Each child gets its own transaction and recursion, and a
        	// failure in one does not undo the others.
        	ArrayList<String[]> childs = getChildGroups(group.group_id);
        	
        	for (String[] child : childs){
        		
        		// The recursive call needs only mId and group_id.
        		GroupData groupTmp = new GroupData();
        		
        		groupTmp.mId = child[0];
        		groupTmp.group_id = child[1];
        		
        		result &= deleteGroupDiGui( groupTmp , true, isdeletegroup);
        		
        	}
    	}
		
		
		return result;
    }
    
    /**
     * 删除其组内成员（自己组内成员及其二次属组成员）
     * @param group_id
     * @return
     */
    public static boolean deleteMemberOfGroup(String group_id){
    	
    	boolean result =true;
		BasicDataBase dataBase = BasicDataBase.getInstance(mContext,
				GlobalConfig.dbkey);
		
		MemberHelper.getInstance(mContext);
		result &= dataBase.open(GlobalConfig.mDataFileName, true,
				MemberHelper.getDBPath());
		// Members linked through either membership table are deleted first because the subquery
		// reads those tables; deleting the membership rows first would leave the member rows
		// behind. UNION of SELECT * needs both tables to have the same column count. The three
		// statements share no transaction.
		String sql = "delete from org_member where member_id in(select member_id from (SELECT * FROM org_group_member UNION SELECT * FROM org_group_member_vice) where group_id= '" + escapeSql(group_id) +"')";
		result &= dataBase.executeUpdate(sql);
		sql = "delete from org_group_member where group_id= '" + escapeSql(group_id) +"'";
		result &= dataBase.executeUpdate(sql);
		sql = "delete from org_group_member_vice where group_id= '" + escapeSql(group_id) +"'";
		result &= dataBase.executeUpdate(sql);
		
		return result;
    	
    }
    
    /**
	 * 缓存企业组权限数据
	 * 
	 * @return True for successfully saved the list, otherwise false.
	 */
	public final static boolean saveGroupPrivilegeDatas(
			List<GroupPrivilegeData> allDatas) {
		
		// Null fails; unlike saveGroupDatas, an empty list still clears the table, so the stored
		// rules become exactly the list given.
		if (allDatas == null) {
			return false;
		}

		boolean result = true;

		BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext,
				GlobalConfig.dbkey);
		MemberHelper.getInstance(mContext);
		mGroupDataBase.open(GlobalConfig.mDataFileName, true,
				MemberHelper.getDBPath());
		

		// The table is created before the transaction starts.
		mGroupDataBase.executeUpdate("CREATE TABLE IF NOT EXISTS  org_group_priv (group_priv_id  TEXT NOT NULL,group_id  TEXT,user_id  TEXT,type TEXT,create_time integer,full_id TEXT,dest_full_id TEXT,PRIMARY KEY (group_priv_id))");
		
		mGroupDataBase
		.mDataBase.beginTransaction();
		try {

			// The clear and the inserts share one transaction, so an exception restores the
			// previous rules.
			mGroupDataBase.executeUpdate("delete from org_group_priv");
			
			if (allDatas.size() > 0){

			for (GroupPrivilegeData info : allDatas) {

				result &= insertGroupPrivilegeData(info, mGroupDataBase
						.mDataBase);
			}

			}

			mGroupDataBase
					.mDataBase
					.setTransactionSuccessful();

		} catch (Exception e) {
			result = false;
			Log
					.debugMessagePush("ContactsGroupHelper.saveGroupPrivilegeDatas(): "
									+ e.getMessage());
		} finally {
			mGroupDataBase
					.mDataBase.endTransaction();

		}

		return result;
	}

	private final static boolean insertGroupPrivilegeData(
			GroupPrivilegeData info, SQLiteDatabase dataBase) {

		ContentValues values = new ContentValues();

		values.put("group_priv_id", info.group_priv_id);
		values.put("group_id", info.group_id);
		values.put("user_id", info.user_id);
		values.put("type", info.type);
		values.put("full_id", info.full_id);
		values.put("dest_full_id", info.dest_full_id);
		values.put("create_time", info.create_time);

		// group_priv_id is the primary key, so a later item with the same id replaces an earlier
		// one from the same list.
		return -1 != dataBase.replace("org_group_priv", null,
				values);
	}    

	
	/**
	 * 获取最新的企业组权限
	 */
	public final static void updateGroupPrivilege(final Context ctx,

			final Handler handler, final String username) {

		// The privilege sync runs on a new thread and reports only through the handler message.
		Thread dataThread = new Thread() {

			@Override
			public void run() {
				Log.d("GroupPrivilege start");
				int msg = -1;
				boolean isOK = true;
				String new_version = ActivityUtil.getPreference(ctx, "newprivilegeversion", "0",false);
				
				String erroestring = "";
				boolean hasdatachange=  false;
				// A stored marker of "0" or the text "null" is sent as "0", asking for the full
				// rule set.
				if ("0".equalsIgnoreCase(new_version)||"null".equalsIgnoreCase(new_version)) {
					new_version = "0";
				}
				
				{
					// The surrounding braces only limit the scope of the request variables.
					try {
							DefaultFhClient client = new DefaultFhClient(
									Constants.MOSURL, null, null,
									"json", false);

							GetPrivilegeRequest request = new GetPrivilegeRequest();

							request.put("username", username);
							request.put("priv_version", new_version);

							GetPrivilegeResponse rsp = client
									.execute(request);
							Log.d("GroupPrivilege has get data");
							if (rsp != null) {
								String code = rsp.getCode();
								if (TextUtils.isEmpty(code)) {
									code = rsp.getErrorCode();
								}

								if (code.equalsIgnoreCase("1")) {
									
									// The new version is stored in preferences and through
									// MemberHelper before the rules are saved, so a failed save
									// still leaves the new version recorded.
									ActivityUtil.setPreference(ctx, "newprivilegeversion", rsp.priv_version, false);
									
									MemberHelper.getInstance(ctx);
									MemberHelper.updateGlobalPrivilegeVersion(rsp.priv_version,"0","0");
									
									
									if (GroupHelper
											.saveGroupPrivilegeDatas(rsp
													.getAllGroupPrivilegeData())) {
										hasdatachange = true;
									} else {
										isOK = false;
										erroestring = "保存数据失败";
									}

								} else {
									isOK = false;
									erroestring = rsp.getMessage();
									if (TextUtils.isEmpty(erroestring)) {
										erroestring = rsp.getMsg();
									}

								}

							}
					} catch (Exception e) {
						isOK = false;
						if (e instanceof ApiException) {
							erroestring =((ApiException) e).getErrMsg();
							} 
						
						Log.debugMessagePush("ContactsGroupHelper.updateGroupPrivilege(): "
								+ e.getMessage());
					}
				}
				// 1088 means success and 1089 failure; arg2 is 1 only when the rules were saved.
				if (isOK) {
					msg = 1088;
				} else {
					msg = 1089;
				}
				
				Message message = new Message();
				message.what = msg;
				message.arg2 = hasdatachange ? 1 : -1;
				message.obj = erroestring;
				
				handler.sendMessage(message);
			}

		};

		dataThread.start();
	}
	
	/**
	 * 判断子组是否有权限
	 * @param mid
	 * @return
	 */
	public static boolean isChildHasPrivilege (String mid) {
		
		  BasicDataBase dataBase = BasicDataBase.getInstance(mContext,
					GlobalConfig.dbkey);
		  MemberHelper.getInstance(mContext);
		  dataBase.open(
					GlobalConfig.mDataFileName, true,
					MemberHelper.getDBPath());
			
		  // full_id LIKE '%mid%' matches any group whose full_id contains mid anywhere, which can
		  // include the group itself, limited to visible groups with privilege 1.
		  List<String[]> results = dataBase
					.executeQuery( "SELECT * FROM org_group WHERE full_id LIKE ?  AND has_privilege = 1 and client_show='1'",
							new String[] { "%" + mid + "%" });

			// Size 2 or more means at least one matching row after element 0.
			if( results.size() >=2 ) {
				return true;
			}
		  
		  return false;
		  
	}
	
	/**
	 * 查询子部门
	 * @param groupId
	 * @return
	 */
	public static ArrayList<GroupData> queryChildGroupByGroupID(String groupId) {
		ArrayList<GroupData> result = new ArrayList<GroupData>();
        try {
            BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
            MemberHelper.getInstance(mContext);
            mGroupDataBase.open(GlobalConfig.mDataFileName, true, MemberHelper.getDBPath());
            ArrayList<String [] > results;
            // An empty id lists top-level groups whose pid is '-1' or the text 'null'; otherwise
            // the children of the group with that group_id, where the parent must itself be
            // visible with privilege '1' or '3'.
            if (TextUtils.isEmpty(groupId)) {
                results = mGroupDataBase.executeQuery("SELECT id, group_id, name, pid, mail, has_privilege, pinyin, jianpin, full_id, full_name, sequ, member_count, member_countall, new_version, update_version, delete_version, iscount FROM org_group WHERE (pid=? or pid=?) and client_show='1' and (has_privilege='1' or has_privilege='3')  order by sequ ASC,upper(pinyin) ASC" , new String[]{"-1","null" });
            } else {
                results = mGroupDataBase.executeQuery("SELECT id, group_id, name, pid, mail, has_privilege, pinyin, jianpin, full_id, full_name, sequ, member_count, member_countall, new_version, update_version, delete_version, iscount FROM org_group WHERE pid=(SELECT id FROM org_group WHERE group_id=? and client_show='1' and (has_privilege='1' or has_privilege='3')) and client_show='1' and (has_privilege='1' or has_privilege='3') order by sequ ASC,upper(pinyin) ASC", new String[]{groupId });
            }
            // Unlike getAllRootGroups, rows here are ordered by sequ lowest first.
            if (null != results && results.size() >= 2) {
                int size = results.size();
                GroupData groupData;
                for (int i = 1; i < size; i++) {
                    // Only the fields read below are filled; mId and member_count are left at
                    // their defaults.
                    groupData = new GroupData();
                    groupData.group_id = results.get(i)[1];
                    groupData.mName = results.get(i)[2];
                    groupData.mFullName = results.get(i)[9];
                    groupData.mParentId = results.get(i)[3];
                    // Parsing throws on a null or non-numeric sequ, has_privilege or
                    // member_countall, and the catch then returns only the groups built before
                    // that row.
                    groupData.mSqeu = Long.parseLong(results.get(i)[10]);
                    groupData.mPinYin = results.get(i)[7];
                    groupData.has_privilege = Integer.parseInt(results.get(i)[5]);
                    groupData.mFullId = results.get(i)[8];
                    groupData.mMail = results.get(i)[4];
                    groupData.mCountAll = Long.parseLong(results.get(i)[12]);
                    // A negative recursive member total is shown as 0.
                    if (groupData.mCountAll < 0){
                    	groupData.mCountAll = 0L;
                    }
                    result.add(groupData);
                }
            }
        } catch (Exception e) {
            Log.debugMessagePush("ContactsMemberHelper.queryChildGroupByGroupID(): " + e.getMessage());
        }
        return result;
    }
}
