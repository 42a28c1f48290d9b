/*
 * Declares the operations an IM backend offers the rest of the app: logging in, out and back in,
 * SDK setup, sending text, HTML text, notice, image, input, voice, file and short-video messages,
 * read receipts and revoking, attachment download, and creating, reading and editing groups.
 * ImCoreHelperManger gets an implementation from a provider and forwards its calls here. Every
 * method returns void, so results come back through the Handler or listener arguments.
 */
package com.welmerex.im.imbase;

import android.content.Context;
import android.os.Handler;

import com.welmerex.im.fhim.SendMessageListener;
import com.welmerex.im.imgroup.CreatGroupListener;
import com.welmerex.im.imgroup.GetAllGroupIdListener;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mos.contact.response.GetIMGroupResponse;

public interface ImCoreHelper {

	public void imLogout();

	public void imReLogin();

	public void imLogin();


	public void initImSdk();

	public void sendMessage_Txt(String account, String receiveId,
			String content, String userdata);

	public void sendMessage_Txt_html(String account, String sessionId,
			String content, String imAttributeFlag, SendMessageListener listener);

	public void sendMessage_Notice(String account, String receiveId,
			String noticeTxt, String userdate);

	public void sendMessage_Image(String account, String receiveId,
			String filePath, boolean isOrigal);

	public void sendMessageInput(String account, String receiveId,
			String userText, String filePath);

	public void sendMessage_Voice(String account, String receiveId,
			int voiceTime, String filePath);

	public void sendMessage_File(String account, String receiveId,
			String filePath);

	public void sendMessage_ShortVideo(String account, String receiveId,
			String filePath, String fileId);

	public void setMsgOtherReaded(String receiveId, String messageId);

	/**
	 * msgIdList holds numeric ids, unlike the String messageId taken by setMsgOtherReaded and
	 * sendReviseMessage.
	 */
	public void setMsgSelfReaded(String receiveId, long[] msgIdList);

	public void sendReviseMessage(String receiveId, String messageid);

	public void downloadDocument(YuntxBaseMsg fileAttachment);

	/**
	 * The String parameter named context is a plain string; ImCoreHelperManger passes a group id
	 * to refresh here.
	 */
	public void getAllGroup(Handler handler, String context);

	public void createGroup(String groupName, String groupSummary,
			int joinVerify, int groupScale, boolean inheritance, int groupType,
			String[] selectedList, Handler handler, String[] names);

	public void outCreateGroup(String groupName, String groupDeclare,
			String members, String[] msg,
			CreatGroupListener Mcreatgrouplistener);

	public void outGetAllGroupId(GetAllGroupIdListener Mgetallgrouplistener);

	public void delGroup(String GroupId, Handler handler);

	/**
	 * Two Handlers are taken; ImCoreHelperManger passes its group handler first and its UI handler
	 * second.
	 */
	public void addGroupMember(String groupId, String msg, int joinVerify,
			String[] userIds, Handler handler, Handler addGroupListener);

	public void removeGroupMember(String myAccount, String groupID,
			Handler handler);

	public void getGroupInfo(String groupId, Handler handler,
			String refreshGroupId);

	public void quitGroup(String groupId, Handler handler);

	public void changeGroupName(Context context, String groupId, String newName,
			GetIMGroupResponse.IMGroupInfo groupInfo, Handler handler);

	public void changeGroupNotice(Context context, String groupId,
			String newNotice, GetIMGroupResponse.IMGroupInfo groupInfo,
			Handler handler);

	public void changeGroupOwner(Context context, String groupId,
			String toOwner, String ownerName,
			GetIMGroupResponse.IMGroupInfo groupInfo, Handler handler);

	public void changeGroupDisturb(String groupID, int newStatus,
			Handler handler);

}
