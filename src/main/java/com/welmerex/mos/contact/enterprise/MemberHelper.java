/*
 * Keeps the organisation members in the logged-in user's contact database and asks the MOS server
 * about them. Every database access goes through openDb, which opens BasicDataBase in the current
 * user's folder, and most read paths call initdb first so the tables exist even on a new file.
 * Server work runs on new threads through call: a code "1" answer lets an Answer fill the success
 * message, and anything else becomes a failure message. Results reach callers only as Handler
 * messages with fixed what codes. The static methods read mContext, so getInstance must first have
 * been called with a context.
 */
package com.welmerex.mos.contact.enterprise;

import android.content.ContentValues;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.welmerex.mos.connect.ApiException;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.connect.DefaultFhClient;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.database.BasicDataBase;
import com.welmerex.mos.contact.model.ContactsInfo;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.request.GetDBRequest;
import com.welmerex.mos.contact.request.GetMemberRequest;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse.TypeInfo;
import com.welmerex.mos.contact.response.GetDBResponse;
import com.welmerex.mos.contact.response.GetFieldattrsResponse.FieldattrsData;
import com.welmerex.mos.contact.response.GetGroupResponse.GroupData;
import com.welmerex.mos.contact.response.GetMemberResponse;
import com.welmerex.mos.contact.response.GetMyFriendResponse.FriendInfo;
import com.welmerex.mos.contact.response.GetOnlineGroupOrMemberResponse;
import com.welmerex.mos.contact.response.NotdisturbResponse;
import com.welmerex.mos.contact.response.UPdatephotoResponse;
import com.welmerex.mos.contact.response.WhoAmIResponse;
import com.welmerex.mos.contact.utils.ActivityUtil;
import com.welmerex.pushsdk.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The contact module's member part and its front door: keeps the organisation members in the
 * local contact database (org_member, org_group_member, org_group_member_vice, sync versions in
 * org_global_timestamp), asks the MOS server for members, and hands the group, friend,
 * frequent-contact and field work to GroupHelper, FriendHelper, FrequentContactHelper and
 * FieldattrsHelper, which it creates. Observers registered by type hear about data changes.
 */
public class MemberHelper {
	/**
	 * Application context saved by getInstance and read by every static helper here for
	 * preferences and database paths.
	 */
	private static Context mContext;
	private static MemberHelper instance;

	/**
	 * Observer lists keyed by data type; the member code in this class notifies only type 1.
	 */
	private final SparseArray<List<DataSetObserver>> mObservers = new SparseArray<List<DataSetObserver>>();

	/** The member columns kept in org_member (the keys of EnterDetailInfo.valueMap and a few more). */
	private static final String[] MEMBER_COLUMNS = { "member_id", "im_account", "username", "user_id", "group_id",
			"display_name", "nickname", "sex", "description", "officename", "mobile", "postaladdress", "streetaddress",
			"postalcode", "employee_type", "title", "employee_number", "signature", "pinyin", "jianpin", "full_name",
			"contactlevel", "othermobile", "othertelephone", "telephonenumber", "hometelephone",
			"facsimiletelephonenumber", "shortcode", "ipphone", "mail", "othermail", "photo", "sequ", "managers",
			"open_flag", "photo_open", "phone_open", "sub_accountid", "expend",
			// read by FriendHelper.updataOnlineStatus's member query
			"pinyinnumber", "jianpinnumber", "birthday", "idcard", "qq", "manager", "active_flag", "create_time",
			"modified_time", "has_privilege" };

	/**
	 * The four helpers are built once, together with the singleton; this class does not keep the
	 * instances and reaches their work through static methods further down.
	 */
	private MemberHelper(Context context) {
		new GroupHelper(context, GroupHelper.GROUP_TYPE_ENTERPRISE);
		new FriendHelper(context);
		new FrequentContactHelper(context);
		new FieldattrsHelper(context);
	}

	public static synchronized MemberHelper getInstance(Context context) {
		// A null context keeps the context saved earlier, so later callers may pass null once one
		// real context has been given.
		if (context != null) {
			mContext = context.getApplicationContext();
		}
		if (instance == null) {
			// On a first call with a null context, the helpers are built with a null context.
			instance = new MemberHelper(mContext);
		}
		return instance;
	}

	/**
	 * The folder of the logged-in user's contact database, ending with "/".
	 */
	public static String getDBPath() {
		// The username preference is read on every call, so after a user switch the same calls
		// open the new user's folder.
		String username = ActivityUtil.getPreference(mContext, "username", "", false);
		return GlobalConfig.getPrivateDirByUser(mContext, username).getAbsolutePath() + "/";
	}

	private static BasicDataBase openDb() {
		BasicDataBase db = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
		// open runs on each access with whatever file name GlobalConfig holds at that moment.
		db.open(GlobalConfig.mDataFileName, true, getDBPath());
		return db;
	}

	// ---- observers

	public synchronized void registerObserver(DataSetObserver observer, int type) {
		List<DataSetObserver> list = mObservers.get(type);
		// A list is created for the type even when the observer is null.
		if (list == null) {
			list = new ArrayList<DataSetObserver>();
			mObservers.put(type, list);
		}
		// Null and already registered observers are skipped, so one observer is told once per
		// change.
		if (observer != null && !list.contains(observer)) {
			list.add(observer);
		}
	}

	public synchronized void unregisterObserver(DataSetObserver observer, int type) {
		List<DataSetObserver> list = mObservers.get(type);
		if (list != null) {
			list.remove(observer);
		}
	}

	public synchronized void unregisterAll() {
		mObservers.clear();
	}

	/**
	 * Tells the observers of this type that the data changed.
	 */
	public void notifyObservers(int type) {
		List<DataSetObserver> list;
		synchronized (this) {
			// The list is copied under the lock and the observers are called outside it, so an
			// onChanged that registers or unregisters cannot change the list being walked. Calls
			// also come from the worker threads below, so onChanged may run off the main thread.
			list = mObservers.get(type) == null ? null : new ArrayList<DataSetObserver>(mObservers.get(type));
		}
		if (list != null) {
			for (DataSetObserver observer : list) {
				observer.onChanged();
			}
		}
	}

	// ---- database life cycle

	/**
	 * Creates the tables of the contact database when missing: the member, link and version
	 * tables, and those the other helpers read before their first save.
	 */
	public static void initdb() {
		// Every statement uses IF NOT EXISTS, so this runs cheaply before most queries and changes
		// nothing on an existing database.
		BasicDataBase db = openDb();
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS org_member (");
		for (int i = 0; i < MEMBER_COLUMNS.length; i++) {
			// Each entry of MEMBER_COLUMNS becomes a TEXT column, e.g. "org_member (member_id
			// TEXT,im_account TEXT,...".
			sb.append(i == 0 ? "" : ",").append(MEMBER_COLUMNS[i]).append(" TEXT");
		}
		// The member_id primary key makes replace in saveMembers overwrite a member's row instead
		// of adding a second one; undisturb is the only integer column.
		sb.append(", undisturb INTEGER DEFAULT 0, PRIMARY KEY (member_id))");
		db.executeUpdate(sb.toString());
		// both link tables have the same columns, GroupHelper reads them as one UNION
		db.executeUpdate("CREATE TABLE IF NOT EXISTS org_group_member (group_member_id TEXT, member_id TEXT, group_id TEXT, has_privilege TEXT DEFAULT '1', UNIQUE (member_id, group_id))");
		db.executeUpdate("CREATE TABLE IF NOT EXISTS org_group_member_vice (group_member_id TEXT, member_id TEXT, group_id TEXT, has_privilege TEXT DEFAULT '1', UNIQUE (member_id, group_id))");
		// Holds one row per sort, "group", "member" or "privilege", kept single by the primary
		// key.
		db.executeUpdate("CREATE TABLE IF NOT EXISTS org_global_timestamp (sort TEXT PRIMARY KEY, new_version TEXT, update_version TEXT, delete_version TEXT)");
		db.executeUpdate(" CREATE TABLE IF NOT EXISTS org_group (id TEXT,group_id TEXT,name TEXT,pid TEXT,mail TEXT,has_privilege INTEGER,pinyin TEXT,jianpin TEXT,full_id TEXT,full_name TEXT,sequ INTEGER,member_count INTEGER,member_countall INTEGER,new_version TEXT,update_version TEXT,delete_version TEXT,iscount TEXT,client_show text default 1)");
		// the tables the other helpers create only when they first save, but read before that
		db.executeUpdate("CREATE TABLE IF NOT EXISTS  org_group_priv (group_priv_id  TEXT NOT NULL,group_id  TEXT,user_id  TEXT,type TEXT,create_time integer,full_id TEXT,dest_full_id TEXT,PRIMARY KEY (group_priv_id))");
		db.executeUpdate(" CREATE TABLE IF NOT EXISTS fieldattrs (id INTEGER PRIMARY KEY AUTOINCREMENT,fieldname TEXT,fieldcode TEXT,fieldattr TEXT,fieldorder TEXT,fieldgroup TEXT,fieldpro TEXT)");
		db.executeUpdate(" CREATE TABLE IF NOT EXISTS im_member_frequentcontacts (record_id INTEGER PRIMARY KEY AUTOINCREMENT,member_id TEXT,display_name TEXT,jianpin TEXT,photo TEXT,full_name TEXT)");
		db.executeUpdate("CREATE TABLE if not exists friend_group ( typeid  TEXT PRIMARY KEY,typename  TEXT, deletable  TEXT,sequ  INTEGER )");
		db.executeUpdate("CREATE TABLE if not exists friend_friend (friendid TEXT PRIMARY KEY,reqloginid TEXT,reqmemberid TEXT,reqname TEXT,reqjianpin TEXT,reqphoto TEXT,reqimaccount TEXT,accloginid TEXT,typeid TEXT,modifiedtime INTEGER,onlinestatus INTEGER DEFAULT 1)");
		db.executeUpdate("CREATE TABLE if not exists friend_undeal(accloginid TEXT ,friendid TEXT PRIMARY KEY , reqloginid TEXT, reqmemberid TEXT,reqname TEXT,reqjianpin TEXT,reqphoto TEXT,reqimaccount TEXT,isdeal TEXT, remark TEXT)");
	}

	public void closedb() {
		BasicDataBase.getInstance(mContext, GlobalConfig.dbkey).close();
	}

	/**
	 * Drops the local contact data of the logged-in user and the sync versions.
	 */
	public void clearAllData(Context context) {
		String username = ActivityUtil.getPreference(context, "username", "", false);
		// The database is closed before its folder is removed, so no open handle is left on the
		// deleted file.
		closedb();
		GlobalConfig.deletePrivateDirByUser(context, username);
		resetVersions(context);
		// Type 1 observers reload from the now empty data.
		notifyObservers(1);
	}

	/**
	 * Empties the organisation tables so the next sync fetches everything again.
	 */
	public static void resetdbdata() {
		// initdb runs first so the DELETE statements find their tables even on a new file.
		initdb();
		BasicDataBase db = openDb();
		db.executeUpdate("DELETE FROM org_member");
		db.executeUpdate("DELETE FROM org_group_member");
		db.executeUpdate("DELETE FROM org_group_member_vice");
		db.executeUpdate("DELETE FROM org_group");
		db.executeUpdate("DELETE FROM org_global_timestamp");
		// The preference copies are zeroed as well, because getMemberByGroupmID sends the
		// preference values, not the table rows.
		resetVersions(mContext);
	}

	private static void resetVersions(Context context) {
		String[] keys = { "group.newvertion", "group.updatevertion", "group.deletevertion", "newmemberversion",
				"updatememberversion", "deletememberversion", "newprivilegeversion" };
		for (String key : keys) {
			// Each version key becomes "0", the value pref also gives for a missing key.
			ActivityUtil.setPreference(context, key, "0", false);
		}
	}

	// ---- sync versions (org_global_timestamp rows "group", "member", "privilege")

	public static ArrayList<String> querygroupversion() {
		return queryVersion("group");
	}

	public static ArrayList<String> querymemberversion() {
		return queryVersion("member");
	}

	public static ArrayList<String> queryprivilegeversion() {
		return queryVersion("privilege");
	}

	private static ArrayList<String> queryVersion(String sort) {
		initdb();
		ArrayList<String> version = new ArrayList<String>();
		ArrayList<HashMap<String, String>> rows = openDb().executeQuerytoMap(
				"SELECT new_version, update_version, delete_version FROM org_global_timestamp WHERE sort=?",
				new String[] { sort });
		// With no row for the sort the list stays empty instead of holding three zeros, so callers
		// see size 0.
		if (rows != null && rows.size() > 0) {
			version.add(rows.get(0).get("new_version"));
			version.add(rows.get(0).get("update_version"));
			version.add(rows.get(0).get("delete_version"));
		}
		return version;
	}

	private static void saveVersion(String sort, String newVersion, String updateVersion, String deleteVersion) {
		initdb();
		// REPLACE on the sort key inserts the row the first time and overwrites it after that.
		openDb().executeUpdate("REPLACE INTO org_global_timestamp (sort, new_version, update_version, delete_version) VALUES (?,?,?,?)",
				new Object[] { sort, newVersion, updateVersion, deleteVersion });
	}

	public static void updateGlobalPrivilegeVersion(String newVersion, String updateVersion, String deleteVersion) {
		saveVersion("privilege", newVersion, updateVersion, deleteVersion);
	}

	/**
	 * Sets the member versions kept on one group's row (id), e.g. to "0" to fetch its members again.
	 */
	public static void updateMemberVersion(String groupId, String newVersion, String updateVersion, String deleteVersion) {
		// Rows are matched by org_group.id, not group_id; queryAllTempGroupUpdate later finds the
		// rows whose new_version is "0".
		openDb().executeUpdate("UPDATE org_group SET new_version=?, update_version=?, delete_version=? WHERE id=?",
				new Object[] { newVersion, updateVersion, deleteVersion, groupId });
	}

	// ---- member sync

	/**
	 * Fetches the members of a group (all members when group_id is empty) changed since the stored
	 * member versions, page after page, and stores them. The handler gets 1004 when done (arg2 1
	 * when something changed) or 1005 with the error text.
	 */
	public void getMemberByGroupmID(final String username, final Handler notifyMe, final String group_id,
			final String getType) {
		// The whole sync runs on one new thread, and the handler, which may be null, gets a single
		// message at the end.
		new Thread() {
			@Override
			public void run() {
				initdb();
				boolean changed = false;
				String error = null;
				boolean more = true;
				while (more) {
					// Cleared at the top of each pass, so an error or a code other than "1" ends
					// the loop; only hasMore "1" asks for another page.
					more = false;
					try {
						GetMemberRequest request = new GetMemberRequest();
						request.put("username", username);
						request.put("id", TextUtils.isEmpty(group_id) ? "" : group_id);
						request.put("getType", getType);
						// The versions are read again on each pass, so the versions saved after
						// one page are where the next page starts.
						request.put("new_version", pref("newmemberversion"));
						request.put("update_version", pref("updatememberversion"));
						request.put("delete_version", pref("deletememberversion"));
						request.put("limit", "1000");
						GetMemberResponse rsp = client().execute(request);
						// A failed page is reported as 1005 with message, or with msg when message
						// is empty; pages stored before it stay in the database.
						if (!"1".equals(rsp.getCode())) {
							error = errorText(rsp.getMessage(), rsp.getMsg());
							break;
						}
						// The single | runs all three list operations even when an earlier one
						// already changed something; changed turns true when any list was
						// non-empty.
						changed |= saveMembers(rsp.new_list) | saveMembers(rsp.update_list) | deleteMembers(rsp.delete_list);
						// Versions move forward only when the answer carries new_version; they are
						// stored in the preferences and in the "member" row of
						// org_global_timestamp.
						if (rsp.new_version != null) {
							ActivityUtil.setPreference(mContext, "newmemberversion", rsp.new_version, false);
							ActivityUtil.setPreference(mContext, "updatememberversion", rsp.update_version, false);
							ActivityUtil.setPreference(mContext, "deletememberversion", rsp.delete_version, false);
							saveVersion("member", rsp.new_version, rsp.update_version, rsp.delete_version);
						}
						// More pages are asked for only while the answer says hasMore "1".
						more = "1".equals(rsp.hasMore);
					} catch (ApiException e) {
						// A transport or parse error also ends the loop, because more is already
						// false.
						error = e.getErrMsg();
					}
				}
				if (changed) {
					notifyObservers(1);
				}
				Message msg = new Message();
				msg.what = error == null ? 1004 : 1005;
				msg.obj = error;
				// arg2 shows whether data changed, even on error: e.g. page one stored and page
				// two failing gives what 1005 with arg2 1.
				msg.arg2 = changed ? 1 : -1;
				send(notifyMe, msg);
			}
		}.start();
	}

	private static String pref(String key) {
		String value = ActivityUtil.getPreference(mContext, key, "0", false);
		// An empty or "null" stored text is sent as "0", the value resetdbdata uses to fetch
		// everything again.
		return TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value) ? "0" : value;
	}

	private static boolean saveMembers(List<EnterDetailInfo> members) {
		// An empty list counts as no change.
		if (members == null || members.isEmpty()) {
			return false;
		}
		BasicDataBase db = openDb();
		// One transaction per list: either all members of the page are written or, when an
		// exception ends the loop, none of them.
		db.mDataBase.beginTransaction();
		try {
			for (EnterDetailInfo member : members) {
				ContentValues values = new ContentValues();
				for (String column : MEMBER_COLUMNS) {
					// Only keys that have a member column are copied, since org_member has no
					// column for the rest.
					if (member.valueMap.containsKey(column)) {
						values.put(column, member.valueMap.get(column));
					}
				}
				// These are set from the model after valueMap, so they win over map entries of the
				// same name.
				values.put("member_id", member.mID);
				values.put("group_id", member.mGroupID);
				values.put("full_name", member.full_name);
				values.put("contactlevel", member.contactlevel);
				values.put("managers", member.leaders);
				// The extension fields are stored as one JSON text that expendFromJson reads back.
				values.put("expend", expendToJson(member.sxpendFields));
				db.mDataBase.replace("org_member", null, values);
				// The old links are removed first, so a member who moved to another main group or
				// left a vice group loses the old rows; the links are then rebuilt from this
				// answer.
				db.mDataBase.delete("org_group_member", "member_id=?", new String[] { member.mID });
				db.mDataBase.delete("org_group_member_vice", "member_id=?", new String[] { member.mID });
				ContentValues link = new ContentValues();
				// The link id joins member and group, e.g. member "m7" in group "g2" gives
				// "m7_g2".
				link.put("group_member_id", member.mID + "_" + member.mGroupID);
				link.put("member_id", member.mID);
				link.put("group_id", member.mGroupID);
				db.mDataBase.replace("org_group_member", null, link);
				for (int i = 0; member.vicegroupids != null && i < member.vicegroupids.length; i++) {
					ContentValues vice = new ContentValues();
					vice.put("group_member_id", member.mID + "_" + member.vicegroupids[i]);
					vice.put("member_id", member.mID);
					vice.put("group_id", member.vicegroupids[i]);
					db.mDataBase.replace("org_group_member_vice", null, vice);
				}
			}
			db.mDataBase.setTransactionSuccessful();
		} finally {
			db.mDataBase.endTransaction();
		}
		// true means the list was not empty, not that any stored value differed.
		return true;
	}

	private static boolean deleteMembers(List<EnterDetailInfo> members) {
		if (members == null || members.isEmpty()) {
			return false;
		}
		BasicDataBase db = openDb();
		// No transaction here, so each member's three deletes are applied separately.
		for (EnterDetailInfo member : members) {
			String[] id = { member.mID };
			db.mDataBase.delete("org_member", "member_id=?", id);
			db.mDataBase.delete("org_group_member", "member_id=?", id);
			db.mDataBase.delete("org_group_member_vice", "member_id=?", id);
		}
		return true;
	}

	private static String expendToJson(List<EnterDetailInfo.ExpendField> fields) {
		JSONArray array = new JSONArray();
		try {
			// A JSON error stops the loop and keeps the entries added before it, so the text may
			// hold fewer fields than the list.
			for (int i = 0; fields != null && i < fields.size(); i++) {
				JSONObject o = new JSONObject();
				o.put("attribute_key", fields.get(i).attributeKey);
				o.put("attribute_value", fields.get(i).attributeValue);
				o.put("attribute_remark", fields.get(i).attributeRemark);
				array.put(o);
			}
		} catch (Exception e) {
			Log.debugMessagePush("MemberHelper.expendToJson(): " + e.getMessage());
		}
		return array.toString();
	}

	private static List<EnterDetailInfo.ExpendField> expendFromJson(String json) {
		List<EnterDetailInfo.ExpendField> fields = new ArrayList<EnterDetailInfo.ExpendField>();
		try {
			// An empty text is read as an empty array; a bad entry stops reading and keeps the
			// fields read before it.
			JSONArray array = new JSONArray(TextUtils.isEmpty(json) ? "[]" : json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				EnterDetailInfo.ExpendField field = new EnterDetailInfo.ExpendField();
				field.attributeKey = o.optString("attribute_key");
				field.attributeValue = o.optString("attribute_value");
				field.attributeRemark = o.optString("attribute_remark");
				fields.add(field);
			}
		} catch (Exception e) {
			Log.debugMessagePush("MemberHelper.expendFromJson(): " + e.getMessage());
		}
		return fields;
	}

	// ---- member queries

	/**
	 * A member row as a contact card. Photos become full URLs: mbigPhoto the picture, mPhoto its
	 * "_min" thumbnail.
	 */
	private static EnterDetailInfo toMember(Map<String, String> row) {
		EnterDetailInfo member = new EnterDetailInfo();
		// valueMap keeps the whole row, including columns that have no named field on the model.
		member.valueMap.putAll(row);
		member.mID = row.get("member_id");
		member.im_account = row.get("im_account");
		member.username = row.get("username");
		member.userID = row.get("user_id");
		member.mGroupID = row.get("group_id");
		member.mName = row.get("display_name");
		member.mNickName = row.get("nickname");
		// A null or non-numeric sex, sequ or undisturb becomes 0 through parse.
		member.mSex = (short) parse(row.get("sex"));
		member.mDescription = row.get("description");
		member.mOfficeName = row.get("officename");
		member.mMobile = row.get("mobile");
		member.mTitle = row.get("title");
		member.employee_type = row.get("employee_type");
		member.employee_number = row.get("employee_number");
		member.signature = row.get("signature");
		member.mPinYin = row.get("pinyin");
		member.mShortNamePY = row.get("jianpin");
		member.full_name = row.get("full_name");
		// mDepartment gets the same full_name text.
		member.mDepartment = row.get("full_name");
		// An empty contactlevel leaves the model's own value in place.
		if (!TextUtils.isEmpty(row.get("contactlevel"))) {
			member.contactlevel = row.get("contactlevel");
		}
		member.leaders = row.get("managers");
		member.open_flag = row.get("open_flag");
		member.photo_open = row.get("photo_open");
		member.phone_open = row.get("phone_open");
		member.sub_accountid = row.get("sub_accountid");
		member.mSequ = (long) parse(row.get("sequ"));
		member.mUndisturb = parse(row.get("undisturb"));
		member.sxpendFields = expendFromJson(row.get("expend"));
		String photo = row.get("photo");
		if (!TextUtils.isEmpty(photo)) {
			// Relative paths get the PHOTOMOSURL prefix; the thumbnail puts "_min" before the last
			// dot, e.g. ".../p.jpg" gives ".../p_min.jpg". With no dot both fields hold the same
			// URL.
			String big = photo.startsWith("http") ? photo : Constants.PHOTOMOSURL + photo;
			member.mbigPhoto = big;
			int dot = big.lastIndexOf('.');
			member.mPhoto = dot > 0 ? big.substring(0, dot) + "_min" + big.substring(dot) : big;
		}
		return member;
	}

	/**
	 * Gives 0 for null or non-numeric text, so a missing number or flag reads as 0.
	 */
	private static int parse(String value) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return 0;
		}
	}

	private static ArrayList<EnterDetailInfo> queryMembers(String where, String[] args) {
		initdb();
		ArrayList<EnterDetailInfo> members = new ArrayList<EnterDetailInfo>();
		// Rows are ordered by sequ as a number, highest first, then by pinyin ignoring case; a
		// null args array is bound as an empty one.
		ArrayList<HashMap<String, String>> rows = openDb().executeQuerytoMap(
				"SELECT * FROM org_member" + (where == null ? "" : " WHERE " + where)
						+ " ORDER BY CAST(sequ AS INTEGER) DESC, upper(pinyin)", args == null ? new String[0] : args);
		if (rows != null) {
			for (HashMap<String, String> row : rows) {
				members.add(toMember(row));
			}
		}
		return members;
	}

	private static EnterDetailInfo first(ArrayList<EnterDetailInfo> members) {
		// null when nothing matched; with several matches the first in sort order wins.
		return members.isEmpty() ? null : members.get(0);
	}

	/** Members visible to the user: those whose group the user may see. */
	private static final String VISIBLE = "(group_id IN (SELECT group_id FROM org_group WHERE has_privilege IN (1,3) AND client_show='1')"
			+ " OR member_id IN (SELECT v.member_id FROM org_group_member_vice v, org_group g WHERE v.group_id=g.group_id AND g.has_privilege IN (1,3)))";

	public static EnterDetailInfo queryMemberByIMAccount(String imaccount) {
		// Only members that VISIBLE lets through are found; the UNControl variants use the same
		// lookup without that filter.
		return first(queryMembers("im_account=? AND " + VISIBLE, new String[] { imaccount }));
	}

	public static EnterDetailInfo queryMemberByIMAccountUNControl(String imaccount) {
		return first(queryMembers("im_account=?", new String[] { imaccount }));
	}

	/**
	 * imaccounts is a comma list.
	 */
	public static ArrayList<EnterDetailInfo> queryMembersByIMAccounts(String imaccounts) {
		return queryByAccounts(imaccounts, true);
	}

	public static ArrayList<EnterDetailInfo> queryMembersByIMAccountsUNControl(String imaccounts) {
		return queryByAccounts(imaccounts, false);
	}

	private static ArrayList<EnterDetailInfo> queryByAccounts(String imaccounts, boolean visibleOnly) {
		// A null or empty list gives an empty result without touching the database.
		if (TextUtils.isEmpty(imaccounts)) {
			return new ArrayList<EnterDetailInfo>();
		}
		// Each account gets one placeholder and is bound as a value, e.g. "a,b,c" gives
		// "im_account IN (?,?,?)". Accounts are not trimmed, so "a, b" looks for " b".
		String[] accounts = imaccounts.split(",");
		StringBuilder in = new StringBuilder();
		for (int i = 0; i < accounts.length; i++) {
			in.append(i == 0 ? "?" : ",?");
		}
		return queryMembers("im_account IN (" + in + ")" + (visibleOnly ? " AND " + VISIBLE : ""), accounts);
	}

	/**
	 * The local members with these IM accounts; the accounts missing locally are fetched from the
	 * server and answered to the callback (1111 / 1112) by getOnlineImMember.
	 */
	public static ArrayList<EnterDetailInfo> queryMembersByIMAccounts_OnLinetype(String imaccounts, String username,
			Handler callback) {
		// The unfiltered lookup is used, so members hidden by VISIBLE still count as known and are
		// not fetched again online.
		ArrayList<EnterDetailInfo> found = queryMembersByIMAccountsUNControl(imaccounts);
		if (TextUtils.isEmpty(imaccounts)) {
			return found;
		}
		StringBuilder missing = new StringBuilder();
		for (String account : imaccounts.split(",")) {
			boolean known = false;
			for (EnterDetailInfo member : found) {
				// Matching is exact and case-sensitive, and each account is checked against every
				// member found.
				known |= account.equals(member.im_account);
			}
			if (!known) {
				missing.append(missing.length() == 0 ? "" : ",").append(account);
			}
		}
		if (missing.length() > 0) {
			// Only the missing accounts go to the server; their answer arrives later on the
			// callback while this method returns the local part at once.
			getOnlineImMember(callback, username, missing.toString());
		}
		return found;
	}

	public static EnterDetailInfo getMemberByMemberID(String memberID) {
		return first(queryMembers("member_id=?", new String[] { memberID }));
	}

	public static EnterDetailInfo getMemberByUserID(String userID) {
		return first(queryMembers("user_id=?", new String[] { userID }));
	}

	public static EnterDetailInfo getMemberByUsername(String username) {
		return first(queryMembers("username=?", new String[] { username }));
	}

	public static List<EnterDetailInfo.ExpendField> getMemberExpendByMemberID(String memberID) {
		EnterDetailInfo member = getMemberByMemberID(memberID);
		// A member not found gives an empty list, not null.
		return member == null ? new ArrayList<EnterDetailInfo.ExpendField>() : member.sxpendFields;
	}

	public static ArrayList<EnterDetailInfo> queryAllEnterMembers() {
		// VISIBLE alone is the WHERE clause, so every visible member comes back in sequ and pinyin
		// order.
		return queryMembers(VISIBLE, null);
	}

	/**
	 * The members of a group, main and vice members.
	 */
	public static ArrayList<EnterDetailInfo> queryChildMembersByGroupID(String groupId) {
		// The same group id is bound twice, once for the main links and once for the vice links; a
		// member linked both ways appears once because the query reads org_member.
		return queryMembers("(member_id IN (SELECT member_id FROM org_group_member WHERE group_id=?)"
				+ " OR member_id IN (SELECT member_id FROM org_group_member_vice WHERE group_id=?))",
				new String[] { groupId, groupId });
	}

	/**
	 * The members of a group (main and vice), with digui also those of its sub-groups. A null
	 * group gives the members that belong to no known group.
	 */
	public static List<ContactsInfo> getMemberByGroupID(String groupId, boolean digui) {
		List<ContactsInfo> members = new ArrayList<ContactsInfo>();
		if (groupId == null) {
			// Members with no group id, or with one not present in org_group.
			members.addAll(queryMembers("group_id IS NULL OR group_id='' OR group_id NOT IN (SELECT group_id FROM org_group)", null));
			return members;
		}
		members.addAll(queryChildMembersByGroupID(groupId));
		if (digui) {
			// Sub-groups are walked depth first, and a member linked to more than one of these
			// groups appears once for each of them.
			for (GroupData child : GroupHelper.queryChildGroupByGroupID(groupId)) {
				members.addAll(getMemberByGroupID(child.group_id, true));
			}
		}
		return members;
	}

	/**
	 * The members whose main group is this group, with digui also those of its sub-groups.
	 */
	public static List<ContactsInfo> getMemberByGroupIDfrommain(String groupId, boolean digui) {
		List<ContactsInfo> members = new ArrayList<ContactsInfo>();
		// Only main links in org_group_member count; vice links are left out.
		members.addAll(queryMembers("member_id IN (SELECT member_id FROM org_group_member WHERE group_id=?)",
				new String[] { groupId }));
		if (digui) {
			for (GroupData child : GroupHelper.queryChildGroupByGroupID(groupId)) {
				members.addAll(getMemberByGroupIDfrommain(child.group_id, true));
			}
		}
		return members;
	}

	/**
	 * Members whose name, pinyin, short pinyin or mobile contains the keyword; a page of
	 * scountlimit rows (countlimit when scountlimit is not positive; all when neither is) from
	 * startlimit on.
	 */
	public static ArrayList<EnterDetailInfo> querySomeMember(String keyword, int countlimit, int startlimit, int scountlimit) {
		// A null keyword becomes the text "%null%".
		String like = "%" + keyword + "%";
		// Filtering and ordering happen in SQL and paging in memory, e.g. scountlimit 0,
		// countlimit 20 and startlimit 40 give rows 40 to 59 of the full result.
		return page(queryMembers("(display_name LIKE ? OR pinyin LIKE ? OR jianpin LIKE ? OR mobile LIKE ?) AND " + VISIBLE,
				new String[] { like, like, like, like }), scountlimit > 0 ? scountlimit : countlimit, startlimit);
	}

	/**
	 * Like querySomeMember, for adding friends: the user's own card is left out.
	 */
	public static ArrayList<EnterDetailInfo> querySomeMemberforAndFriend(String keyword, int countlimit, int startlimit,
			int scountlimit) {
		String like = "%" + keyword + "%";
		// The user's own IM account is left out; a null GlobalConfig.im_account is bound as an
		// empty text.
		return page(queryMembers("(display_name LIKE ? OR pinyin LIKE ? OR jianpin LIKE ? OR mobile LIKE ?) AND im_account<>? AND "
				+ VISIBLE, new String[] { like, like, like, like, GlobalConfig.im_account == null ? "" : GlobalConfig.im_account }),
				scountlimit > 0 ? scountlimit : countlimit, startlimit);
	}

	private static ArrayList<EnterDetailInfo> page(ArrayList<EnterDetailInfo> all, int count, int start) {
		ArrayList<EnterDetailInfo> page = new ArrayList<EnterDetailInfo>();
		// A negative start counts as 0, a count of 0 or less takes every row to the end, and a
		// start past the end gives an empty page.
		for (int i = Math.max(start, 0); i < all.size() && (count <= 0 || page.size() < count); i++) {
			page.add(all.get(i));
		}
		return page;
	}

	public static int queryALLMembersCount() {
		// Counts the same visible members that queryAllEnterMembers returns.
		return countOf("SELECT count(*) AS n FROM org_member WHERE " + VISIBLE, new String[0]);
	}

	/**
	 * The members of the group and all its sub-groups (by full id).
	 */
	public static int queryALLChildMembersCountByGroupID(String groupId) {
		// Groups whose full_id starts with this group's full_id are included, the group itself
		// too; only main links count, and DISTINCT counts a member once. An unknown group id makes
		// the inner select null, so the count is 0.
		return countOf("SELECT count(DISTINCT member_id) AS n FROM org_group_member WHERE group_id IN"
				+ " (SELECT group_id FROM org_group WHERE full_id LIKE (SELECT full_id FROM org_group WHERE group_id=?) || '%')",
				new String[] { groupId });
	}

	public static ArrayList<String> queryALLChildMembersCountByGroupIDs(ArrayList<String> groupIds) {
		ArrayList<String> counts = new ArrayList<String>();
		for (String groupId : groupIds) {
			// One count per id, as text, in the order of the input list.
			counts.add(String.valueOf(queryALLChildMembersCountByGroupID(groupId)));
		}
		return counts;
	}

	private static int countOf(String sql, String[] args) {
		initdb();
		ArrayList<HashMap<String, String>> rows = openDb().executeQuerytoMap(sql, args);
		// 0 when the query returns no row.
		return rows == null || rows.isEmpty() ? 0 : parse(rows.get(0).get("n"));
	}

	/**
	 * Ids of the groups whose members must be fetched again (member versions reset to "0").
	 */
	public static ArrayList<String> queryAllTempGroupUpdate() {
		initdb();
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<HashMap<String, String>> rows = openDb().executeQuerytoMap(
				"SELECT group_id FROM org_group WHERE new_version=?", new String[] { "0" });
		if (rows != null) {
			for (HashMap<String, String> row : rows) {
				ids.add(row.get("group_id"));
			}
		}
		return ids;
	}

	public static List<GroupData> getGroupInfoByMemberID(String memberId) {
		List<GroupData> groups = new ArrayList<GroupData>();
		ArrayList<String[]> rows = GroupHelper.getGroupInfoByMemberID(memberId);
		for (int i = 0; rows != null && i < rows.size(); i++) {
			// Array positions follow GroupHelper's column order: id, group_id, name, pid, mail,
			// has_privilege, pinyin, jianpin, full_id, full_name; pid fills both parent fields.
			String[] r = rows.get(i);
			GroupData group = new GroupData();
			group.mId = r[0];
			group.group_id = r[1];
			group.mName = r[2];
			group.mParentId = r[3];
			group.mParentgroupId = r[3];
			group.mMail = r[4];
			group.has_privilege = parse(r[5]);
			group.mPinYin = r[6];
			group.jianpin = r[7];
			group.mFullId = r[8];
			group.mFullName = r[9];
			groups.add(group);
		}
		return groups;
	}

	public static ArrayList<GroupData> queryChildGroupByGroupID(String groupId) {
		return GroupHelper.queryChildGroupByGroupID(groupId);
	}

	// ---- the user's own card

	/**
	 * The member id of the logged-in user, from the login answer.
	 */
	public static String getWhoAmI() {
		// Empty text when nothing is stored under "whoami".
		return ActivityUtil.getPreference(mContext, "whoami", "", false);
	}

	/**
	 * Asks the server who the user is: 1078 with the member id, or 1079.
	 */
	public static void queryWhoAmI(final Handler handler) {
		// The username is read once, on the calling thread, before the request thread starts.
		final String username = ActivityUtil.getPreference(mContext, "username", "", false);
		call(handler, new ApiRequest<WhoAmIResponse>("mapps.contact.whoami", WhoAmIResponse.class).with("username", username),
				new Answer<WhoAmIResponse>() {
					@Override
					public void answer(WhoAmIResponse rsp, Message msg) {
						// The id is stored before the message is sent, so getWhoAmI already
						// returns it when the handler runs.
						ActivityUtil.setPreference(mContext, "whoami", rsp.getWhoami(), false);
						msg.what = 1078;
						msg.obj = rsp.getWhoami();
					}
				}, 1079);
	}

	/**
	 * Uploads nothing: the photo was changed on the server; this fetches its new path and stores
	 * it on the user's card. 1076 with the path, or 1077.
	 */
	public static void updatePhoto(Handler callback, final String username) {
		call(callback, new ApiRequest<UPdatephotoResponse>("mapps.contact.member.photo", UPdatephotoResponse.class)
				.with("username", username), new Answer<UPdatephotoResponse>() {
					@Override
					public void answer(UPdatephotoResponse rsp, Message msg) {
						// the rows name the account without "@ecid"
						openDb().executeUpdate("UPDATE org_member SET photo=? WHERE username=?",
								new Object[] { rsp.getPhoto(), username.replaceFirst("@[^@]*$", "") });
						// Observers run here on the worker thread, before the handler gets its
						// message.
						getInstance(mContext).notifyObservers(1);
						msg.what = 1076;
						msg.obj = rsp.getPhoto();
					}
				}, 1077);
	}

	// ---- do not disturb

	/**
	 * Sets do-not-disturb (status "1" on, "0" off) for a person (type "0", undisturbusername) or a
	 * group (type "1", group_id / im_group): 1082, or 1083.
	 */
	public static void notDisturb(Handler notifyMe, String username, String group_id, String im_group,
			final String undisturbusername, final String status, String type) {
		ApiRequest<NotdisturbResponse> request = new ApiRequest<NotdisturbResponse>("mapps.contact.notdisturb.set",
				NotdisturbResponse.class).with("username", username).with("status", status).with("type", type);
		// The optional targets are added only when given, so an absent target is not sent.
		if (group_id != null) {
			request.with("group_id", group_id);
		}
		if (im_group != null) {
			request.with("im_group", im_group);
		}
		if (undisturbusername != null) {
			request.with("undisturbusername", undisturbusername);
		}
		call(notifyMe, request, new Answer<NotdisturbResponse>() {
			@Override
			public void answer(NotdisturbResponse rsp, Message msg) {
				// Only the person case changes a local row; group settings leave the database
				// unchanged.
				if (undisturbusername != null) {
					openDb().executeUpdate("UPDATE org_member SET undisturb=? WHERE username=?",
							new Object[] { "1".equals(status) ? 1 : 0, undisturbusername });
				}
				msg.what = 1082;
			}
		}, 1083);
	}

	/**
	 * Fetches the members the user set to do-not-disturb and marks them locally: 1080, or 1081.
	 */
	public static void syncMemberNnDisturb(Handler notifyMe, String username) {
		call(notifyMe, new ApiRequest<NotdisturbResponse>("mapps.contact.notdisturb.get", NotdisturbResponse.class)
				.with("username", username), new Answer<NotdisturbResponse>() {
					@Override
					public void answer(NotdisturbResponse rsp, Message msg) {
						initdb();
						BasicDataBase db = openDb();
						// All flags are cleared first, so the server list replaces the local state
						// instead of adding to it.
						db.executeUpdate("UPDATE org_member SET undisturb=0");
						List<String> ids = rsp.getAllMemberData();
						for (int i = 0; ids != null && i < ids.size(); i++) {
							// Ids not present in org_member match no row and are skipped without
							// error.
							db.executeUpdate("UPDATE org_member SET undisturb=1 WHERE member_id=?", new Object[] { ids.get(i) });
						}
						msg.what = 1080;
					}
				}, 1081);
	}

	// ---- online queries (organisation not stored locally)

	/**
	 * The child groups and members of a group: 1105 with the list and a Bundle (groupId,
	 * groupfullid, groupname, groupcount), or 1106.
	 */
	public static void getOnlineGroupOrMember(Handler handler, String username, String groupid, int limit, int from) {
		call(handler, new ApiRequest<GetOnlineGroupOrMemberResponse>("mapps.contact.online.groupormember",
				GetOnlineGroupOrMemberResponse.class).with("username", username)
				.with("groupid", groupid == null ? "" : groupid).with("limit", "" + limit).with("from", "" + from),
				new Answer<GetOnlineGroupOrMemberResponse>() {
					@Override
					public void answer(GetOnlineGroupOrMemberResponse rsp, Message msg) {
						msg.what = 1105;
						// A missing list is sent as an empty list, so the handler gets a list in
						// both cases.
						msg.obj = rsp.getAllData() == null ? new ArrayList<GetOnlineGroupOrMemberResponse.GroupOrMemberData>() : rsp.getAllData();
						Bundle data = new Bundle();
						// The Bundle carries the answer's header fields of the group that was
						// shown.
						data.putString("groupId", rsp.groupId);
						data.putString("groupfullid", rsp.groupfullid);
						data.putString("groupname", rsp.groupname);
						data.putString("groupcount", rsp.groupcount);
						msg.setData(data);
					}
				}, 1106);
	}

	/**
	 * One member's card from the server (by member id or IM account): 1107, or 1108.
	 */
	public static void getOnlineMember(Handler handler, String username, String selectedid, String imaccount) {
		// This is the only caller with single true, so msg.obj is the first member or null instead
		// of a list.
		memberQuery(handler, new ApiRequest<GetMemberResponse>("mapps.contact.online.member", GetMemberResponse.class)
				.with("username", username).with("memberid", selectedid == null ? "" : selectedid)
				.with("im_account", imaccount == null ? "" : imaccount), 1107, 1108, true);
	}

	/**
	 * The members of the user's own department: 1107, or 1108.
	 */
	public static void getMyDepartment(Handler handler, String username) {
		memberQuery(handler, new ApiRequest<GetMemberResponse>("mapps.contact.online.mydepartment", GetMemberResponse.class)
				.with("username", username), 1107, 1108, false);
	}

	public static void getOnlineSearch(Handler handler, String username, int limit, int from, String condition) {
		// Both searches answer with 1109 or 1110, so a handler cannot tell them apart by what.
		memberQuery(handler, search("mapps.contact.online.search", username, limit, from, condition), 1109, 1110, false);
	}

	public static void getOnlineSearchOlnyOrg(Handler handler, String username, int limit, int from, String condition) {
		memberQuery(handler, search("mapps.contact.online.searchorg", username, limit, from, condition), 1109, 1110, false);
	}

	public static void getOnlineAddfriendSearch(Handler handler, String username, int limit, int from, String condition) {
		// The friend search has its own codes, 1113 and 1114.
		memberQuery(handler, search("mapps.contact.online.searchfriend", username, limit, from, condition), 1113, 1114, false);
	}

	/**
	 * The cards of the members with these IM accounts (comma list): 1111, or 1112.
	 */
	public static void getOnlineImMember(Handler handler, String username, String ids) {
		// ids is passed through as the comma list, unchanged.
		memberQuery(handler, new ApiRequest<GetMemberResponse>("mapps.contact.online.immember", GetMemberResponse.class)
				.with("username", username).with("im_accounts", ids), 1111, 1112, false);
	}

	private static ApiRequest<GetMemberResponse> search(String method, String username, int limit, int from, String condition) {
		// limit and from go as decimal text, and a null condition as an empty text.
		return new ApiRequest<GetMemberResponse>(method, GetMemberResponse.class).with("username", username)
				.with("limit", "" + limit).with("from", "" + from).with("condition", condition == null ? "" : condition);
	}

	private static void memberQuery(Handler handler, ApiRequest<GetMemberResponse> request, final int ok, int fail,
			final boolean single) {
		call(handler, request, new Answer<GetMemberResponse>() {
			@Override
			public void answer(GetMemberResponse rsp, Message msg) {
				// A null list is treated as empty, so the single case then sends null.
				List<EnterDetailInfo> list = rsp.list == null ? new ArrayList<EnterDetailInfo>() : rsp.list;
				msg.what = ok;
				// List answers are copied into a new ArrayList before they reach the handler.
				msg.obj = single ? (list.isEmpty() ? null : list.get(0)) : new ArrayList<EnterDetailInfo>(list);
			}
		}, fail);
	}

	// ---- whole-database download

	/**
	 * Downloads the prepared contact database of the user (dbtype as the server names it) into
	 * the user's folder as the plain file, then dbtoencryptdb moves it in place: 1062, or 1063.
	 */
	public static void downLoadContactDB(Handler handler, String username, String dbtype) {
		GetDBRequest request = new GetDBRequest();
		request.put("username", username);
		request.put("type", dbtype == null ? "" : dbtype);
		call(handler, request, new Answer<GetDBResponse>() {
			@Override
			public void answer(GetDBResponse rsp, Message msg) throws Exception {
				// Relative paths get the PHOTOMOSURL prefix, like photo paths.
				String url = rsp.url.startsWith("http") ? rsp.url : Constants.PHOTOMOSURL + rsp.url;
				// the MOS server's files come over the same trust-all HTTPS as its API
				URLConnection connection = new URL(url).openConnection();
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(null, new TrustManager[] { new X509TrustManager() {
					public void checkClientTrusted(X509Certificate[] chain, String authType) {
					}

					public void checkServerTrusted(X509Certificate[] chain, String authType) {
					}

					public X509Certificate[] getAcceptedIssuers() {
						return new X509Certificate[0];
					}
				} }, null);
				if (connection instanceof HttpsURLConnection) {
					((HttpsURLConnection) connection).setSSLSocketFactory(ssl.getSocketFactory());
					((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifier() {
						public boolean verify(String hostname, SSLSession session) {
							return true;
						}
					});
				}
				InputStream in = connection.getInputStream();
				// The download goes to the ".plain" file next to the database; the database in use
				// is not touched until dbtoencryptdb.
				FileOutputStream out = new FileOutputStream(plainDbFile());
				try {
					byte[] buffer = new byte[8192];
					int n;
					// Copies 8 KB at a time until read reports the end of the stream.
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					// Both streams are closed even when a read or write fails; that failure then
					// reaches call and is reported as 1063 with its message.
					in.close();
					out.close();
				}
				// 1062 is set only after the whole file is written.
				msg.what = 1062;
			}
		}, 1063);
	}

	private static File plainDbFile() {
		// e.g. the file name "u_contact_ecrypto.db" gives "u_contact_ecrypto.db.plain" in the
		// user's folder.
		return new File(getDBPath(), GlobalConfig.mDataFileName + ".plain");
	}

	/**
	 * Puts the downloaded database in place of the contact database.
	 */
	public static void dbtoencryptdb() {
		File plain = plainDbFile();
		// Does nothing when no downloaded file is waiting.
		if (plain.exists()) {
			// The database is closed first so its file is not in use while it is deleted and
			// replaced.
			BasicDataBase.getInstance(mContext, GlobalConfig.dbkey).close();
			File target = new File(getDBPath(), GlobalConfig.mDataFileName);
			target.delete();
			plain.renameTo(target);
			// Type 1 observers reload from the new file.
			getInstance(mContext).notifyObservers(1);
		}
	}

	// ---- handed to the other helpers

	public static void getIMFrequentcontacts(Handler notifyMe, String username) {
		FrequentContactHelper.getIMFrequentcontacts(notifyMe, username);
	}

	public static void addIMFrequentcontacts(Handler notifyMe, String username, String memberIds) {
		FrequentContactHelper.addIMFrequentcontacts(notifyMe, username, memberIds);
	}

	public static void deleteIMFrequentcontacts(Handler notifyMe, String username, String memberIds) {
		FrequentContactHelper.deleteIMFrequentcontacts(notifyMe, username, memberIds);
	}

	public static ArrayList<EnterDetailInfo> queryAllIMFrequentcontactsMembersOnline() {
		return FrequentContactHelper.queryAllIMFrequentcontactsMembersOnline();
	}

	/**
	 * The frequent contacts with their full local cards (those found in org_member).
	 */
	public static ArrayList<EnterDetailInfo> queryAllIMFrequentcontactsMembers() {
		ArrayList<EnterDetailInfo> members = new ArrayList<EnterDetailInfo>();
		// The order follows the frequent-contact list; a contact missing from org_member keeps its
		// short online card.
		for (EnterDetailInfo contact : FrequentContactHelper.queryAllIMFrequentcontactsMembersOnline()) {
			EnterDetailInfo member = getMemberByMemberID(contact.mID);
			members.add(member != null ? member : contact);
		}
		return members;
	}

	public static void syncFieldattrs(Handler notifyMe, String username) {
		FieldattrsHelper.syncFieldattrs(notifyMe, username);
	}

	public static ArrayList<FieldattrsData> queryAllFieldattrs() {
		return FieldattrsHelper.queryAllFieldattrs();
	}

	public static void handleFriendType(Handler notifyMe, String username, TypeInfo data, String flag) {
		FriendHelper.handleFriendType(notifyMe, username, data, flag);
	}

	public static void getFriendType(Handler notifyMe, String username, long timestamp) {
		FriendHelper.getFriendType(notifyMe, username, timestamp);
	}

	public static void getMyFriends(Handler notifyMe, String username, String timestamp) {
		FriendHelper.getMyFriends(notifyMe, username, timestamp);
	}

	public static void addorDelFriend(Handler notifyMe, String username, String accloginid, String friendid,
			String typeid, String flag, String reqmsg, String imaccount) {
		FriendHelper.addorDelFriend(notifyMe, username, accloginid, friendid, typeid, flag, reqmsg, imaccount);
	}

	public static void accorRejectFriend(Handler notifyMe, String username, String reqloginid, String friendid,
			String typeid, String reqmsg, String flag) {
		FriendHelper.accorRejectFriend(notifyMe, username, reqloginid, friendid, typeid, reqmsg, flag);
	}

	public static void changetypeFriend(Handler notifyMe, String username, String friendid, String typeid,
			String oldtypeid) {
		FriendHelper.changetypeFriend(notifyMe, username, friendid, typeid, oldtypeid);
	}

	public static FriendInfo queryIMFriendInfo(String imAccount) {
		return FriendHelper.queryIMFriendInfo(imAccount);
	}

	public static FriendInfo queryIMUndealFriendInfo(String imAccount) {
		return FriendHelper.queryIMUndealFriendInfo(imAccount);
	}

	public static ArrayList<FriendInfo> queryIMUndealFriendInfos() {
		return FriendHelper.queryIMUndealFriendInfos();
	}

	public static ArrayList<TypeInfo> queryIMTypeInfos() {
		return FriendHelper.queryIMTypeInfos();
	}

	public static ArrayList<FriendInfo> queryIMFriendInfos(String typeid) {
		return FriendHelper.queryIMFriendInfosByFriendType(typeid);
	}

	public static ArrayList<FriendInfo> queryIMFriendInfos() {
		return FriendHelper.queryIMFriendInfos();
	}

	public static boolean updataOnlineStatus(HashMap<String, Boolean> onlineStatusMap) {
		return FriendHelper.updataOnlineStatus(onlineStatusMap);
	}

	public static boolean insertIMUndealFriendInfo(List<FriendInfo> allDatas) {
		return FriendHelper.insertIMUndealFriendInfo(allDatas);
	}

	// ---- calling the MOS server

	private static DefaultFhClient client() {
		// A new client per call reads Constants.MOSURL each time, so a changed server address
		// applies from the next call; request checks are off.
		return new DefaultFhClient(Constants.MOSURL, null, null, "json", false);
	}

	private static String errorText(String message, String msg) {
		// The answer's message wins, and msg is used when message is empty.
		return TextUtils.isEmpty(message) ? msg : message;
	}

	private static void send(Handler handler, Message msg) {
		// With a null handler the result is dropped.
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	/** Fills the success message from a code "1" answer. */
	private interface Answer<T extends FhContactResponse> {
		/**
		 * Runs on the worker thread and sets msg.what to the success code; if it throws, the
		 * message goes back to the failure code.
		 */
		void answer(T rsp, Message msg) throws Exception;
	}

	/**
	 * Runs the request on a new thread; a code "1" answer goes to the Answer, anything else to the
	 * handler as failWhat with the error text.
	 */
	private static <T extends FhContactResponse> void call(final Handler handler, final FhContactRequest<T> request,
			final Answer<T> answer, final int failWhat) {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				// Preset to the failure code, so every path that does not finish a successful
				// answer reports failure.
				msg.what = failWhat;
				try {
					T rsp = client().execute(request);
					// Only code "1" counts as success; e.g. code "0" sends failWhat with the
					// answer's msg.
					if ("1".equals(rsp.getCode())) {
						answer.answer(rsp, msg);
					} else {
						msg.obj = rsp.getMsg();
					}
				} catch (ApiException e) {
					msg.obj = e.getErrMsg();
				} catch (Exception e) {
					// Set again because an Answer may have changed what before throwing.
					msg.what = failWhat;
					msg.obj = e.getMessage();
				}
				// One message per call, success or failure, goes to the handler.
				send(handler, msg);
			}
		}.start();
	}

	/**
	 * A MOS call built from its method name and parameters.
	 */
	private static final class ApiRequest<T extends FhContactResponse> implements FhContactRequest<T> {
		private final Map<String, String> params = new HashMap<String, String>();
		private final Class<T> responseClass;

		ApiRequest(String method, Class<T> responseClass) {
			this.responseClass = responseClass;
			// format and v are preset but with can overwrite them; since the key is present,
			// DefaultFhClient adds no second format.
			params.put("format", "json");
			params.put("v", "1.0");
			// The API name travels as the "method" parameter, apart from the HTTP verb given by
			// getApiMethodName.
			params.put("method", method);
		}

		ApiRequest<T> with(String key, String value) {
			params.put(key, value);
			// Returns this so parameters can be chained; a repeated key keeps the last value.
			return this;
		}

		@Override
		public String getApiMethodName() {
			return "POST";
		}

		@Override
		public Map<String, String> getTextParams() {
			// The map itself is handed to the client, so later with calls would change what a new
			// execute sends.
			return params;
		}

		@Override
		public Long getTimestamp() {
			// No timestamp is kept, and setTimestamp ignores its value.
			return null;
		}

		@Override
		public void setTimestamp(Long timestamp) {
		}

		@Override
		public Class<T> getResponseClass() {
			return responseClass;
		}

		@Override
		public void check() throws ApiRuleException {
		}
	}
}
