/*
 * Adapts the app's generic ImCoreHelper interface to the Yuntx cloud-messaging helpers, so callers
 * can stay independent of the SDK. One lazily built instance forwards login and session calls to
 * YuntxCoreHelper, message sending to YuntxChattingHelper, group management to YuntxGroupManger,
 * and group renaming to IMUtil. None of the methods returns a result. Outcomes reach the caller
 * through the Handler or listener it passes in, or not at all. initImSdk reads its Context from
 * the Global singleton.
 */
package com.welmerex.im.yuntxim;

import android.content.Context;
import android.os.Handler;

import com.welmerex.im.fhim.SendMessageListener;
import com.welmerex.im.imbase.BaseImCoreHelper;
import com.welmerex.im.imbase.ImCoreHelper;
import com.welmerex.im.imgroup.CreatGroupListener;
import com.welmerex.im.imgroup.GetAllGroupIdListener;
import com.welmerex.im.imgroup.YuntxGroupManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.yuntx.YuntxChattingHelper;
import com.welmerex.im.yuntx.YuntxCoreHelper;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.util.IMUtil;
import com.welmerex.util.YuntxImUtil;
import com.yuntongxun.ecsdk.ECMessage;

/** 
 * 云通信实现
 */

public class YuntxImCoreHelperImpl extends BaseImCoreHelper implements ImCoreHelper{
/**
 * Shared instance, created on the first getInstance() call; the private constructor keeps other
 * code from building a second one.
 */
private static YuntxImCoreHelperImpl instance = null;

	
	private YuntxImCoreHelperImpl() {
	}
	
	/**
	 * Synchronized so that two threads which both see a null instance in getInstance() cannot each
	 * create one; the second thread returns at the null check here.
	 */
	private static synchronized void  syncInit(){
		if(instance != null){
			return ;
		}
		instance  = new YuntxImCoreHelperImpl();
	}
	
	/**
	 * Checks outside the lock first, so once instance is set, later calls skip synchronization.
	 */
	public static YuntxImCoreHelperImpl getInstance(){
		if(instance == null){
			syncInit();
		}
		return instance;
	}
	
	@Override
	public void initImSdk() {
		// The instance returned here is discarded; init is a static call that receives the
		// application Context from Global.
		YuntxCoreHelper.getInstance();
		YuntxCoreHelper.init(Global.getInstance().getContext());
	}

	@Override
	public void imLogin() {
		// Login, logout and relogin each delegate to the same YuntxCoreHelper instance.
		YuntxCoreHelper.getInstance().imLoginYun();
	}

	@Override
	public void imLogout() {
		YuntxCoreHelper.getInstance().onLogout();
	}

	@Override
	public void imReLogin() {
		YuntxCoreHelper.getInstance().redoLoginYun();
	}

	
	/**
	 * 发送文本消息
	 * @param im_account
	 * @param sessionId
	 * @param content
	 * @param userdate
	 */
	@Override
	public void sendMessage_Txt(String im_account, String sessionId,
			String content,String userdate) {
		// As in the other send methods, getInstance() is called and its result dropped before the
		// static send call.
		YuntxChattingHelper.getInstance();
		// userdate is passed through unchanged as the message's user data.
		YuntxChattingHelper.sendECMessageYun(im_account, sessionId, content, userdate);
	}
	
	@Override
	public void sendMessage_Txt_html(String im_account, String sessionId,
			String content,String userdate, SendMessageListener listener) {

	}
	
	/**
	 * 网页消息提醒
	 * @param im_account
	 * @param sessionId
	 * @param content
	 * @param userdate
	 */
	@Override
	public void sendMessage_Notice(String im_account,String sessionId,String content,String userdate) {
		
		
	}
	
	/**
	 * 发送图片
	 * @param im_account
	 * @param sessionid
	 * @param filePath 存放图片的路径
	 * @param isOrigal 是否为原始图片
	 */
	@Override
	public void sendMessage_Image(String im_account, String sessionid,
			String filePath, boolean isOrigal) {
		YuntxChattingHelper.getInstance();
		// isOrigal is forwarded so the chatting helper decides whether the original image is sent.
		YuntxChattingHelper.sendImageMessageYun(im_account,sessionid, filePath,isOrigal);
	}
	

	/**
	 * 发送文件
	 * @param im_account
	 * @param sessionid
	 * @param filePath
	 */
	@Override
	public void sendMessage_File(String im_account, String sessionid,
			String filePath) {
		YuntxChattingHelper.getInstance();
		YuntxChattingHelper.sendFileMessageYun(im_account, sessionid, filePath);
	}
	
	/**
	 * 发送短视频
	 */
	@Override
	public void sendMessage_ShortVideo(String im_account,
			String sessionid, String filePath, String thumbnailPath) {
		YuntxChattingHelper.getInstance();
		// The video file and its thumbnail path are handed to the chatting helper in one call.
		YuntxChattingHelper.sendShortVideoMessageYun(im_account, sessionid, filePath,thumbnailPath);
		
	}
	
	//这个接口没有任何作用
	@Override
	public void sendMessage_Voice(String im_account, String sessionid,
			int time, String filePath) {
		
	}
	
	@Override
	public void sendMessageInput(String im_account,String sessionId,String content,String userdate){
		
	}
	
	@Override
	public void downloadDocument(YuntxBaseMsg notice) {
		// The app-level notice message is converted to the SDK's ECMessage first, because the
		// download helper takes an ECMessage.
		ECMessage ecMessage = YuntxImUtil.BaseMsgToEcmessage(notice);
		YuntxImUtil.YuntxDownloadFile(ecMessage);
	}
	

	@Override
	public void createGroup(String groupName, String groupNotice,
			int todoType, int perm, boolean confirm, int maxnum,
			String[] members, Handler mHandler,String[] names) {
		// All arguments, including the caller's Handler, are forwarded unchanged to the group
		// manager.
		YuntxGroupManger.getInstance().doCreateGroupYun(groupName, groupNotice, todoType, perm, confirm, maxnum, members,mHandler,names);
	}
	
	@Override
	public void delGroup(String groupId, Handler mHandler){
		YuntxGroupManger.getInstance();
		YuntxGroupManger.disGroupYun(groupId, mHandler);
	}
	
	@Override
	public void getAllGroup(Handler mHandler,String refresh){
		YuntxGroupManger.getInstance().getAllGroupYun(mHandler,refresh);
	}
	
	@Override
	public void getGroupInfo(String groupId, Handler mHandler,String refreshGroupId){
		YuntxGroupManger.getInstance().getGroupDetailYun(groupId, mHandler, refreshGroupId);
	}
	
	@Override
	public void addGroupMember(final String groupId, final String reason,final int confirm,final String[] members, 
			final Handler mGroupHandler,final Handler uiHandler){
		YuntxGroupManger.getInstance();
		// Two separate handlers, mGroupHandler and uiHandler, are both handed to the group
		// manager.
		YuntxGroupManger.inviteMembersgroupYun(groupId, reason, confirm, members, mGroupHandler, uiHandler);
	}
	
	@Override
	public void removeGroupMember(String groupId, String imAccount, Handler mHandler){
		YuntxGroupManger.getInstance();
		YuntxGroupManger.removerMemberYun(groupId, imAccount, mHandler);
	}
	
	@Override
	public void quitGroup(String groupId, Handler mHandler){
		YuntxGroupManger.getInstance(); 
		YuntxGroupManger.quitGroupYun(groupId, mHandler);
	}
	
	@Override
	public void outCreateGroup(String groupName, String groupNotice, String todoParam,
			 String[] members, CreatGroupListener creatGroupListener){
		// Unlike createGroup, the out* variants report through listener interfaces instead of a
		// Handler.
		YuntxGroupManger.getInstance().outoCreateGroupYun(groupName, groupNotice, todoParam, members, creatGroupListener);
	}
	
	@Override
	public void outGetAllGroupId(GetAllGroupIdListener getAllGroupIdListener){
		YuntxGroupManger.getInstance().outGetAllGroupYun(getAllGroupIdListener);
	}
	
	@Override
	public void changeGroupName(final Context mContext,final String groupId,final String newName, GetIMGroupResponse.IMGroupInfo mImgroupinfo, Handler mHandler){
		// Renaming goes through IMUtil rather than the group manager and needs the caller's
		// Context.
		IMUtil.reNameGroupNameYun(mContext, groupId, newName, mHandler);
	}
	
	@Override
	public void changeGroupNotice(final Context mContext,final String groupId,final String newNotice, GetIMGroupResponse.IMGroupInfo mImgroupinfo, Handler mHandler){
		IMUtil.reNameGroupNoticeYun(mContext, groupId, newNotice, mHandler);
	}
	
	/**
	 * 更改群主
	 */
	@Override
	public void changeGroupOwner(Context mContext, String groupId, String toImAccount, String ownerName,
			GetIMGroupResponse.IMGroupInfo mImgroupinfo, Handler mHandler) {
	}
	
	/**
	 * 设置群的提醒状态（免打扰）
	 */
	@Override
	public void changeGroupDisturb(String groupId, int isDisturb, Handler mHandler) {
		// Called statically with no getInstance() call first, unlike the other group operations
		// here.
		YuntxGroupManger.setGroupMessageOption(groupId, isDisturb, mHandler);
	}
	
	@Override
	public void setMsgSelfReaded(String sessionId, long[] msgSelf) {
		//云通信不存在此方法仅仅重写
	}

	@Override
	public void setMsgOtherReaded(String sessionId, String messageId) {
		//云通信不存在此方法仅仅重写
	}
	
	@Override
	public void sendReviseMessage(String sessionId, String messageId){
		//云通信不支持撤回消息
	}
}
