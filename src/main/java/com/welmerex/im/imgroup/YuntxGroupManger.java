/*
 * Wraps the Yuntongxun ECGroupManager group calls (create, list, detail, member query, invite,
 * remove, dissolve, quit, modify, do-not-disturb) and mirrors each server result into local
 * storage through YuntxGroupChange, YuntxMsgManger and YuntxGroupNoticeHelper. Results reach
 * callers as Handler messages: failures go straight to the caller's handler, while several success
 * paths first store that handler in a static field, then pass a numeric code plus mGroupHandler to
 * a storage helper, so that a message with that code arriving at mGroupHandler is forwarded to the
 * stored handler. Each group operation first calls getGroupManager and makes the SDK call only
 * when it returns non-null. The class is a lazily created singleton, and its static handler slots
 * keep only the latest caller per operation.
 */
package com.welmerex.im.imgroup;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxGroupPersionInfo;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.im.yuntx.YuntxCoreHelper;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.adapter.im.ImMessageListAdapter;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.util.L;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMember;
import com.yuntongxun.ecsdk.im.ECGroupOption;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 管理群组信息
 *
 */
public class YuntxGroupManger {
	/**
	 * Initialising TAG calls getInstance, so the singleton is built during class initialisation,
	 * which also runs YuntxCoreHelper.getECGroupManager once through the instance field
	 * initialiser.
	 */
	protected final static String TAG = YuntxGroupManger.getInstance().getClass()
			.getSimpleName();
	/**
	 * Application context captured once when the class loads; all storage helpers in this class
	 * receive this context.
	 */
	private static Context mContext = Global.getInstance().getContext();
	/**
	 * Payload for code 4: holds the id and name of the group whose creation most recently finished
	 * inviting, and mGroupHandler forwards it with ADD_IMGROUP_OK.
	 */
	private static GetIMGroupResponse.IMGroupInfo mYuntxGroupInfo;
	/**
	 * Refreshed by getGroupManager before every use, so this initial value matters only until the
	 * first call.
	 */
	private ECGroupManager mGroupManager = YuntxCoreHelper.getECGroupManager();
	/**
	 * One-shot callback for outoCreateGroupYun; every create outcome calls doResult and then
	 * clears it, so a listener fires at most once.
	 */
	private CreatGroupListener mCreatGroupListener; 
	
	/**
	 * The no-argument Handler constructor binds this handler to the looper of the thread that
	 * first initialises the class. It turns internal completion codes into YuntxConstant results
	 * for the caller handler stored in the matching static field.
	 */
	private static Handler mGroupHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Codes are paired with their handler slot: 5 member removed, 4 group created, 7 group
			// dissolved, 8 group modified, 15 and 16 group list or member count, 6 group quit, 12
			// do-not-disturb saved; a slot left null makes sendHandlerMessage drop the result.
			switch (msg.what) {
			case 5:
				sendHandlerMessage(mDeleteGroupUserHandler,
						YuntxConstant.DELETE_IMGROUPMEMBER_OK, "");
				break;
			// 创建群组成功
			case 4:
				sendHandlerMessage(mCreateGroupHandler,
						YuntxConstant.ADD_IMGROUP_OK,
						mYuntxGroupInfo);
				break;
			// 存储解散的群组成功
			case 7:
				sendHandlerMessage(mDeleteGroupHandler, YuntxConstant.DELETE_IMGROUP_OK, "");
				break;
			// 修改群组信息
			case 8:
				sendHandlerMessage(mChangeGroupHandler, YuntxConstant.CHANGE_IMGROUP_OK, "");
				break;
			case 15:
				sendHandlerMessage(mGroupNumberHandler, YuntxConstant.GET_YUNTXALLGROUP_OK, "");
				break;
			// 群成员数更新完成
			case 16:
				sendHandlerMessage(mGroupNumberHandler, YuntxConstant.GET_IMGROUP_OK, "");
				break;
			case 6:
				sendHandlerMessage(mExiteGroupUserHandler,
						YuntxConstant.LOGOUT_IMGROUPMEMBER_OK, "");
				break;
			case 12:
				sendHandlerMessage(mDisturbGroupHandler, YuntxConstant.NOTDISTURB_OK, "");
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Re-reads the manager from YuntxCoreHelper on every call so a manager set up after class load
	 * is picked up; a null return means IM is not ready and callers skip the SDK call.
	 */
	private static ECGroupManager getGroupManager() {
		getInstance().mGroupManager = YuntxCoreHelper.getECGroupManager();
		return getInstance().mGroupManager;
	}

	/**
	 * Each slot is written in a success callback just before the storage call that reports back
	 * through mGroupHandler, so a later call of the same operation overwrites an earlier caller's
	 * handler.
	 */
	private static Handler mExiteGroupUserHandler;
	private static Handler mDeleteGroupUserHandler;
	private static Handler mDeleteGroupHandler;
	private static Handler mCreateGroupHandler;
	private static Handler mChangeGroupHandler;
	private static Handler mGroupNumberHandler;
	private static Handler mMessagechatHandler;
	private static Handler mMessagechatHandlerUi;
	private static Handler mDisturbGroupHandler;

	private static YuntxGroupManger ygInstance;

	

	/**
	 * Lazy singleton with no synchronisation; the first caller creates the instance.
	 */
	public static YuntxGroupManger getInstance() {
		if (ygInstance == null) {
			ygInstance = new YuntxGroupManger();
		}
		return ygInstance;
	}

	private YuntxGroupManger() {
		
	}

	/**
	 * 创建群组
	 */
	public void doCreateGroupYun(String name, String declare,
			int scopeSpinner_int, int permissionSpinner_int, boolean isDiscuss,
			int maxno, String[] member, final Handler mHandler,
			final String[] names) {
		L.debugIMMessage(name + "_" + declare + "_" + maxno + "_"
				+ member);
		if (member != null) {
			L.debugIMMessage(member.length + "doCreategroupNumber");
		}

		ECGroup group = new ECGroup();
		group.setName(name);
		group.setDeclare(declare);

		// GlobalConfig.im_grouptype picks the scope; an unparsable value becomes 0, so NONE. Types
		// 3 and 5 both give NORMAL_SENIOR, and values outside 0 to 5 leave the scope unset.
		int myGroupType = Utils.parseToInt(GlobalConfig.im_grouptype, 0);

		if (0 == myGroupType) {
			group.setScope(ECGroup.Scope.NONE);
		} else if (1 == myGroupType) {
			group.setScope(ECGroup.Scope.TEMP);
		} else if (2 == myGroupType) {
			group.setScope(ECGroup.Scope.NORMAL);
		} else if (3 == myGroupType) {
			group.setScope(ECGroup.Scope.NORMAL_SENIOR);
		} else if (4 == myGroupType) {
			group.setScope(ECGroup.Scope.VIP);
		} else if (5 == myGroupType) {
			group.setScope(ECGroup.Scope.NORMAL_SENIOR);
		}

		// 是否开启通知
		group.setIsNotice(true);
		// 审核类型
		if (1 == permissionSpinner_int) {
			// Permission 1 is AUTO_JOIN, 2 NEED_AUTH, 3 PRIVATE; any other value leaves the
			// permission unset.
			group.setPermission(ECGroup.Permission.AUTO_JOIN);
		} else if (2 == permissionSpinner_int) {
			group.setPermission(ECGroup.Permission.NEED_AUTH);
		} else if (3 == permissionSpinner_int) {
			group.setPermission(ECGroup.Permission.PRIVATE);
		}
		group.setIsDismiss(true);
		group.setIsDiscuss(isDiscuss);
		// 管理员的
		group.setOwner(GlobalConfig.im_account);

		// Without a manager the caller gets ADD_IMGROUP_ERROR and any pending listener reports
		// failure with an empty group id.
		if (getGroupManager() == null) {
			sendHandlerMessage(mHandler,
					YuntxConstant.ADD_IMGROUP_ERROR, "im未初始化");
			if (mCreatGroupListener != null){
				mCreatGroupListener.doResult(false, "");
				mCreatGroupListener = null;
			}
		} else {
			// Creation runs in two stages: create the group, then force-pull the members in;
			// success is reported only after the invite stage succeeds.
			getInstance().mGroupManager.createGroup(group,
					new ECGroupManager.OnCreateGroupListener() {
						@Override
						public void onCreateGroupComplete(ECError error,
								final ECGroup createdGroup) {
							L.debugIMMessage(TAG
									+ ":onCreateGroupComplete创建群组结束--"
									+ error.errorCode + error.errorMsg
									+ createdGroup);
							// The group is saved, the owner is stored as its first member, and the
							// member count goes up by 1 before any invitee is added, so a group
							// with three invitees ends with a count of 4.
							if (YuntxGroupManger.getInstance().isSuccess(error)) {
								// 保存群组
								createdGroup.setIsNotice(true);
								// 解决群组名
								YuntxImUtil.groupNameHashmap.put(
										createdGroup.getGroupId(), name);
								// Caches the name passed in under the new group id so the name
								// shown matches what the user typed.
								YuntxGroupChange.saveOrChangeGroupdb(YuntxGroupManger.mContext,createdGroup, 0,null);
								ECGroupMember mECGroupMember = new ECGroupMember();
								// 保存群成员
								mECGroupMember.setVoipAccount(createdGroup.getOwner());
								YuntxGroupChange.saveOrChangeGroupPersiondb(YuntxGroupManger.mContext, mECGroupMember,createdGroup.getGroupId(), 0,null);
								YuntxGroupNoticeHelper
										.groupNumberChangeDetail(
												1,createdGroup.getGroupId(),createdGroup.getOwner(), "", 0,null);
								YuntxMsgManger.getInstance(mContext)
										.changeGroupNumber(createdGroup.getGroupId(),1, true, 0, null);
								if (member != null) {
									L.debugIMMessage(member.length
											+ "doCreategroupNumber");
								}
								// 邀请组成员
								inviteMembersYun(createdGroup.getGroupId(),"", 1, member,
										new ECGroupManager.OnInviteJoinGroupListener() {
											@Override
											public void onInviteJoinGroupComplete(
													ECError inviteError, String groupId,
													String[] invitedMembers) {

												// inviteMembersYun makes no SDK call when the
												// manager is null, and then neither branch below
												// runs, so neither the handler nor the listener
												// hears about the create.
												if (YuntxGroupManger.getInstance()
														.isSuccess(inviteError)) {
													// 保存群成员
													 if (invitedMembers != null && invitedMembers.length > 0) {
													        // The count is raised by the number of members the
													        // server reports as invited, not the length of the
													        // requested array.
													        YuntxMsgManger.getInstance(mContext).changeGroupNumber(groupId,invitedMembers.length, true, 0, null);
														     for (int zq = 0; zq < invitedMembers.length; zq++) {
																YuntxGroupChange.saveOrChangeGroupPersiondb(YuntxGroupManger.mContext,invitedMembers[zq], groupId,0, null);
															}
													 }

													// Handler and group info are stored before the
													// notice helper gets code 4 and mGroupHandler, so
													// case 4 can send ADD_IMGROUP_OK with this group to
													// this caller.
													mCreateGroupHandler = mHandler;
													GetIMGroupResponse.IMGroupInfo imGroupInfo = new GetIMGroupResponse.IMGroupInfo();
													imGroupInfo.im_groupid = createdGroup.getGroupId();
													imGroupInfo.name = createdGroup.getName();
													mYuntxGroupInfo = imGroupInfo;

													YuntxGroupNoticeHelper
															.groupNumberChangeDetail(
																	createdGroup.getGroupId(), createdGroup.getOwner(),
																	invitedMembers,
																	4,mGroupHandler);
													// The listener gets the new group id right away,
													// without waiting for the code 4 message.
													if (mCreatGroupListener != null){
														mCreatGroupListener.doResult(true, createdGroup.getGroupId());
														mCreatGroupListener = null;
													}
												} else {
													sendHandlerMessage(
															mHandler,
															YuntxConstant.ADD_IMGROUP_ERROR,
															inviteError.errorMsg);
													if (mCreatGroupListener != null){
														mCreatGroupListener.doResult(false, createdGroup.getGroupId());
														mCreatGroupListener = null;
													}

													L.debugIMMessage(TAG
															+ ":onInviteJoinGroupComplete"
															+ "邀请成员--"
															+ inviteError.errorCode
															+ inviteError.errorMsg
															+ createdGroup.toString());
												}
											}
										});
							} else {
								// Failure of the create itself: the listener gets an empty id and
								// the handler gets the SDK error message.
								if (mCreatGroupListener != null){
									mCreatGroupListener.doResult(false, "");
									mCreatGroupListener = null;
								}
								
								L.debugIMMessage(TAG + ":创建群组失败 , errorCode="
										+ error.errorCode + error.errorMsg);
								sendHandlerMessage(mHandler,
										YuntxConstant.ADD_IMGROUP_ERROR,
										error.errorMsg);
							}
						}
					});
		}

	}
	
	/**
	 * 创建群组
	 */
	public void outoCreateGroupYun(String name,  String groupNotice,
			String todoParam, String[] member, CreatGroupListener Listener) {
		// The listener must be set before doCreateGroupYun runs, because every path there reads
		// and clears this field.
		mCreatGroupListener = Listener;
		String noticeAndtodo = "";
		if (StringUtils.isNotEmpty(groupNotice)){
			noticeAndtodo = groupNotice;
		}
		// Fixed options: permission 1 (AUTO_JOIN), a discussion group, no caller handler. Since
		// sendHandlerMessage ignores a null handler, results arrive only through the listener, and
		// case 4 drops its message because mCreateGroupHandler becomes null.
		doCreateGroupYun(name, noticeAndtodo,1, 1, true, 1,member,null, null);
	}
	
	public void outGetAllGroupYun( final GetAllGroupIdListener listener){
		// ImCoreHelperManger.getAllGroup is called with null arguments before the manager check,
		// so it runs even when the listener then gets false.
		ImCoreHelperManger.getInstance().getAllGroup(null, null);
		if (getGroupManager() == null) {
			listener.result(false,null);
			return;
		}
		getInstance().mGroupManager.queryOwnGroups(ECGroupManager.Target.ALL,new ECGroupManager.OnQueryOwnGroupsListener() {
			@Override
			public void onQueryOwnGroupsComplete(ECError ecError,
					List<ECGroup> groups) {
				// Error code 200 means success; a null or empty group list still reports true with
				// an empty id list, and any other code reports false with null.
				if (200 == ecError.errorCode) {
					List<String> groupIdList = new ArrayList<String>();
					if (groups != null && groups.size() > 0) {
						for (int i = 0; i < groups.size(); i++) {
							groupIdList.add(groups.get(i).getGroupId());
						}
					}
					listener.result(true,groupIdList);
				} else {
					listener.result(false,null);
				}
			}
		});
	}

	/**
	 * 获取全部群组
	 */
	public void getAllGroupYun(final Handler mHandler, final String refreshGroupId) {
		L.e(TAG, "===============getAllGroup  begin================");
		// A missing manager ends the caller's refresh with GET_YUNTXALLGROUP_ERROR.
		if (getGroupManager() == null) {
			//结束刷新
			sendHandlerMessage(mHandler, YuntxConstant.GET_YUNTXALLGROUP_ERROR, "");
		} else {
			// 获取群组
			L.d("getGroupstart", "" + System.currentTimeMillis());
			getInstance().mGroupManager.queryOwnGroups(ECGroupManager.Target.ALL,
					new ECGroupManager.OnQueryOwnGroupsListener() {
						@Override
						public void onQueryOwnGroupsComplete(ECError error,
								List<ECGroup> groups) {
							// A full sync: all local groups and members are cleared, notice
							// sessions for groups absent from the server list are removed, then
							// each server group is saved again.
							if (200 == error.errorCode) {
								YuntxGroupChange.delAllGroupAndPersiondb(YuntxGroupManger.mContext,0,null);
								//删除不在IM的群组
								YuntxGroupChange.deleteNoticegroup(YuntxGroupManger.mContext, groups,0,null);
								if (groups != null && groups.size() >= 1) {
									for (ECGroup group : groups) {
										// 保存群组
										YuntxGroupChange.saveOrChangeGroupdb(YuntxGroupManger.mContext,group, 0,null);
										// The map stores the inverse of isNotice, so "true" means
										// do-not-disturb is on, the same meaning
										// setGroupMessageOption writes.
										ImMessageListAdapter.noticeDisturbMap
												.put(group.getGroupId(), 
														 group.isNotice() ? "false":"true");
										// 获取群组的详细信息
										getGroupitDetailYun(group.getGroupId());
									}
								}
								if (mHandler != null) {
									//刷新成功
									sendHandlerMessage(mHandler, YuntxConstant.GET_YUNTXALLGROUP_OK, "");
								}

							} else {
								if (mHandler != null) {
									//结束刷新
									sendHandlerMessage(mHandler, YuntxConstant.GET_YUNTXALLGROUP_ERROR, "");
								}
								L.e(TAG, "query own groups fail , errorCode="
										+ error.errorCode);
							}
						}
					});
			// Logged right after queryOwnGroups returns, which need not be after its listener has
			// run.
			L.d("getGroupEnd", "" + System.currentTimeMillis());
		}
	}

	/**
	 * 获取群组的详情
	 */
	public void getGroupitDetailYun(final String groupId1) {
		
		// Uses the field directly; it is this singleton's field, which getGroupManager has just
		// refreshed.
		if (getGroupManager() != null){
			mGroupManager.getGroupDetail(groupId1, new ECGroupManager.OnGetGroupDetailListener() {
				@Override
				public void onGetGroupDetailComplete(ECError error,
						final ECGroup group) {
					if (YuntxGroupManger.getInstance().isSuccess(error) && group != null) {
						// 保存群组
						YuntxGroupChange.saveOrChangeGroupdb(YuntxGroupManger.mContext,group, 0, null);
						// Posts the bare group id string, so EventBus subscribers that take a
						// String learn which group's details were saved again.
						EventBus.getDefault().post(groupId1);
					}
				}
			});
		}
	}


	/**
	 * 获取群成员信息并同步到本地数据库
	 */
	public void getGroupDetailYun(final String groupId1, final Handler mHandler,
			final String refreshGroupId) {

		if (getGroupManager() != null){
			// 获取当前会话的成员信息
			getInstance().mGroupManager.queryGroupMembers(groupId1,
					new ECGroupManager.OnQueryGroupMembersListener() {
						@Override
						public void onQueryGroupMembersComplete(ECError error,
								List<ECGroupMember> groups) {
							// The handler slot is set on every result, so case 16 can later reach
							// this caller.
							mGroupNumberHandler = mHandler;
							if (error.errorCode == 200 && groups != null) {
								// 成员信息存储
								if (groups != null) {
									// A two-way diff against the local member list: local members
									// missing from the server list are deleted, and server members
									// missing locally are saved. Example: local a and b, server b
									// and c gives delete a, save c, count 2.
									List<YuntxGroupPersionInfo> mGroupUserList = YuntxMsgManger.getInstance(mContext).getGroupPersionList(groupId1);
									//删除不在IM的群组成员
									for (int i = 0; i < mGroupUserList.size(); i++) {
										boolean isGroupUser = false;
										for (int j = 0; j < groups.size(); j++) {
											if(groups.get(j).getVoipAccount().equals(mGroupUserList.get(i).getImaccount())){
												isGroupUser = true;
											}
										}
										if(!isGroupUser){
											YuntxMsgManger.getInstance(mContext).deleteGroupPersion(groupId1, mGroupUserList.get(i).getImaccount(), 0, null);
										}
									}

									// Members already stored locally are not written again, so
									// their stored details are not refreshed here.
									for (int i = 0; i < groups.size(); i++) {
										boolean isHasUser = false;
										for (int j = 0; j < mGroupUserList.size(); j++) {
											if (groups.get(i).getVoipAccount().equals(mGroupUserList.get(j).getImaccount())) {
												isHasUser = true;
											}
										}
										if (!isHasUser) {
											YuntxGroupChange.saveOrChangeGroupPersiondb(YuntxGroupManger.mContext,groups.get(i), groupId1, 0,null);
										}
									}
									// 重设群成员数
									YuntxMsgManger.getInstance(mContext)
										.changeGroupNumber(groupId1,groups.size(),16,mGroupHandler);
								}
								L.d(TAG, "getGroupDetail--" + groups.size()
										+ groups.toString());
							} else {
								// Failures are reported only when refreshGroupId ends with this
								// group id, so a bulk refresh can end on the group it tracks; the
								// handler itself goes out as the message object.
								if (StringUtils.isNotEmpty(refreshGroupId)) {
									if (refreshGroupId.endsWith(groupId1)) {
										sendHandlerMessage(mHandler, YuntxConstant.GET_YUNTXALLGROUP_ERROR,
												mGroupNumberHandler);
									}
								}
								L.e(TAG, "getGroupDetail fail , errorCode="
										+ error.errorCode);
								L.d("getGroupdetailend2----", ""
										+ System.currentTimeMillis());
							}
						}
					});
		}
	}

	/**
	 * 【群组】以强拉模式邀请成员加入群组
	 */
	public static void inviteMembersYun(String groupId,String reason, int confirm,
			String[] members, ECGroupManager.OnInviteJoinGroupListener l) {
		// Invitation is always FORCE_PULL; the confirm argument does not change the call.
		if (getGroupManager() != null){
			getInstance().mGroupManager.inviteJoinGroup(groupId, reason, members,
					ECGroupManager.InvitationMode.FORCE_PULL, l);
		}
	}

	/**
	 * 【群组】以强拉模式邀请成员加入群组，并保存新成员
	 */
	public static void inviteMembersgroupYun(final String groupId,final String reason, 
			final int confirm, final String[] members,final Handler mGroupHandler,
			final Handler mMessageHandler) {
		// 邀请组成员
		if (getGroupManager() != null){
			// Both handlers live in static slots read in the callback, so with overlapping invites
			// the most recent call's handlers get both results.
			mMessagechatHandler = mGroupHandler;
			mMessagechatHandlerUi = mMessageHandler;
			getInstance().mGroupManager.inviteJoinGroup(groupId, reason, members, ECGroupManager.InvitationMode.FORCE_PULL,
					new ECGroupManager.OnInviteJoinGroupListener() {
						@Override
						public void onInviteJoinGroupComplete(ECError error,
								String groupId, String[] members) {
							if (error.errorCode == 200) {
								L.d("YunTxGroup_IMGroupInfoActivity", error.toString());
								// 保存群成员
								if (members != null && members.length > 0) {
									// 更新群成员数量
									 YuntxMsgManger.getInstance(mContext).changeGroupNumber(groupId,members.length, true, 0,null);
									 // One YuntxGroupPersionInfo object is reused and only its
									 // imaccount changes between saves.
									 YuntxGroupPersionInfo mYuntxGroupPersionInfo = new YuntxGroupPersionInfo();
									 //群成员信息
									 mYuntxGroupPersionInfo.setGroupid(groupId);
									 for (int zq = 0; zq < members.length; zq++) {
										mYuntxGroupPersionInfo.setImaccount(members[zq]);
										YuntxMsgManger.getInstance(mContext).saveGroupPersion(mYuntxGroupPersionInfo,0, null);
									  }
									// Notice type 9 goes straight to the caller's group handler,
									// not through mGroupHandler.
									YuntxGroupNoticeHelper.groupNumberChangeDetail(
											groupId, "", members,
											9,
											mMessagechatHandler);
								}
							} else {
								// This path needs a non-null message handler, because sendMessage
								// is called on it without the null check sendHandlerMessage does.
								Message mMessage = new Message();
								mMessage.what = YuntxConstant.INVITE_IMGROUPMEMBER_ERROR;
								mMessagechatHandlerUi.sendMessage(mMessage);
								L.e("Yuntx_IMGroupInfoActivity",
										"invite join group fail , errorCode="
												+ error.errorCode);
							}

						}
					});
		}

	}

	/**
	 * 【群组】踢人
	 */
	public static void removerMemberYun(String group, String member,
			final Handler mHandler) {

		if (getGroupManager() != null){
			getInstance().mGroupManager.deleteGroupMember(group, member,
					new ECGroupManager.OnDeleteGroupMembersListener() {
						@Override
						public void onDeleteGroupMembersComplete(ECError error,
								String groupId, String members) {
							// On success the count drops by 1, which matches the single member
							// string passed in.
							if (YuntxGroupManger.getInstance().isSuccess(error)) {
								L.d(TAG, "onDeleteGroupMembersComplete"
										+ error.toString());
								// 更新群成员数量
								YuntxMsgManger.getInstance(mContext).changeGroupNumber(groupId,1, false, 0, null);
								//删除群用户
								mDeleteGroupUserHandler = mHandler;
								// The member is deleted from both member stores, each given code 5
								// and mGroupHandler, and code 5 forwards DELETE_IMGROUPMEMBER_OK
								// to mDeleteGroupUserHandler.
								YuntxGroupChange.delGroupPersiondb(YuntxGroupManger.mContext, groupId, members,5, mGroupHandler);
								YuntxGroupChange.delGroupPersiondbPuzzle(YuntxGroupManger.mContext, groupId, members,5, mGroupHandler);
							} else {
								// 踢人失败
								sendHandlerMessage(mHandler,
										YuntxConstant.DELETE_IMGROUPMEMBER_ERROR, "");
							}
						}
					});
		}

	}

	/**
	 * 【群组】解散群
	 */
	public static void disGroupYun(String groupIdpra, final Handler mHandler) {
		if (getGroupManager() != null){
			getInstance().mGroupManager.deleteGroup(groupIdpra,
					new ECGroupManager.OnDeleteGroupListener() {
						@Override
						public void onDeleteGroupComplete(ECError error,
								String groupId) {
							L.d(TAG, "onDeleteGroupComplete解散群组"
									+ error.errorCode);
							// A system notice of type 6 is saved to the message list first, then
							// the local group is removed with code 7, which forwards
							// DELETE_IMGROUP_OK.
							if (YuntxGroupManger.getInstance().isSuccess(error)) {
								// 保存系统会话到消息列表
								YuntxGroupNoticeHelper
										.groupNumberChangeDetail(
												6, groupId, "", "", 0,null);
								// 群解散
								mDeleteGroupHandler = mHandler;
								YuntxGroupChange.exitImGroup(YuntxGroupManger.mContext,"", groupId,7, mGroupHandler);
							} else {
								sendHandlerMessage(mHandler,
										YuntxConstant.DELETE_IMGROUP_ERROR, "");
							}
						}
					});
		}

	}

	/**
	 * quitGroup 【群组】主动退出群组
	 */
	public static void quitGroupYun(String groupIdpra, final Handler mHandler) {
		if (getGroupManager() != null){
			getInstance().mGroupManager.quitGroup(groupIdpra,
					new ECGroupManager.OnQuitGroupListener() {
						@Override
						public void onQuitGroupComplete(ECError error, String groupId) {
							L.d(TAG, "onQuitGroupComplete退出群组"
									+ error.errorCode);
							// Quitting reuses exitImGroup like dissolving but passes code 6, which
							// case 6 turns into LOGOUT_IMGROUPMEMBER_OK for
							// mExiteGroupUserHandler.
							if (YuntxGroupManger.getInstance().isSuccess(error)) {
								// 退出群组
								mExiteGroupUserHandler = mHandler;
								YuntxGroupChange.exitImGroup(YuntxGroupManger.mContext,"", groupId,6, mGroupHandler);
							} else {
								sendHandlerMessage(mHandler,
										YuntxConstant.LOGOUT_IMGROUPMEMBER_ERROR, "");
							}
						}
					});
		}
	}

	/**
	 * modifyGroup 【群组】修改群组资料接口
	 */
	public static void modifyGroup(ECGroup put, final String hint, 
			final Handler mHandler) {
		// A null group object is reported at once as CHANGE_IMGROUP_ERROR, the same as a missing
		// manager.
		if (getGroupManager() != null && put != null) {
				getInstance().mGroupManager.modifyGroup(put,
						new ECGroupManager.OnModifyGroupListener() {
							@Override
							public void onModifyGroupComplete(ECError error,
									final ECGroup group) {
								L.debugIMMessage(TAG
										+ ":修改群信息onModifyGroupComplete"
										+ error.errorCode);
								if (YuntxGroupManger.getInstance().isSuccess(error)) {
									// 保存群组
									mChangeGroupHandler = mHandler;

									YuntxGroupChange.saveOrChangeGroupdb(YuntxGroupManger.mContext,group, 
											8, mGroupHandler);
								
									// Only a group name or notice change also updates the session
									// title and the group-name cache, using the name returned by
									// the server.
									if ("群名修改".equals(hint)
											|| "公告修改".equals(hint)) {
										// 更新群名，设会话列表为群名
										YuntxNoticeMsg mYuntxNoticeMsg = new YuntxNoticeMsg();
										mYuntxNoticeMsg = YuntxMsgManger
												.getInstance(mContext)
												.getSessionNoticeById(put.getGroupId());
										if (mYuntxNoticeMsg != null) {
											if (group != null) {
												group.getName();
												mYuntxNoticeMsg
														.setSessionname("" + group.getName());
											}
											YuntxMsgManger.getInstance(mContext)
													.updateNoticeMessage(mYuntxNoticeMsg,	true, 0,null);
										}
										YuntxImUtil.groupNameHashmap.put(
												group.getGroupId(), group.getName());
									}
								} else {
									// Failure is reported only for a name change; other hints fail
									// with no message to the caller.
									if ("群名修改".equals(hint)) {
										sendHandlerMessage(mHandler,
												YuntxConstant.CHANGE_IMGROUP_ERROR, "");
									}	
								}
							}
						});
		} else {
			sendHandlerMessage(mHandler,
					YuntxConstant.CHANGE_IMGROUP_ERROR, "");
		}
	}

	/**
	 * 群消息免打扰设置接口
	 */
	public static void setGroupMessageOption(final String groupIdpa, final int dab,
			final Handler mHandler) {
		if (getGroupManager() != null){
		    final ECGroupOption option = new ECGroupOption();
	        option.setGroupId(groupIdpa);
	        // A dab of 1 selects SILENCE; any other value, including 0 or 2, selects NORMAL.
	        option.setRule(dab == 1 ? ECGroupOption.Rule.SILENCE : ECGroupOption.Rule.NORMAL);
			getInstance().mGroupManager.setGroupMessageOption(option,
					new ECGroupManager.OnSetGroupMessageOptionListener() {
						@Override
						public void onSetGroupMessageOptionComplete(
								ECError error,
								final String groupId) {
							// The new rule is written both to the list map as "true" or "false"
							// and to the database as 1 or 0; code 12 then forwards NOTDISTURB_OK
							// to mDisturbGroupHandler.
							if (YuntxGroupManger.getInstance().isSuccess(error)) {
								L.d(TAG, "免打扰修改" + groupId);
								mDisturbGroupHandler = mHandler;
								//列表专用
								ImMessageListAdapter.noticeDisturbMap
									.put(groupId, option.getRule() == ECGroupOption.Rule.SILENCE?"true":"false");
								//数据库保存
								YuntxMsgManger.getInstance(mContext)
									.updateGroupDisturb(groupId, option.getRule() == ECGroupOption.Rule.SILENCE?1:0, 
											12, mGroupHandler);
							} else {
								sendHandlerMessage(mHandler,
										YuntxConstant.NOTDISTURB_ERROR, "");
							}
						}
					});
		}
	}

	/**
	 * SDK success is code 200 only.
	 */
	private static boolean isSuccess(ECError ecError) {
		return ecError.errorCode == 200;
	}

	/**
	 * A null handler drops the result without error, which lets callers pass null when they do not
	 * need messages.
	 */
	private static void sendHandlerMessage(Handler mHandler, int msgWhat,
			Object mobject) {
		if (mHandler != null) {
			android.os.Message msg = new android.os.Message();
			msg.what = msgWhat;
			msg.obj = mobject;
			mHandler.sendMessage(msg);
		}
	}
}
