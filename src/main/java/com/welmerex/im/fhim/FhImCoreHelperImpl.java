/*
 * Maps each ImCoreHelper call onto the Fh IM layer without adding logic of its own, so callers
 * holding the interface reach the Fh send, login and group code through one object. Most calls
 * pass their arguments straight through, while a few drop arguments or fix them to constants.
 * Group id lookup turns numeric ids from the store service into strings for a listener. No state
 * is kept here besides the singleton reference.
 */
package com.welmerex.im.fhim;

import android.content.Context;
import android.os.Handler;

import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imbase.BaseImCoreHelper;
import com.welmerex.im.imbase.ImCoreHelper;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imgroup.CreatGroupListener;
import com.welmerex.im.imgroup.GetAllGroupIdListener;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.imsdk.network.IMCommCallbacks;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.rtc.service.store.IMStoreService;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton implementation of ImCoreHelper. Each method forwards to the singletons
 * MyFhImCoreHelper, FhImloginUtil, FhimMessage_send, FhGroupManger or FhimUtils, except
 * outGetAllGroupId, which asks IMStoreService for the group ids.
 */
public class FhImCoreHelperImpl extends BaseImCoreHelper implements ImCoreHelper{
	
	/**
	 * Created lazily by getInstance; the private constructor keeps this the only instance.
	 */
	private static FhImCoreHelperImpl instance = null;
	private  FhImCoreHelperImpl(){
		
	}
		
	/**
	 * Checks for null a second time inside the lock, so two threads that both pass the unlocked
	 * check in getInstance still create only one object.
	 */
	private static synchronized void syncInit() {  
	    if (instance == null) {  
	    	instance = new FhImCoreHelperImpl();  
	    }  
	}  
	
	public static FhImCoreHelperImpl getInstance() {
	    if (instance == null) {  
	    	syncInit();  
	    }  
	    return instance;  
	}	

	/**
	 * Initialises the SDK first and only then asks ImCoreHelperManger to log in, so the login runs
	 * against an initialised SDK.
	 */
	@Override
	public void initImSdk() {
		MyFhImCoreHelper.getInstance().initImSdk();
		ImCoreHelperManger.getInstance().imLogin();
	}
	@Override
	public void imLogin() {
		MyFhImCoreHelper.getInstance().imLogin();
		
	}

	@Override
	public void imLogout() {
		FhImloginUtil.getInstance().imLogout();
		
	}

	/**
	 * Forwards to FhImloginUtil.imreLogin, which logs in again only while
	 * FhimMessageListener.imLoginStaus is true.
	 */
	@Override
	public void imReLogin() {
		FhImloginUtil.getInstance().imreLogin();
		
	}


	

	@Override
	public void sendMessage_Txt(String im_account, String sessionId,
			String content, String userdate) {
		FhimMessage_send.getInstance().sendTextMessage(im_account, sessionId, content, userdate);
		
	}

	@Override
	public void sendMessage_Notice(String im_account, String sessionId,
			String content, String userdate) {
		FhimMessage_send.getInstance().sendNoticeTextMessage(im_account, sessionId, content, userdate);
		
	}

	/**
	 * This is the only text variant that takes a listener for the send result; the other send
	 * methods accept no callback.
	 */
	@Override
	public void sendMessage_Txt_html(String im_account, String sessionId,
			String content, String userdate,
			SendMessageListener mMessageListener) {
		FhimMessage_send.getInstance().sendTextMessageHtml5(im_account, sessionId, content, userdate, mMessageListener);
		
	}

	@Override
	public void sendMessage_Image(String im_account, String sessionid,
			String filePath, boolean isOrigal) {
		FhimMessage_send.getInstance().sendImageMessage(im_account, sessionid, filePath, isOrigal);
		
	}

	@Override
	public void sendMessage_File(String im_account, String sessionid,
			String filePath) {
		FhimMessage_send.getInstance().sendFileMessage(im_account, sessionid, filePath);
		
	}

	@Override
	public void sendMessage_ShortVideo(String im_account, String sessionid,
			String filePath, String thumbnailPath) {
		FhimMessage_send.getInstance().sendShortVideoMessage(im_account, sessionid, filePath, thumbnailPath);
		
	}

	@Override
	public void sendMessage_Voice(String im_account, String sessionid,
			int time, String filePath) {
		FhimMessage_send.getInstance().sendVoiceMessage(im_account, sessionid, time, filePath);
		
	}

	@Override
	public void downloadDocument(YuntxBaseMsg notice) {
		FhimUtils.downloadDoc(notice);
		
	}

	/**
	 * Only the name, declaration, member ids, dismiss flag and handler reach doCreateGroup, with
	 * an empty string as the third argument. groupTpye, groupPermission, groupcontent and names
	 * are accepted but not passed on.
	 */
	@Override
	public void createGroup(String groupName, String groupDeclare,
			int groupTpye, int groupPermission, boolean isDismiss,
			int groupcontent, String[] member, Handler mHandler,String[] names) {
		FhGroupManger.getInstance().doCreateGroup(groupName, groupDeclare,
				"", member, isDismiss, mHandler);
		
	}

	@Override
	public void delGroup(String groupId, Handler mHandler) {
		FhGroupManger.getInstance().delGroup(groupId, mHandler);
		
	}

	@Override
	public void getAllGroup(Handler mHandler,String refreshGroupId) {
		FhGroupManger.getInstance().getAllGroup(mHandler,refreshGroupId);
		
	}

	/**
	 * Passes a fixed false as the last argument of getGroupDetail.
	 */
	@Override
	public void getGroupInfo(String groupid, Handler mHandler,String refreshGroupId) {
		FhGroupManger.getInstance().getGroupDetail(groupid, mHandler,refreshGroupId,false);
		
	}

	@Override
	public void addGroupMember(String groupId, String reason, int confirm,
			String[] members, Handler mGroupHandler, Handler uiHandler) {
		FhGroupManger.getInstance().addGroupMembers(groupId, reason, confirm, members, mGroupHandler, uiHandler);
		
	}

	/**
	 * Removes a single member per call, unlike addGroupMember, which takes an array of members and
	 * two handlers.
	 */
	@Override
	public void removeGroupMember(String groupid, String member,
			Handler mHandler) {
		FhGroupManger.getInstance().rmoveGroupMember(groupid, member, mHandler);
		
	}

	@Override
	public void quitGroup(String groupId, Handler mHandler) {
		FhGroupManger.getInstance().quitGroup(groupId, mHandler);
		
	}

	@Override
	public void outCreateGroup(String groupName, String groupDesc,
			String groupPicid, String[] strMemberIDs, CreatGroupListener Listener) {
		FhGroupManger.getInstance().outCreateGroup(groupName, groupDesc, groupPicid, strMemberIDs, Listener);
		
	}

	/**
	 * Reports asynchronously through the listener once IMStoreService answers, not by return
	 * value.
	 */
	@Override
	public void outGetAllGroupId(final GetAllGroupIdListener listener) {
		IMStoreService.instance.getGroups(new IMCommCallbacks.GetGroupsCallback() {
			@Override
			public void onResult(int result, String msg, long[] ids, long[] tss) {
				// A null ids array yields an empty list rather than an error. Each numeric id is
				// converted in order by FhimUtils.getLocStringGroupId, so ids {5, 9} give a
				// two-item list. The timestamps in tss are not used.
				List<String> groupIds = new ArrayList<String>();
				for (int i = 0; ids != null && i < ids.length; i++) {
					groupIds.add(FhimUtils.getLocStringGroupId(ids[i]));
				}
				// Success means result code 200 exactly. Any other code, such as 500, reports
				// false together with whatever ids were converted.
				listener.result(result == 200, groupIds);
			}
		});
	}

	@Override
	public void changeGroupName(Context mContext, String groupId,
			String newName, GetIMGroupResponse.IMGroupInfo groupInfo, Handler mHandler) {
		FhGroupManger.getInstance().changeGroupName(mContext, groupId, newName, groupInfo, mHandler);
		
	}

	@Override
	public void changeGroupNotice(Context mContext, String groupId, String newNotice,
			GetIMGroupResponse.IMGroupInfo groupInfo, Handler mHandler) {
		FhGroupManger.getInstance().changeGroupNotice(mContext, groupId, newNotice, groupInfo, mHandler);
		
	}

	@Override
	public void changeGroupOwner(Context mContext, String groupId,String toImaccount,
			String ownerName, GetIMGroupResponse.IMGroupInfo groupInfo, Handler mHandler) {
		FhGroupManger.getInstance().changeGroupeOwner(mContext, groupId, toImaccount,ownerName, groupInfo, mHandler);
		
	}

	@Override
	public void changeGroupDisturb(String groupId, int status,
			Handler handler) {
		FhGroupManger.getInstance().changeGroupDisaturb(groupId, status, handler);
		
	}

	@Override
	public void sendMessageInput(String im_account, String sessionId,
			String content, String userdate) {
		FhimMessage_send.getInstance().sendMessage_input(im_account, sessionId, content, userdate);
		
	}

	@Override
	public void setMsgOtherReaded(String sessionid, String messageId) {
		FhimMessage_send.getInstance().sendMessage_MessageOtherRead(sessionid, messageId);
		
	}

	/**
	 * Marks the user's own messages read by passing a whole long array of message ids in one call,
	 * whereas setMsgOtherReaded takes a single string id.
	 */
	@Override
	public void setMsgSelfReaded(String sessiond, long[] msgSelf) {
		FhimMessage_send.getInstance().sendMessage_MessageSeltRead(sessiond, msgSelf);
	}

	@Override
	public void sendReviseMessage(String sessionId, String messageId) {
		FhimMessage_send.getInstance().sendMessage_ReviseSelfMessage(sessionId, messageId);
		
	}

}
