/*
 * Sends group requests for the Fhim back end through IMStoreService and, on a 200 answer, mirrors
 * the result into the local IM database through YuntxGroupChange, YuntxMsgManger and
 * YuntxGroupNoticeHelper. Some operations answer the caller's Handler directly. Others keep the
 * caller's Handler in a static field and hand a small local code with mGroupHandler to a database
 * helper; mGroupHandler then turns that code into a YuntxConstant result for the kept Handler.
 * String group ids become the server's long ids through FhimUtils, and member accounts become int
 * IM numbers. All state is static and shared by every caller.
 */
package com.welmerex.im.fhim;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.imgroup.CreatGroupListener;
import com.welmerex.im.imgroup.GroupChangedDescribe;
import com.welmerex.im.imgroup.YuntxGroupChange;
import com.welmerex.im.imgroup.YuntxGroupNoticeHelper;
import com.welmerex.im.iminfo.GroupRefreshEvent;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.imsdk.network.IMCommCallbacks;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.adapter.im.ImMessageListAdapter;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.rtc.service.store.IMStoreCallback;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;

import org.apache.commons.lang.StringUtils;

/**
 * Group operations of the Fhim back end, the twin of YuntxGroupManger: each request goes to the
 * IM server through IMStoreService, the answer is written to the IM database and the caller's
 * Handler gets the same YuntxConstant codes as with Yuntx (10001..10020).
 */
public class FhGroupManger {

	private static FhGroupManger instance;
	/**
	 * Read once when the class loads, so Global must hold its context before anything here is
	 * first used.
	 */
	private static Context mContext = Global.getInstance().getContext();
	/**
	 * Set just before code 4 is passed on, then read when mGroupHandler relays it as the
	 * ADD_IMGROUP_OK payload.
	 */
	private static GetIMGroupResponse.IMGroupInfo mCreatedGroupInfo;

	/**
	 * Each field holds the caller of the latest request of its kind; a second request of the same
	 * kind that succeeds before the first one's code comes back replaces it, so a code relayed
	 * later goes to the newer handler.
	 */
	private static Handler mExiteGroupUserHandler;
	private static Handler mDeleteGroupUserHandler;
	private static Handler mDeleteGroupHandler;
	private static Handler mCreateGroupHandler;
	private static Handler mChangeGroupHandler;
	private static Handler mGroupNumberHandler;
	private static Handler mDisturbGroupHandler;

	/**
	 * Relays the database helpers' completion codes to the caller's handler, as in
	 * YuntxGroupManger.
	 */
	private static Handler mGroupHandler = new Handler() {
		// mGroupHandler is made with the no-argument Handler constructor, so it runs on the looper
		// of the thread that first loaded this class.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any code not listed here is dropped.
			switch (msg.what) {
			case 4:
				sendHandlerMessage(mCreateGroupHandler, YuntxConstant.ADD_IMGROUP_OK, mCreatedGroupInfo);
				break;
			case 5:
				sendHandlerMessage(mDeleteGroupUserHandler, YuntxConstant.DELETE_IMGROUPMEMBER_OK, "");
				break;
			case 6:
				sendHandlerMessage(mExiteGroupUserHandler, YuntxConstant.LOGOUT_IMGROUPMEMBER_OK, "");
				break;
			case 7:
				sendHandlerMessage(mDeleteGroupHandler, YuntxConstant.DELETE_IMGROUP_OK, "");
				break;
			case 8:
				sendHandlerMessage(mChangeGroupHandler, YuntxConstant.CHANGE_IMGROUP_OK, "");
				break;
			case 12:
				sendHandlerMessage(mDisturbGroupHandler, YuntxConstant.NOTDISTURB_OK, "");
				break;
			case 16:
				sendHandlerMessage(mGroupNumberHandler, YuntxConstant.GET_IMGROUP_OK, "");
				break;
			default:
				break;
			}
		}
	};

	public static synchronized FhGroupManger getInstance() {
		if (instance == null) {
			instance = new FhGroupManger();
		}
		return instance;
	}

	private FhGroupManger() {
	}

	/**
	 * Server-side numeric id of a local string group id; createGroup and getAllGroup convert the
	 * other way with getLocStringGroupId.
	 */
	private static long groupNo(String groupId) {
		return FhimUtils.getLongGroupId(groupId).longValue();
	}

	/**
	 * A null array gives an empty one; each account string becomes its int IM number through
	 * Utils.parseToInt, in input order.
	 */
	private static int[] imNumbers(String[] accounts) {
		int[] ids = new int[accounts == null ? 0 : accounts.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = Utils.parseToInt(accounts[i], FhImloginUtil.IMACOUNT);
		}
		return ids;
	}

	/**
	 * Creates a group of the given members (the creator is added by the server). Answers 10016
	 * with the new group's IMGroupInfo, or 10017.
	 */
	public void doCreateGroup(final String name, final String declare, String pic, final String[] members,
			final boolean isDismiss, final Handler mHandler) {
		createGroup(name, declare, members, isDismiss, mHandler, null);
	}

	/**
	 * Group creation for outside callers: the result goes to the listener.
	 */
	public void outCreateGroup(String name, String desc, String picid, String[] members, CreatGroupListener listener) {
		// A null or empty description is sent as an empty string, and the group is created with
		// isDismiss true and no Handler, so only the listener hears the result.
		createGroup(name, StringUtils.isNotEmpty(desc) ? desc : "", members, true, null, listener);
	}

	private void createGroup(final String name, final String declare, final String[] members, final boolean isDismiss,
			final Handler mHandler, final CreatGroupListener listener) {
		// isDismiss goes to the server as 1 or 0 and is stored locally as "1" or "0".
		IMStoreService.instance.reqCreateGroup(name, imNumbers(members), isDismiss ? 1 : 0, declare, "",
				new IMStoreCallback.GroupCreateCallback() {
					@Override
					public void onGroupCreateResult(int errorcode, long groupId) {
						String groupid = FhimUtils.getLocStringGroupId(groupId);
						if (errorcode != 200) {
							sendHandlerMessage(mHandler, YuntxConstant.ADD_IMGROUP_ERROR, "");
							if (listener != null) {
								listener.doResult(false, "");
							}
							return;
						}
						// The creator is counted on top of the members, e.g. three invited members
						// give a stored count of 4; a null member array gives 1.
						int count = (members == null ? 0 : members.length) + 1;
						YuntxGroupInfo info = YuntxGroupInfo.getGroupInfo(groupid, name, declare, "",
								GlobalConfig.im_account, count, 0, isDismiss ? "1" : "0");
						YuntxGroupChange.saveOrChangeGroupdb(mContext, info, 0, null);
						YuntxGroupChange.saveOrChangeGroupPersiondb(mContext, GlobalConfig.im_account, groupid, 0, null);
						for (int i = 0; members != null && i < members.length; i++) {
							YuntxGroupChange.saveOrChangeGroupPersiondb(mContext, members[i], groupid, 0, null);
						}
						GetIMGroupResponse.IMGroupInfo created = new GetIMGroupResponse.IMGroupInfo();
						created.im_groupid = groupid;
						created.name = name;
						// Both statics are set before groupNumberChangeDetail runs, because its
						// code 4 makes mGroupHandler read them.
						mCreatedGroupInfo = created;
						mCreateGroupHandler = mHandler;
						YuntxGroupNoticeHelper.groupNumberChangeDetail(groupid, GlobalConfig.im_account, members, 4,
								mGroupHandler);
						// The listener is told at once, while the Handler result waits for the
						// notice helper's code 4.
						if (listener != null) {
							listener.doResult(true, groupid);
						}
					}
				});
	}

	/**
	 * Dismisses the group: 10003 once it is removed locally, or 10004.
	 */
	public void delGroup(final String groupId, final Handler mHandler) {
		IMStoreService.instance.reqDeleteGroup(groupNo(groupId), new IMStoreCallback.DeleteGroupCallback() {
			@Override
			public void onResult(int errorcode, long gid) {
				if (errorcode == 200) {
					// The dismiss notice is recorded with code 0 and no handler; only
					// exitImGroup's code 7 is relayed, as DELETE_IMGROUP_OK.
					YuntxGroupNoticeHelper.groupNumberChangeDetail(6, groupId, "", "", 0, null);
					mDeleteGroupHandler = mHandler;
					YuntxGroupChange.exitImGroup(mContext, "", groupId, 7, mGroupHandler);
				} else {
					sendHandlerMessage(mHandler, YuntxConstant.DELETE_IMGROUP_ERROR, "");
				}
			}
		});
	}

	/**
	 * Leaves the group (removes the user from its members): 10005, or 10006.
	 */
	public void quitGroup(final String groupId, final Handler mHandler) {
		// Only the user's own IM number is sent, so the request removes the user from the group.
		int[] me = { Utils.parseToInt(IMUtil.getMineLoginName(), FhImloginUtil.IMACOUNT) };
		IMStoreService.instance.reqRemoveGroupMember(groupNo(groupId), me, new IMStoreCallback.GroupRemoveMemberCallback() {
			@Override
			public void onGroupRemoveMember(int errorcode, long gid) {
				if (errorcode == 200) {
					mExiteGroupUserHandler = mHandler;
					// Code 6 makes mGroupHandler send LOGOUT_IMGROUPMEMBER_OK to the stored
					// handler.
					YuntxGroupChange.exitImGroup(mContext, "", groupId, 6, mGroupHandler);
				} else {
					sendHandlerMessage(mHandler, YuntxConstant.LOGOUT_IMGROUPMEMBER_ERROR, "");
				}
			}
		});
	}

	/**
	 * Removes one member: 10001, or 10002.
	 */
	public void rmoveGroupMember(final String groupId, final String member, final Handler mHandler) {
		IMStoreService.instance.reqRemoveGroupMember(groupNo(groupId), imNumbers(new String[] { member }),
				new IMStoreCallback.GroupRemoveMemberCallback() {
					@Override
					public void onGroupRemoveMember(int errorcode, long gid) {
						if (errorcode == 200) {
							YuntxMsgManger.getInstance(mContext).changeGroupNumber(groupId, 1, false, 0, null);
							mDeleteGroupUserHandler = mHandler;
							// Both helpers get code 5 and mGroupHandler, and each code 5 that
							// comes back is relayed to mDeleteGroupUserHandler as
							// DELETE_IMGROUPMEMBER_OK.
							YuntxGroupChange.delGroupPersiondb(mContext, groupId, member, 5, mGroupHandler);
							YuntxGroupChange.delGroupPersiondbPuzzle(mContext, groupId, member, 5, mGroupHandler);
						} else {
							sendHandlerMessage(mHandler, YuntxConstant.DELETE_IMGROUPMEMBER_ERROR, "");
						}
					}
				});
	}

	/**
	 * Adds members: the caller's group handler gets code 9 once they are saved, the UI handler
	 * 10012 on failure.
	 */
	public void addGroupMembers(final String groupId, String reason, int confirm, final String[] members,
			final Handler groupHandler, final Handler uiHandler) {
		IMStoreService.instance.reqAddGroupMember(groupNo(groupId), imNumbers(members),
				new IMStoreCallback.GroupAddMemberCallback() {
					@Override
					public void onGroupAddMember(int errorcode, long gid) {
						// A 200 answer with no members to add changes nothing locally and sends
						// nothing to either handler.
						if (errorcode == 200 && members != null && members.length > 0) {
							YuntxMsgManger.getInstance(mContext).changeGroupNumber(groupId, members.length, true, 0, null);
							for (String member : members) {
								YuntxGroupChange.saveOrChangeGroupPersiondb(mContext, member, groupId, 0, null);
							}
							// Code 9 goes straight to the caller's groupHandler, not through
							// mGroupHandler.
							YuntxGroupNoticeHelper.groupNumberChangeDetail(groupId, "", members, 9, groupHandler);
						} else if (errorcode != 200) {
							sendHandlerMessage(uiHandler, YuntxConstant.INVITE_IMGROUPMEMBER_ERROR, "");
						}
					}
				});
	}

	/**
	 * Replaces the local groups by the server's list, fetching each group's details: 10013, or
	 * 10014.
	 */
	public void getAllGroup(final Handler mHandler, final String refreshGroupId) {
		IMStoreService.instance.getGroups(new IMCommCallbacks.GetGroupsCallback() {
			@Override
			public void onResult(int result, String msg, long[] ids, long[] tss) {
				if (result != 200) {
					sendHandlerMessage(mHandler, YuntxConstant.GET_YUNTXALLGROUP_ERROR, "");
					return;
				}
				String[] groupIds = new String[ids == null ? 0 : ids.length];
				for (int i = 0; i < groupIds.length; i++) {
					groupIds[i] = FhimUtils.getLocStringGroupId(ids[i]);
				}
				// Every local group and member is deleted, and deleteNoticegroupFhim is given the
				// server's id list, before the details are fetched, so each group is rebuilt from
				// its own detail answer.
				YuntxGroupChange.delAllGroupAndPersiondb(mContext, 0, null);
				YuntxGroupChange.deleteNoticegroupFhim(mContext, groupIds, 0, null);
				for (String groupId : groupIds) {
					getGroupDetail(groupId, mHandler, refreshGroupId, true);
				}
				// The OK is sent once all detail requests are made; each detail answer is handled
				// later in its own callback, which posts a GroupRefreshEvent.
				sendHandlerMessage(mHandler, YuntxConstant.GET_YUNTXALLGROUP_OK, "");
			}
		});
	}

	/**
	 * Fetches one group and stores it with its members; the handler gets 10018 when the member
	 * count is written. A failure answers 10014 when refreshGroupId names this group. With
	 * fromAllGroups the list refresh is left to getAllGroup's caller.
	 */
	public void getGroupDetail(final String groupId, final Handler mHandler, final String refreshGroupId,
			final boolean fromAllGroups) {
		IMStoreService.instance.getGroupDetail(groupNo(groupId), new IMCommCallbacks.GetGroupInfoCallback() {
			@Override
			public void onResult(int result, String msg, IMCommCallbacks.GroupInfo group) {
				if (result != 200 || group == null) {
					// The match is by suffix, e.g. a refreshGroupId of "g42" counts for groupId
					// "42"; with a null or empty refreshGroupId, failures are not reported.
					if (StringUtils.isNotEmpty(refreshGroupId) && refreshGroupId.endsWith(groupId)) {
						sendHandlerMessage(mHandler, YuntxConstant.GET_YUNTXALLGROUP_ERROR, "");
					}
					return;
				}
				// A null member list counts as no members, giving a stored count of 0.
				int[] members = group.members == null ? new int[0] : group.members;
				YuntxGroupInfo info = YuntxGroupInfo.getGroupInfo(groupId, group.name, group.notice, group.todo,
						"" + group.creator, members.length, YuntxGroupInfo.getMyIsDisturb(members, group.block_status),
						group.type);
				YuntxGroupChange.saveOrChangeGroupdb(mContext, info, 0, null);
				// Members are replaced, not merged: all stored members of the group are deleted
				// before the server's list is saved.
				YuntxGroupChange.delAllPersionbyGroupdb(mContext, groupId, 0, null);
				for (int member : members) {
					YuntxGroupChange.saveOrChangeGroupPersiondb(mContext, "" + member, groupId, 0, null);
				}
				// Code 16 comes back to mGroupHandler, which sends GET_IMGROUP_OK to this handler;
				// a null handler, as from groupChanged, replaces any earlier one and the message
				// is then dropped.
				mGroupNumberHandler = mHandler;
				YuntxMsgManger.getInstance(mContext).changeGroupNumber(groupId, members.length, 16, mGroupHandler);
				// During a full refresh each group posts its own GroupRefreshEvent; a single
				// refresh calls FhimUtils.omparecIncludeme with the server's group instead.
				if (fromAllGroups) {
					EventBus.getDefault().post(new GroupRefreshEvent());
				} else {
					FhimUtils.omparecIncludeme(group);
				}
			}
		});
	}

	/**
	 * The server reported a change of the group: fetch it again.
	 */
	public void groupChanged(String groupId) {
		// No handler and no refreshGroupId are given, so neither success nor failure reaches a
		// caller.
		getGroupDetail(groupId, null, null, false);
	}

	/**
	 * Renames the group: 10007 once stored, or 10008.
	 */
	public void changeGroupName(Context context, final String groupId, final String newName,
			GetIMGroupResponse.IMGroupInfo groupInfo, final Handler mHandler) {
		IMStoreService.instance.reqSetGroupProp(groupNo(groupId), newName, FhimUtils.createGroupProp(groupInfo, null),
				new IMStoreCallback.SetGroupNameCallback() {
					@Override
					public void onResult(int errorcode, long gid) {
						if (errorcode == 200) {
							GroupChangedDescribe.getHelper().refreshGroupName(groupId, newName);
							// The OK is sent straight after refreshGroupName, without a round trip
							// through mGroupHandler.
							sendHandlerMessage(mHandler, YuntxConstant.CHANGE_IMGROUP_OK, "");
						} else {
							sendHandlerMessage(mHandler, YuntxConstant.CHANGE_IMGROUP_ERROR, "");
						}
					}
				});
	}

	/**
	 * Changes the group notice: 10007 once stored, or 10008.
	 */
	public void changeGroupNotice(Context context, final String groupId, final String newNotice,
			GetIMGroupResponse.IMGroupInfo groupInfo, final Handler mHandler) {
		// The current name from groupInfo is sent so that only the notice changes; groupInfo must
		// not be null.
		IMStoreService.instance.reqSetGroupProp(groupNo(groupId), groupInfo.name,
				FhimUtils.createGroupProp(groupInfo, newNotice), new IMStoreCallback.SetGroupNameCallback() {
					@Override
					public void onResult(int errorcode, long gid) {
						YuntxGroupInfo stored = YuntxMsgManger.getInstance(mContext).getGroupByGroupId(groupId);
						if (errorcode == 200 && stored != null) {
							stored.setDeclared(newNotice);
							mChangeGroupHandler = mHandler;
							YuntxGroupChange.saveOrChangeGroupdb(mContext, stored, 8, mGroupHandler);
						} else if (errorcode == 200) {
							sendHandlerMessage(mHandler, YuntxConstant.CHANGE_IMGROUP_OK, "");
						} else {
							sendHandlerMessage(mHandler, YuntxConstant.CHANGE_IMGROUP_ERROR, "");
						}
					}
				});
	}

	/**
	 * Hands the group to another member: 10019, or 10020.
	 */
	public void changeGroupeOwner(Context context, final String groupId, final String toImaccount, String ownerName,
			GetIMGroupResponse.IMGroupInfo groupInfo, final Handler mHandler) {
		IMStoreService.instance.reqSetGroupOwner(groupNo(groupId), groupInfo.name, toImaccount,
				FhimUtils.createGroupProp(groupInfo, null), new IMStoreCallback.SetGroupNameCallback() {
					@Override
					public void onResult(int errorcode, long gid) {
						if (errorcode == 200) {
							// A missing local group is not an error: the owner is updated only
							// where a stored copy exists, and the OK is sent either way.
							YuntxGroupInfo stored = YuntxMsgManger.getInstance(mContext).getGroupByGroupId(groupId);
							if (stored != null) {
								stored.setOwner(toImaccount);
								YuntxGroupChange.saveOrChangeGroupdb(mContext, stored, 0, null);
							}
							sendHandlerMessage(mHandler, YuntxConstant.CHANGE_IMGROUPOWNER_OK, "");
						} else {
							sendHandlerMessage(mHandler, YuntxConstant.CHANGE_IMGROUPOWNER_ERROR, "");
						}
					}
				});
	}

	/**
	 * Sets the user's do-not-disturb flag of the group (1 muted): 10009, or 10010.
	 */
	public void changeGroupDisaturb(final String groupId, final int status, final Handler mHandler) {
		IMStoreService.instance.reqSetGroupBlockStatus(groupNo(groupId), status,
				new IMStoreCallback.SetGroupBlockStatusCallback() {
					@Override
					public void onResult(int errorcode, long gid) {
						if (errorcode == 200) {
							mDisturbGroupHandler = mHandler;
							// Only status 1 counts as muted, e.g. status 2 stores "false" in the
							// map and 0 in the database.
							ImMessageListAdapter.noticeDisturbMap.put(groupId, status == 1 ? "true" : "false");
							YuntxMsgManger.getInstance(mContext).updateGroupDisturb(groupId, status == 1 ? 1 : 0, 12,
									mGroupHandler);
						} else {
							sendHandlerMessage(mHandler, YuntxConstant.NOTDISTURB_ERROR, "");
						}
					}
				});
	}

	private static void sendHandlerMessage(Handler handler, int what, Object obj) {
		// A null handler drops the result; several paths pass one, such as groupChanged and
		// outCreateGroup.
		if (handler != null) {
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			handler.sendMessage(msg);
		}
	}
}
