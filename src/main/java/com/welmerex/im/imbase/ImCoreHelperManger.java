/*
 * Routes every IM call in the app to one of two backends through a single shared instance.
 * initImsdk chooses the backend from GlobalConfig.im_isusable, and each forwarding method asks
 * getImCoreHelper again, which reads the static isFhim flag at call time. Until initImsdk runs,
 * isFhim is false and calls go to the Yuntx backend. Most methods only pass their arguments on;
 * sendMessage_Text_html adds the account and an attribute flag, and the read-receipt and revoke
 * methods check the session id first.
 */
package com.welmerex.im.imbase;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.welmerex.im.fhim.FhImCoreHelperFactory;
import com.welmerex.im.fhim.SendMessageListener;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.imgroup.CreatGroupListener;
import com.welmerex.im.imgroup.GetAllGroupIdListener;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.yuntxim.YuntxImCoreHelperFactory;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.gzcentaline.mobileark.R;

public class ImCoreHelperManger {

	/**
	 * Created lazily by getInstance; the private constructor keeps other code from making a second
	 * one.
	 */
	private static ImCoreHelperManger instance = null;

	private static ImCoreHelper mImCoreHelper = null;

	private ImCoreHelperManger() {
	}

	/**
	 * Synchronized, so when two threads both see null in getInstance, only one instance is
	 * created: the second thread re-checks here and finds it set.
	 */
	private static synchronized void syncInit() {
		if (instance == null) {
			instance = new ImCoreHelperManger();
		}
	}

	public static ImCoreHelperManger getInstance() {
		if (instance == null) {
			syncInit();
		}
		return instance;
	}

	/**
	 * True routes calls to FhImCoreHelperFactory, false to YuntxImCoreHelperFactory. It is set by
	 * initImsdk but is public, so any code that changes it redirects all later calls.
	 */
	public static boolean isFhim = false;

	/**
	 * Looks up the provider for the current backend and calls produce on every invocation, storing
	 * the result in mImCoreHelper; whether the same helper object comes back each time depends on
	 * the factory.
	 */
	public ImCoreHelper getImCoreHelper() {
		ImCoreHelperProvider imCoreHelperProvider;
		if (isFhim) {
			imCoreHelperProvider = FhImCoreHelperFactory.getInstance();
		} else {
			imCoreHelperProvider = YuntxImCoreHelperFactory.getInstance();
		}
		mImCoreHelper = imCoreHelperProvider.produce();
		return mImCoreHelper;
	}

	public static boolean ishttps = false;

	private static String IMTYPE = "im_type";

	public void initImsdk() {
		// Only the value "3" selects the Fhim backend; any other value, null included, selects
		// Yuntx.
		if ("3".equals(GlobalConfig.im_isusable)) {
			isFhim = true;
		} else {
			isFhim = false;
		}
		SharedPreferencesHelper sph = SharedPreferencesHelper.getInstance(Global
				.getInstance().getContext());
		// The backend type saved by the previous run, "2" when none was stored. Example: stored
		// "2" with config now "3" means the backend changed, so all local message data is deleted
		// before "3" is saved; stored "3" with config "3" keeps the data.
		String im_type = sph.getString(IMTYPE, "2");
		if (!im_type.equals(GlobalConfig.im_isusable)) {
			YuntxMsgManger.getInstance(Global.getInstance().getContext())
					.deleteAllData(0, null);
		}
		// Saved only after the comparison, so the next start compares against this run's type.
		sph.putString(IMTYPE, GlobalConfig.im_isusable);

		// Runs after isFhim is set, so the SDK that gets initialized belongs to the chosen
		// backend.
		getImCoreHelper().initImSdk();
	}

	public void imLogin() {
		getImCoreHelper().imLogin();
	}

	public void imLogout() {
		getImCoreHelper().imLogout();
	}

	public void imreLogin() {
		getImCoreHelper().imReLogin();
	}

	public void sendMessage_Txt(String im_account, String sessionId,
			String content, String userdate) {
		getImCoreHelper().sendMessage_Txt(im_account, sessionId, content,
				userdate);
	}

	public void sendMessage_Text_html(String sessionId, String content,
			SendMessageListener listener) {
		// Sends as the logged-in account from GlobalConfig with the fixed attribute flag
		// "sendbyhtml5"; the listener receives the outcome.
		getImCoreHelper().sendMessage_Txt_html(GlobalConfig.im_account,
				sessionId, content, "sendbyhtml5", listener);
	}

	public void sendMessage_Notice(String im_account, String sessionId,
			String content, String userdate) {
		getImCoreHelper().sendMessage_Notice(im_account, sessionId, content,
				userdate);
	}

	public void sendMessage_Image(String im_account, String sessionid,
			String filePath, boolean isOrigal) {
		getImCoreHelper().sendMessage_Image(im_account, sessionid, filePath,
				isOrigal);
	}

	public void sendMessage_Voice(String im_account, String sessionid,
			int time, String filePath) {
		getImCoreHelper().sendMessage_Voice(im_account, sessionid, time,
				filePath);
	}

	public void sendMessage_File(String im_account, String sessionid,
			String filePath) {
		getImCoreHelper().sendMessage_File(im_account, sessionid, filePath);
	}

	public void sendMessage_ShortVideo(String im_account, String sessionid,
			String filePath, String ThumbFileidposition) {
		getImCoreHelper().sendMessage_ShortVideo(im_account, sessionid,
				filePath, ThumbFileidposition);
	}

	public void downloadDocument(YuntxBaseMsg notice) {
		getImCoreHelper().downloadDocument(notice);
	}

	public void doCreateGroup(String groupName, String groupDeclare,
			int groupTpye, int groupPermission, boolean isDismiss,
			int groupcontent, String[] member, Handler mHandler, String[] names) {
		getImCoreHelper().createGroup(groupName, groupDeclare, groupTpye,
				groupPermission, isDismiss, groupcontent, member, mHandler,
				names);
	}

	public void delGroup(String groupId, Handler mHandler) {
		getImCoreHelper().delGroup(groupId, mHandler);
	}

	public void addGroupMember(String groupId, String msg, int joinVerify,
			String[] userIds, Handler mGroupHandler, Handler uiHandler) {
		getImCoreHelper().addGroupMember(groupId, msg, joinVerify, userIds,
				mGroupHandler, uiHandler);
	}

	public void removeGroupMember(String groupid, String member,
			Handler mHandler) {
		getImCoreHelper().removeGroupMember(groupid, member, mHandler);
	}

	public void getAllGroup(Handler mHandler, String refreshGroupId) {
		getImCoreHelper().getAllGroup(mHandler, refreshGroupId);
	}

	public void getGroupDetail(String groupid, Handler mHandler,
			String refreshGroupId) {
		getImCoreHelper().getGroupInfo(groupid, mHandler, refreshGroupId);
	}

	public void quitTheGroup(String groupId, Handler mHandler) {
		getImCoreHelper().quitGroup(groupId, mHandler);
	}

	public void changeGroupName(Context mContext, String groupId,
			String newName, GetIMGroupResponse.IMGroupInfo groupInfo,
			Handler mHandler) {
		getImCoreHelper().changeGroupName(mContext, groupId, newName,
				groupInfo, mHandler);
	}

	public void changeGroupNotice(Context mContext, String groupId,
			String newNotice, GetIMGroupResponse.IMGroupInfo groupInfo,
			Handler mHandler) {
		getImCoreHelper().changeGroupNotice(mContext, groupId, newNotice,
				groupInfo, mHandler);
	}

	public void changeGroupOwner(Context mContext, String groupId,
			String toOwner, String ownerName,
			GetIMGroupResponse.IMGroupInfo groupInfo, Handler mHandler) {
		getImCoreHelper().changeGroupOwner(mContext, groupId, toOwner,
				ownerName, groupInfo, mHandler);
	}

	public void changeNoDisturb(String groupId, int status, Handler handler) {
		getImCoreHelper().changeGroupDisturb(groupId, status, handler);
	}

	public void outCreateGroup(String group_name, String group_notice,
			String todoParams, String[] members,
			CreatGroupListener Listener) {
		getImCoreHelper().outCreateGroup(group_name, group_notice, todoParams,
				members, Listener);
	}

	public void outGetAllGroupId(GetAllGroupIdListener Listener) {
		getImCoreHelper().outGetAllGroupId(Listener);
	}

	public void sendMessageInput(String im_account, String sessionId,
			String content, String userdate) {
		getImCoreHelper().sendMessageInput(im_account, sessionId, content,
				userdate);
	}

	public void sendMsgOtherReaded(String sessionid, String messageId) {
		// An empty or null session id sends no read receipt.
		if (!TextUtils.isEmpty(sessionid)) {
			getImCoreHelper().setMsgOtherReaded(sessionid, messageId);
		}

	}

	public void sendMsgselfReaded(String sessiond, long[] msgids) {
		getImCoreHelper().setMsgSelfReaded(sessiond, msgids);
	}

	/**
	 * Asks FhimUtils whether the message may be revoked. MESSAGE_CAN_REVOKE sends the revoke,
	 * MESSAGE_TIME_OUT and MESSAGE_INVALID each show a short toast, and any other result does
	 * nothing, as does an empty session id. isMsgCanRevoke may be called up to three times for one
	 * message, once for each branch tested.
	 */
	public void sendMsgevokeSelfMessage(String sessionId, String messageId) {
		if (!TextUtils.isEmpty(sessionId)) {
			if (FhimUtils.isMsgCanRevoke(messageId) == FhimUtils.MESSAGE_CAN_REVOKE) {
				getImCoreHelper().sendReviseMessage(sessionId, messageId);
			} else if (FhimUtils.isMsgCanRevoke(messageId) == FhimUtils.MESSAGE_TIME_OUT) {
				Toast.makeText(Global.getInstance().getContext(),
						R.string.im_revoke_time_out, Toast.LENGTH_SHORT).show();
			} else if (FhimUtils.isMsgCanRevoke(messageId) == FhimUtils.MESSAGE_INVALID) {
				Toast.makeText(Global.getInstance().getContext(),
						R.string.im_revoke_invalid, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
