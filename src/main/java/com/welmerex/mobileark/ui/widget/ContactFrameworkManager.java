package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mos.contact.MAContactManager;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse;
import com.welmerex.mos.contact.response.GetFieldattrsResponse;
import com.welmerex.mos.contact.response.GetGroupResponse;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.mos.contact.response.GetMyFriendResponse;
import com.welmerex.mos.contact.utils.ActivityUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * The app's contact framework: the login state and data sync of the contact (MOS) server on top
 * of MAContactManager, which does the requests and the local contact database. Data calls are
 * handed on to MAContactManager (some under its names: sycIMFrequentcontact,
 * getChildGroupByGroupID...); the IM groups come from the IM database.
 *
 * Login status: 1 logging in, 2 logged in, 3 login failed (refused, or no local data), 4 server
 * unreachable but local data usable, 5 syncing data after login.
 */
public class ContactFrameworkManager {

	public static final int STATUS_LOGGING_IN = 1;
	public static final int STATUS_OK = 2;
	public static final int STATUS_FAILED = 3;
	public static final int STATUS_OFFLINE = 4;
	public static final int STATUS_SYNCING = 5;
	/** What MAContactManager.login reports on failure; any other reply is a successful login. */
	private static final int LOGIN_FAILED = 1001;
	/** GroupHelper sync replies: more to come, done, failed; the same of the incremental sync. */
	private static final int SYNC_MORE = 1050, SYNC_FAILED = 1003;
	private static final int SYNC_CHANGED_MORE = 1049, SYNC_CHANGED_FAILED = 1053;
	/** Replies of the member sync, the privilege sync and the database download. */
	private static final int MEMBERS_OK = 1004, PRIVILEGES_OK = 1088, DB_DOWNLOADED = 1062;

	private static ContactFrameworkManager instance;
	private final Context mContext;
	private final MAContactManager manager;
	private volatile int loginstatus = STATUS_FAILED;
	private boolean hasinit;
	private volatile boolean dataonsync;
	private Calendar lastSyncTime;
	private String username;

	private ContactFrameworkManager(Context context) {
		mContext = context;
		manager = MAContactManager.getContactInstance(context);
	}

	public static synchronized ContactFrameworkManager getContactInstance() {
		if (instance == null) {
			instance = new ContactFrameworkManager(Global.getInstance().getContext());
		}
		return instance;
	}

	/**
	 * Points the framework at the contact server of url (for example https://host:8443/mos) for
	 * the user "account@ecid".
	 */
	public void init(Context context, String username, String url) {
		this.username = username;
		String host = url;
		String port = "443";
		try {
			URL u = new URL(url);
			host = u.getHost();
			port = String.valueOf(u.getPort() == -1 ? u.getDefaultPort() : u.getPort());
		} catch (Exception e) {
			e.printStackTrace();
		}
		manager.init(context, host, port);
		GlobalConfig.mDataFileName = username + "_" + GlobalConfig.mDataFileBaseName;
		// init fills mos.contact.net.Constants; the MOS client and the helpers read mos.connect.Constants
		com.welmerex.mos.connect.Constants.MOSURL = com.welmerex.mos.contact.net.Constants.URL;
		com.welmerex.mos.connect.Constants.PHOTOMOSURL = com.welmerex.mos.contact.net.Constants.PHOTOURL;
		hasinit = true;
	}

	public boolean isHasinit() {
		return hasinit;
	}

	public int getLoginstatus() {
		return loginstatus;
	}

	public boolean isdataonsync() {
		return dataonsync;
	}

	/** Time of the last finished data sync; null before the first. */
	public Calendar getLastSyncTime() {
		return lastSyncTime;
	}

	/** Name of the organisation (the root of the org tree). */
	public String getOrgName() {
		return ActivityUtil.getPreference(mContext, "contact.organizationname", GlobalConfig.mOrgName, false);
	}

	/**
	 * Logs in to the contact server; with sync, the org data is synced after the login. The
	 * handler gets one message when all is done (the login failure text in obj); getLoginstatus
	 * tells the result.
	 */
	public void initSyncFramework(final Handler handler, final boolean sync) {
		loginstatus = STATUS_LOGGING_IN;
		PersonInfo person = Global.getInstance().getPersonInfo();
		manager.login(mContext, username, person.getPassword(), "", new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == LOGIN_FAILED) {
					// an unreachable server leaves the local data usable; a refusal does not
					loginstatus = msg.arg1 != 1 && manager.getALLMembersCount() > 0 ? STATUS_OFFLINE : STATUS_FAILED;
					reply(handler, msg.what, msg.obj, 0);
				} else {
					loginstatus = STATUS_OK;
					if (sync) {
						syncData(handler);
					} else {
						reply(handler, msg.what, msg.obj, 0);
					}
				}
			}
		});
	}

	/**
	 * Syncs the org data again, logging in first when needLogin. The handler gets what 1 when the
	 * sync ended, -1 when it failed, with arg2 1 (data changed) or -1 (nothing changed).
	 */
	public void tosyncdata(final Handler handler, boolean needLogin) {
		if (needLogin) {
			initSyncFramework(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (loginstatus == STATUS_OK) {
						syncData(handler);
					} else {
						reply(handler, -1, msg.obj, -1);
					}
				}
			}, false);
		} else {
			syncData(handler);
		}
	}

	/**
	 * The sync after login: a first sync (no members stored) downloads the user's contact
	 * database (getdb); then the groups are fetched page by page, then the members and the
	 * privileges changed since the stored versions.
	 */
	private void syncData(final Handler handler) {
		dataonsync = true;
		loginstatus = STATUS_SYNCING;
		final int before = manager.getALLMembersCount();
		if (before > 0) {
			syncGroups(handler, before);
			return;
		}
		manager.downLoadContactDB(mContext, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DB_DOWNLOADED) {
					manager.dbtoencryptdb();
				}
				syncGroups(handler, before);
			}
		}, username, "sqlite");
	}

	private void syncGroups(final Handler handler, final int before) {
		manager.sycFrameworkGroup(mContext, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == SYNC_MORE || msg.what == SYNC_CHANGED_MORE) {
					manager.sycFrameworkGroup(mContext, this, "", username);
				} else if (msg.what == SYNC_FAILED || msg.what == SYNC_CHANGED_FAILED || msg.what == LOGIN_FAILED) {
					syncEnd(handler, -1, msg.obj, before, false);
				} else {
					final boolean groupsChanged = msg.arg2 == 1;
					manager.getMemberByGroupmID(username, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							final boolean changed = groupsChanged || msg.arg2 == 1;
							if (msg.what != MEMBERS_OK) {
								syncEnd(handler, -1, msg.obj, before, changed);
								return;
							}
							manager.updateGroupPrivilege(mContext, new Handler() {
								@Override
								public void handleMessage(Message msg) {
									syncEnd(handler, msg.what == PRIVILEGES_OK ? 1 : -1, msg.obj, before, changed);
								}
							}, username);
						}
					}, "", "2");
				}
			}
		}, "", username);
	}

	/** Ends a sync: arg2 1 when the groups or members changed (or a database was downloaded). */
	private void syncEnd(Handler handler, int what, Object obj, int before, boolean changed) {
		dataonsync = false;
		// a failed sync (e.g. a session the server no longer knows) leaves the next refresh to sign in again
		loginstatus = what == -1 ? STATUS_FAILED : STATUS_OK;
		lastSyncTime = Calendar.getInstance();
		reply(handler, what, obj, changed || manager.getALLMembersCount() != before ? 1 : -1);
	}

	private static void reply(Handler handler, int what, Object obj, int arg2) {
		if (handler != null) {
			Message m = handler.obtainMessage(what, obj);
			m.arg2 = arg2;
			handler.sendMessage(m);
		}
	}

	/** The user's IM groups, from the IM database. */
	public ArrayList<GetIMGroupResponse.IMGroupInfo> getAllIMGroups() {
		ArrayList<GetIMGroupResponse.IMGroupInfo> groups = new ArrayList<GetIMGroupResponse.IMGroupInfo>();
		List<YuntxGroupInfo> list = YuntxMsgManger.getInstance(mContext).getGroupList();
		if (list != null) {
			for (YuntxGroupInfo g : list) {
				GetIMGroupResponse.IMGroupInfo info = new GetIMGroupResponse.IMGroupInfo();
				info.group_id = g.getGroupid();
				info.im_groupid = g.getGroupid();
				info.name = g.getName();
				info.owner = g.getOwner();
				info.isdiscuss = g.getIsdiscuss();
				info.declared = g.getDeclared();
				groups.add(info);
			}
		}
		return groups;
	}

	/** Fetches the user's IM groups from the IM server into the IM database; replies go to handler. */
	public void sycALLIMGroup(String username, Handler handler, boolean refresh) {
		ImCoreHelperManger.getInstance().getAllGroup(handler, null);
	}

	public void setNotDisturb(Handler notifyMe, String username, String group_id, String im_group,
			String undisturbusername, String status, String type) {
		manager.setNotDisturb(notifyMe, username, group_id, im_group, undisturbusername, status, type);
	}

	public void updatePhoto(String username, Handler callback) {
		manager.updatePhoto(username, callback);
	}

	public EnterDetailInfo getMemberByIMAccount(String imaccount) {
		return manager.getMemberByIMAccount(imaccount);
	}

	public EnterDetailInfo getMemberByIMAccountUNControl(String imaccount) {
		return manager.getMemberByIMAccountUNControl(imaccount);
	}

	public ArrayList<EnterDetailInfo> getMembersByIMAccountsUNControl(ArrayList<String> imaccounts) {
		return manager.getMembersByIMAccountsUNControl(imaccounts);
	}

	public ArrayList<EnterDetailInfo> getMembersByIMAccounts_OnLinetype(String imaccounts, String username,
			Handler callback) {
		return manager.getMembersByIMAccounts_OnLinetype(imaccounts, username, callback);
	}

	public EnterDetailInfo getMemberByMemberID(String memberID) {
		return manager.getMemberByMemberID(memberID);
	}

	public EnterDetailInfo getMemberByUserID(String userID) {
		return manager.getContactInfo(userID);
	}

	public EnterDetailInfo getMemberByUsername(String username) {
		return manager.getMemberByUsername(username);
	}

	public List<GetGroupResponse.GroupData> getGroupInfoByMemberID(String memberId) {
		return manager.getGroupInfoByMemberID(memberId);
	}

	public ArrayList<GetFieldattrsResponse.FieldattrsData> getAllFieldattrs() {
		return manager.getAllFieldattrs();
	}

	public int getALLMembersCount() {
		return manager.getALLMembersCount();
	}

	/** Child groups of the group; null gives the root groups. */
	public ArrayList<GetGroupResponse.GroupData> getChildGroupsByGroupID(String groupId) {
		return manager.getChildGroupByGroupID(groupId);
	}

	public ArrayList<EnterDetailInfo> getChildMembersByGroupID(String groupId) {
		return manager.getChildMembersByGroupID(groupId);
	}

	public ArrayList<EnterDetailInfo> getSomeMemberByKeyWord(String keyword, int countlimit, int startlimit,
			int scountlimit) {
		return manager.getSomeMemberByKeyWord(keyword, countlimit, startlimit, scountlimit);
	}

	public void sycFrequentcontact(String username, Handler mHandler) {
		manager.sycIMFrequentcontact(username, mHandler);
	}

	public void addFrequentcontact(String username, ArrayList<EnterDetailInfo> members, Handler mHandler) {
		manager.addIMFrequentcontact(username, members, mHandler);
	}

	public void deleteFrequentcontact(String username, ArrayList<EnterDetailInfo> members, Handler mHandler) {
		manager.deleteIMFrequentcontact(username, members, mHandler);
	}

	public ArrayList<EnterDetailInfo> getAllIMFrequentcontactsMembers() {
		return manager.getAllIMFrequentcontactsMembers();
	}

	public ArrayList<EnterDetailInfo> getAllIMFrequentcontactsMembersOnline() {
		return manager.getAllIMFrequentcontactsMembersOnline();
	}

	public void getOnlineGroupOrMember(Handler mHandler, String username, String groupid, int limit, int from) {
		manager.getOnlineGroupOrMember(mHandler, username, groupid, limit, from);
	}

	public void getOnlineMember(Handler mHandler, String username, String selectedid, String imaccount) {
		manager.getOnlineMember(mHandler, username, selectedid, imaccount);
	}

	public void getOnlineSearch(Handler mHandler, String username, int limit, int from, String condition) {
		manager.getOnlineSearch(mHandler, username, limit, from, condition);
	}

	public void getOnlineSearchOlnyOrg(Handler mHandler, String username, int limit, int from, String condition) {
		manager.getOnlineSearchOlnyOrg(mHandler, username, limit, from, condition);
	}

	public void handleFriendType(Handler mHandler, String username, String typeid, String typename,
			String updatetype) {
		manager.handleFriendType(mHandler, username, typeid, typename, updatetype);
	}

	public void getFriendType(Handler mHandler, String username, long maxtimestamp) {
		manager.getFriendType(mHandler, username, maxtimestamp);
	}

	public void getMyFriends(Handler mHandler, String username, String maxtimestamp) {
		manager.getMyFriendType(mHandler, username, maxtimestamp);
	}

	public GetMyFriendResponse.FriendInfo queryIMFriendInfo(String imAccount) {
		return manager.queryIMFriendInfo(imAccount);
	}

	public GetMyFriendResponse.FriendInfo queryIMUndealFriendInfo(String imAccount) {
		return manager.queryIMUndealFriendInfo(imAccount);
	}

	public ArrayList<GetMyFriendResponse.FriendInfo> queryIMUndealFriendInfos() {
		return manager.queryIMUndealFriendInfos();
	}

	public ArrayList<FriendtypeHandleResponse.TypeInfo> queryIMTypeInfos() {
		return manager.queryIMTypeInfos();
	}

	public ArrayList<GetMyFriendResponse.FriendInfo> queryIMFriendInfos(String typeid) {
		return manager.queryIMFriendInfos(typeid);
	}

	public boolean updataOnlineStatus(HashMap<String, Boolean> onlineStatusMap) {
		return manager.updataOnlineStatus(onlineStatusMap);
	}

	public boolean insertIMUndealFriendInfo(List<GetMyFriendResponse.FriendInfo> allDatas) {
		return manager.insertIMUndealFriendInfo(allDatas);
	}

	public void addorDelFriend(Handler mHandler, String username, String reqloginid, String accounts,
			String reqtypeid, String updatetype, String reqcontent, String reqimaccount) {
		manager.addorDelFriend(mHandler, username, reqloginid, accounts, reqtypeid, updatetype, reqcontent,
				reqimaccount);
	}

	public void changetypeFriend(Handler mHandler, String username, String friendid, String typeid,
			String oldtypeid) {
		manager.changetypeFriend(mHandler, username, friendid, typeid, oldtypeid);
	}

	public void accorRejectFriend(Handler mHandler, String username, String reqloginid, String frnids,
			String reqtypeid, String reqcontent, String accepttype) {
		manager.accorRejectFriend(mHandler, username, reqloginid, frnids, reqtypeid, reqcontent, accepttype);
	}
}
