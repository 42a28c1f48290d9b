/*
 * Manages the current user's friends and friend groups through ContactFrameworkManager: invite,
 * delete, accept, reject, plus creating, renaming and deleting groups. The requester is identified
 * as account@ecid, built from the person info and settings that getPersionInfo copies out of
 * Global, so that call must come before these fields are read. Loading runs as a chain on
 * mFriendHandler: a delayed GETALL_FRIEND fetches friend types, reply 1095 fetches the friend
 * list, and 1097 refreshes the views. Incoming reject messages become pending friend records.
 * Other friend messages are relabelled with a fixed session id, and each one restarts the load.
 */
package com.welmerex.im.friends;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse;
import com.welmerex.mos.contact.response.GetMyFriendResponse;
import com.welmerex.util.YuntxImUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ImFriendsManger {
	private ContactFrameworkManager contactFrameworkManager;

	/**
	 * Created by the first getInstance call; the context argument is not used.
	 */
	private static ImFriendsManger imFriendsManger = null;
	private PersonInfo personInfo;
	private OaSetInfo settinfo;
	private static final int GETALL_FRIEND = 0x001;
	/**
	 * Session id given to friend messages in changeImfriendToYuntxbaseMsg.
	 */
	public static final String IMFRIENDSMSG = "woshihaoyouxinxi";

	private ImFriendsManger() {
		contactFrameworkManager = ContactFrameworkManager.getContactInstance();
	}

	public static ImFriendsManger getInstance(Context context) {
		if (imFriendsManger == null) {
			imFriendsManger = new ImFriendsManger();
		}
		return imFriendsManger;

	}

	// 数据初始化的方法
	public void getFriendAndFriendgroup() {
		getPersionInfo();
		// Starts the load chain after a one-second delay; the handler issues the later requests as
		// replies arrive.
		mFriendHandler.sendEmptyMessageDelayed(GETALL_FRIEND, 1000);

	}

	// 发起邀请好友
	public void invateFriend(Handler mHandler, String username, String typeid,
			String reqmsg, String imaccount) {
		getPersionInfo();
		// An invite sends an empty friend id and operation code "0".
		contactFrameworkManager.addorDelFriend(mHandler, personInfo
				.getAccount()
				+ "@" + settinfo.getEcid(), username, "", typeid, "0", reqmsg,
				imaccount);
	}

	// 删除好友
	public void deletFriend(Handler mHandler, String username, String imaccount) {
		getPersionInfo();
		// A delete looks up the friend id with status 2, so only confirmed friends are searched,
		// and uses operation code "2".
		contactFrameworkManager.addorDelFriend(mHandler, personInfo
				.getAccount()
				+ "@" + settinfo.getEcid(), username, getFriendid(username,2),
				"", "2", "", imaccount);
	}

	// 接受邀请好友
	public void acceptFriend(Handler mHandler, String username, String typeid,
			String reqmsg) {
		getPersionInfo();
		// Accept uses operation code "1"; reject below uses "3". Both search pending requests
		// before confirmed friends.
		contactFrameworkManager.accorRejectFriend(mHandler, personInfo
				.getAccount()
				+ "@" + settinfo.getEcid(), username, getFriendid(username,1), typeid,
				reqmsg, "1");
	}

	// 不接受邀请好友
	public void rejectFriend(Handler mHandler, String username, String typeid,
			String reqmsg) {
		getPersionInfo();
		contactFrameworkManager.accorRejectFriend(mHandler, personInfo
				.getAccount()
				+ "@" + settinfo.getEcid(), username, getFriendid(username,3), typeid,
				reqmsg, "3");
	}

	// 拒绝添加好友消息，不弹窗
	public void rejectFriendChangedb(YuntxBaseMsg msg) {
		// The userdata is expected to look like
		// {"friend":{"type":"3","param":{"account","id","text"}}}. Only type "3" with a non-empty
		// id is used. Any missing key throws JSONException, which is logged and leaves friendid
		// empty, so nothing is stored.
		String account = "";
		String friendid = "";
		String text = "";
		if (!StringUtils.isEmpty(msg.getUserdata())) {
			try {
				JSONObject json = new JSONObject(msg.getUserdata());
				JSONObject friend = json.getJSONObject("friend");
				if (friend != null && !TextUtils.isEmpty(friend.toString())) {
					String type = friend.getString("type");
					if ("3".equals(type)) {
						JSONObject param = friend.getJSONObject("param");
						if (param != null
								&& !TextUtils.isEmpty(param.toString())) {
							String accountjson = param.getString("account");
							String friendidjson = param.getString("id");
							String textjson = param.getString("text");
							if (StringUtils.isNotEmpty(friendidjson)) {
								account = accountjson;
								friendid = friendidjson;
								text = textjson;
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Builds a single pending record with isdeal "4". Its requester login is the current
			// user, and its request text comes from the message.
			if (!StringUtils.isEmpty(friendid)) {
				getPersionInfo();
				final List<GetMyFriendResponse.FriendInfo> allDatas = new ArrayList<GetMyFriendResponse.FriendInfo>();
				final GetMyFriendResponse.FriendInfo friendInfo = new GetMyFriendResponse.FriendInfo();
				friendInfo.friendid = friendid;
				// 发起人的loginid
				friendInfo.reqloginid = personInfo.getAccount();
				friendInfo.reqmsg = text;
				// 接受人的状态码
				friendInfo.isdeal = "4";
				// In online mode the record can be filled and inserted from the list returned
				// right away, or from a later 1111 reply to personDetailHandler. Either path acts
				// only when exactly one member matched.
				if (GlobalConfig.mdatatypeisonline) {
					Handler personDetailHandler = new Handler() {
						public void handleMessage(android.os.Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
							case 1111:
								ArrayList<EnterDetailInfo> persioninfos = new ArrayList<EnterDetailInfo>();
								persioninfos = (ArrayList<EnterDetailInfo>) msg.obj;
								if (persioninfos != null
										&& persioninfos.size() == 1) {
									EnterDetailInfo enterDetailInfo = persioninfos
											.get(0);
									if (enterDetailInfo != null) {
										// 接受人的loginid
										friendInfo.accloginid = enterDetailInfo.username;
										// 发起人首字母
										friendInfo.reqjianpin = enterDetailInfo.mShortNamePY;
										// 发起人名字
										friendInfo.reqname = enterDetailInfo.mName;
										// 发起人头像
										if (StringUtils
												.isNotEmpty(enterDetailInfo.mbigPhoto)
												&& enterDetailInfo.mbigPhoto
														.startsWith(Constants.PHOTOMOSURL)) {
											// The photo is kept only when it starts with
											// Constants.PHOTOMOSURL, and only the part after that
											// prefix is stored; PHOTOMOSURL+"a/b.png" gives
											// "a/b.png". Otherwise reqphoto stays unset.
											friendInfo.reqphoto = enterDetailInfo.mbigPhoto
													.substring(Constants.PHOTOMOSURL
															.length());
										}
										allDatas.add(friendInfo);
										contactFrameworkManager
												.insertIMUndealFriendInfo(allDatas);
									}
								}
								break;

							default:
								break;
							}
						}
					};
					ArrayList<EnterDetailInfo> personlist = ContactFrameworkManager
							.getContactInstance()
							.getMembersByIMAccounts_OnLinetype(
									account,
									Global.getInstance().getPersonInfo()
											.getAccount()
											+ "@"
											+ Global.getInstance()
													.getSettinfo().getEcid(),
									personDetailHandler);
					if (personlist != null && personlist.size() == 1) {
						EnterDetailInfo enterDetailInfo = personlist.get(0);
						if (enterDetailInfo != null) {
							// 接受人的loginid
							friendInfo.accloginid = enterDetailInfo.username;
							// 发起人名字
							friendInfo.reqname = enterDetailInfo.mName;
							// 发起人首字母
							friendInfo.reqjianpin = enterDetailInfo.mShortNamePY;
							// 发起人头像
							if (StringUtils
									.isNotEmpty(enterDetailInfo.mbigPhoto)
									&& enterDetailInfo.mbigPhoto
											.startsWith(Constants.PHOTOMOSURL)) {
								friendInfo.reqphoto = enterDetailInfo.mbigPhoto
										.substring(Constants.PHOTOMOSURL.length());
							}
							allDatas.add(friendInfo);
							contactFrameworkManager
									.insertIMUndealFriendInfo(allDatas);
						}
					}
				} else {
					// 手动获取数据
					EnterDetailInfo enterDetailInfo = ContactFrameworkManager
							.getContactInstance()
							.getMemberByIMAccountUNControl(account);
					if (enterDetailInfo != null) {
						// 接受人的loginid
						friendInfo.accloginid = enterDetailInfo.username;
						// 发起人名字
						friendInfo.reqname = enterDetailInfo.mName;
						// 发起人首字母
						friendInfo.reqjianpin = enterDetailInfo.mShortNamePY;
						// 发起人头像
						if (StringUtils
								.isNotEmpty(enterDetailInfo.mbigPhoto)
								&& enterDetailInfo.mbigPhoto
										.startsWith(Constants.PHOTOMOSURL)) {
							friendInfo.reqphoto = enterDetailInfo.mbigPhoto
									.substring(Constants.PHOTOMOSURL.length());
						}
					}
					// The record is inserted even if the lookup returned null. In that case only
					// friendid, reqloginid, reqmsg and isdeal are set.
					allDatas.add(friendInfo);
					contactFrameworkManager.insertIMUndealFriendInfo(allDatas);
				}

			}
		}

	}

	/**
	 * Builds the same {"friend":{"type","param":{...}}} shape that rejectFriendChangedb parses,
	 * plus a timestamp. It returns "" if JSON building fails.
	 */
	private String getFriendsJsondate(String type, String account, String id,
			String text, String timestamp) {
		JSONObject friend = new JSONObject();
		JSONObject json;
		try {
			json = new JSONObject();

			json.put("type", type);

			JSONObject paramjson = new JSONObject();
			paramjson.put("account", account);
			paramjson.put("id", id);
			paramjson.put("text", text);
			paramjson.put("timestamp", timestamp);

			json.put("param", paramjson);

			friend.put("friend", json);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return friend.toString();
	}

	// 获取我的好友的方法
	private Handler mFriendHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GETALL_FRIEND:
				// Reads personInfo and settinfo as set by the getPersionInfo call in
				// getFriendAndFriendgroup.
				contactFrameworkManager.getFriendType(mFriendHandler,
						personInfo.getAccount() + "@" + settinfo.getEcid(), 0L);
				break;
			case 1095:
				// Fetches the whole friend list from timestamp "0", but only when the type reply
				// carried a result.
				if (msg.obj != null) {
					getPersionInfo();
					String timestamp = "0";
					contactFrameworkManager.getMyFriends(mFriendHandler, personInfo
							.getAccount() + "@" + settinfo.getEcid(), timestamp);
				}
				break;
			case 1097:
				// Refreshes the pad contact list and notifies EventBus subscribers through
				// FriendRefreshEvent.
				refreshData();
				break;
			default:
				break;
			}
		}
	};

	// 根据名字找id
	private String getFriendid(String username,int status) {
		// Status 2 skips the pending table. Other statuses check pending requests first and then
		// confirmed friends, and "" is returned when neither matches.
		String friendid = "";
		GetMyFriendResponse.FriendInfo friendInfo=null;
		friendInfo=contactFrameworkManager.queryIMUndealFriendInfo(username);
		// 删除好友时不使用未处理的好友记录
		if(status==2){
			friendInfo=null;
		}
		if(friendInfo==null){
			friendInfo=contactFrameworkManager.queryIMFriendInfo(username);
		}
		if(friendInfo!=null){
			friendid=friendInfo.friendid;
		}
		return friendid;
	}

	private String getPersioninfoByUsername(String userName) {
		EnterDetailInfo mEnterDetailInfo = contactFrameworkManager
				.getMemberByUsername(userName);
		// Returns an empty name when no member matches.
		return mEnterDetailInfo != null ? mEnterDetailInfo.mName : "";
	}

	/**
	 * Must run before any method that reads personInfo or settinfo, since they hold only what was
	 * last copied from Global.
	 */
	public void getPersionInfo() {
		personInfo = Global.getInstance().getPersonInfo();
		settinfo = Global.getInstance().getSettinfo();
	}

	// 转化消息id为我的好友的消息发送
	public YuntxBaseMsg changeImfriendToYuntxbaseMsg(YuntxBaseMsg msg) {
		// 转换为通讯录展示的消息
		msg.setSessionid(IMFRIENDSMSG);
		// Body type 11 and the fixed session id move the message into the contacts view. The
		// reload that follows runs again for every message converted.
		msg.setMessagebodytype(11);
		getFriendAndFriendgroup();
		return msg;
	}

	/**
	 * 刷新通讯录（Pad）
	 */
	private void refreshData() {
		YuntxImUtil.refreshMyFriendPad();
		EventBus.getDefault().post(new FriendRefreshEvent());
	}

	public List<FriendtypeHandleResponse.TypeInfo> getAllGroup() {
		return contactFrameworkManager.queryIMTypeInfos();
	}

	public void addGroup(Handler handler, String typeName) {
		getPersionInfo();
		// Group operations lowercase the account, unlike friend operations. Codes are "1" add
		// (with an empty type id), "2" rename and "3" delete.
		contactFrameworkManager.handleFriendType(handler, personInfo
				.getAccount().toLowerCase()
				+ "@" + settinfo.getEcid(), "", typeName, "1");
	}

	public void delGroup(Handler handler, String typeId, String typeName) {
		getPersionInfo();
		contactFrameworkManager.handleFriendType(handler, personInfo
				.getAccount().toLowerCase()
				+ "@" + settinfo.getEcid(), typeId, typeName, "3");
	}

	public void changeGroupName(Handler handler, String typeId, String typeName) {
		getPersionInfo();
		contactFrameworkManager.handleFriendType(handler, personInfo
				.getAccount().toLowerCase()
				+ "@" + settinfo.getEcid(), typeId, typeName, "2");
	}


}
