/*
 * Wraps IMStoreServiceImpl in a single shared instance. init creates it once, and every other
 * method forwards to the implementation, adding at most a fixed message type or a null check. The
 * static instance stays null until init runs, so init must come first. Results come back as return
 * values, as IMStoreListener events, or through IMStoreCallback and IMCommCallbacks interfaces
 * passed per call.
 */
package com.welmerex.rtc.service.store;

import android.content.Context;

import com.welmerex.imsdk.network.IMCommCallbacks;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.imsdk.network.IMCommService;
import com.welmerex.rtc.service.store.dataobj.DialogKey;
import com.welmerex.rtc.service.store.dataobj.GroupEntity;
import com.welmerex.rtc.service.store.dataobj.RecentDialog;
import com.welmerex.rtc.service.store.dataobj.content.DocumentContent;
import com.welmerex.rtc.service.store.dataobj.content.LocationContent;
import com.welmerex.rtc.service.store.impl.IMStoreServiceImpl;

import java.util.List;

/**
 * <b>IM的主服务.IM的主服务用于管理IM的生命周期,直接管理用户,会话等.</b>
 */
public class IMStoreService {
	/**
	 * Null until init; callers reach the service through this field afterwards.
	 */
	public static IMStoreService instance = null;

	public static void init(Context context) {
		// Later calls do nothing, so a second Context is ignored. The network layer is initialised
		// before the store is built, and onCreate runs only after the constructor has set mImpl.
		if (instance == null) {
			IMCommService.init(context);
			instance = new IMStoreService(context);
			instance.onCreate();
		}
	}

	private IMStoreServiceImpl mImpl;
	
	/**
	 * Private, so init is the only way to create the instance.
	 */
	private IMStoreService(Context context) {
		mImpl = new IMStoreServiceImpl(context);
	}

	private void onCreate() {
		mImpl.onCreate();
	}

	public int getMyImNo() {
		return mImpl.getMyImNo();
	}

	/**
	 * 设置IM的服务器地址
	 * 
	 * @param host
	 * @param commport
	 * @param secureport
	 * @param secure
	 */
	public void setIMServerAddress(String host, int commport, int secureport, boolean secure) {
		mImpl.setIMServerAddress(host, commport, secureport, secure);
	}
	public void setContactDelegate(ContactDelegate delegate) {
		mImpl.setContactDelegate(delegate);
	}
	/**
	 * 设置IM将要服务的用户
	 * 
	 * @param imno
	 * @param imsec
	 */
	public void login(int imno, String imsec) {
		// The number and secret are stored before login is started, since login works from them.
		mImpl.setMyImNo(imno, imsec);
		mImpl.login();
	}

	public void onAppBecomeForeground() {
		mImpl.onAppBecomeForeground();
	}

	public void onAppBecomeBackground() {
		mImpl.onAppBecomeBackground();
	}

	public void setMaxSecondsInBackground(int seconds) {
		mImpl.setMaxSecondsInBackground(seconds);
	}

	/**
	 * Notes: 封装一些路径获取方法
	 **/
	public String getTmpStorePath() {
		return mImpl.getTmpStorePath();
	}

	public String getImageCachePath() {
		return mImpl.getImageCachePath();
	}

	public String getTmpFilename() {
		return mImpl.getTmpFilename();
	}

	public String getMediaStoreUrl(String mediaid) {
		return mImpl.getMediaStoreUrl(mediaid);
	}

	public String getMediaStorePath(String mediaid) {
		return mImpl.getMediaStorePath(mediaid);
	}

	public boolean isOnline() {
		return mImpl.isOnline();
	}

	public void logout() {
		mImpl.logout();
	}

	public List<RecentDialog> getRecentDialogs() {
		return mImpl.getRecentDialogs();
	}

	/**
	 * Registered listeners receive the IMStoreListener events; pass the same object to
	 * removeListener to stop them.
	 */
	public void addListener(IMStoreListener listener) {
		mImpl.addListener(listener);
	}

	public void removeListener(IMStoreListener listener) {
		mImpl.removeListener(listener);
	}

	public List<IMCommNormalMessage> getHistoryMessagesOfDialog(String dialogKey, long oldestMsgId) {
		return mImpl.getHistoryMessagesOfDialog(dialogKey, oldestMsgId);
	}

	public List<IMCommNormalMessage> getNewestMessagesOfDialog(String dialogKey, long newestMsgId) {
		return mImpl.getNewestMessagesOfDialog(dialogKey, newestMsgId);
	}

	public IMCommNormalMessage getLastReceivedMsg() {
		return mImpl.getLastReceivedMsg();
	}

	public void removeUnUnsedDialog() {
		mImpl.removeUnUnsedDialog();
	}

	public void removeDialog(String dialogKey) {
		mImpl.removeDialog(dialogKey);
	}

	public String checkSendMsgCondition(Context context) {
		return mImpl.checkSendMsgCondition(context);
	}

	/**
	 * Notice, text, read-reply and revise messages all use one implementation call, differing only
	 * in the type string: "notice", "txt", "system_readreply" or "system_revise".
	 */
	public IMCommNormalMessage sendNoticeToUser(DialogKey destImUser, String noticeContent, String userData) {
		return mImpl.sendTextMessageToUser(destImUser, "notice", noticeContent, userData);
	}

	public IMCommNormalMessage sendTextMessageToUser(DialogKey destImUser, String textmsg, String userData) {
		return mImpl.sendTextMessageToUser(destImUser, "txt", textmsg, userData);
	}

	public IMCommNormalMessage send_readreplyMessageToUser(DialogKey destImUser, String textmsg, String userData) {
		return mImpl.sendTextMessageToUser(destImUser, "system_readreply", textmsg, userData);
	}

	public IMCommNormalMessage send_reviseMessageToUser(DialogKey destImUser, String textmsg, String userData) {
		return mImpl.sendTextMessageToUser(destImUser, "system_revise", textmsg, userData);
	}

	public IMCommNormalMessage sendImageFileToUser(DialogKey destImUser, String imagepath) { 
		return mImpl.sendImageFileToUser(destImUser, imagepath);
	}

	public IMCommNormalMessage sendLocationToUser(DialogKey destImUser, LocationContent lc, String imagepath) {
		return mImpl.sendLocationToUser(destImUser, lc, imagepath);
	}

	public IMCommNormalMessage sendVoiceFileToUser(DialogKey destImUser, int voicelength, String voicepath) {
		return mImpl.sendVoiceFileToUser(destImUser, voicelength, voicepath);
	}

	public IMCommNormalMessage sendDocumentToUser(DialogKey destImUser, String filePath, String pushuserid) {
		return mImpl.sendDocumentToUser(destImUser, filePath, pushuserid);
	}

	public DocumentTransferStatus getDocTransferStatus(String fileid) {
		return mImpl.getDocTransferStatus(fileid);
	}

	public void downloadMedia(IMCommNormalMessage msg, String param, String fileid, long filesize, String filename,
			IMStoreCallback.DownloadCallback callback) {
		mImpl.downloadMedia(msg, param, fileid, filesize, filename, callback);
	}

	public void downloadDocument(String fileid, DocumentContent dc, DocumentDownloadListener listener) {
		// Without a fileid in the content, the request is dropped and the listener is never
		// called; the separate fileid argument is passed on unchecked.
		if (dc.fileid != null)
			mImpl.downloadDocument(fileid, dc, listener);
	}

	public void cancelDownloadDocument(DocumentContent doc) {
		mImpl.cancelDownloadDocument(doc);
	}

	public void cancelUploadDocument(DocumentContent doc) {
		mImpl.cancelUploadDocument(doc);
	}

	/**
	 * Takes a single id and returns nothing, unlike setSeltMsgRead below, which takes several ids
	 * and reports through a callback.
	 */
	public void setMsgReaded(long msgId) {
		mImpl.setMsgReaded(msgId);
	}
	
	public void setDialogReaded(String dlgKey) {
		mImpl.setDialogReaded(dlgKey);
	}

	public List<GroupEntity> getGroups() {
		// Synchronous overload; the getGroups taking a GetGroupsCallback reports through that
		// callback instead.
		return mImpl.getGroups();
	}

	public void reqCreateGroup(String groupname, int[] members, int joinmode, String declare, String userdata,
			IMStoreCallback.GroupCreateCallback callback) {
		mImpl.reqCreateGroup(groupname, members, joinmode, declare, userdata, callback);
	}

	public GroupEntity getGroupInfo(long gid) {
		return mImpl.getGroupInfo(gid);
	}

	

	public void reqSetGroupOwner(long gid, String groupname, String declare, String userdata,
			IMStoreCallback.SetGroupNameCallback callback) {
		// The owner change reports through SetGroupNameCallback, the same type reqSetGroupProp
		// uses.
		mImpl.reqSetGroupOwner(gid, groupname, declare, userdata, callback);
	}

	public void reqSetGroupProp(long gid, String propName, String propValue,
			IMStoreCallback.SetGroupNameCallback callback) {
		mImpl.reqSetGroupProp(gid, propName, propValue, callback);
	}
	
	public void reqAddGroupMember(long gid, int[] memberids, IMStoreCallback.GroupAddMemberCallback callback) {
		mImpl.reqAddGroupMember(gid, memberids, callback);
	}
	
	public void reqRemoveGroupMember(long gid, int[] memberids, IMStoreCallback.GroupRemoveMemberCallback callback) {
		mImpl.reqRemoveGroupMember(gid, memberids, callback);
	}

	public void reqDeleteGroup(long gid, IMStoreCallback.DeleteGroupCallback callback) {
		mImpl.reqDeleteGroup(gid, callback);
	}
	
	public void reqSetGroupBlockStatus(long gid, int status, IMStoreCallback.SetGroupBlockStatusCallback callback) {
		mImpl.reqSetGroupBlockStatus(gid, status, callback);
	}
	
	public int getGroupBlockStatus(long gid) {
		return mImpl.getGroupBlockStatus(gid);
	}

	public void getOnlineStatus(int[] userids, IMStoreCallback.GetOnlineStatusCallback callback) {
		// Statuses come back through GetOnlineStatusCallback.onResult with an error code and
		// message, not as a return value.
		mImpl.getOnlineStatus(userids, callback);
	}

	public void getGroups(IMCommCallbacks.GetGroupsCallback callback) {
		mImpl.getGroups(callback);
	}

	public void getGroupDetail(long groupId, IMCommCallbacks.GetGroupInfoCallback callback) {
		mImpl.getGroupDetail(groupId, callback);
	}
	/**
	 * 发送正在输入状态给对端
	 * 
	 * @param receiver
	 *            接收方id
	 * @param isInputing
	 *            是否正在输入
	 * @param callback
	 */
	public void sendInputStatus(int receiver, boolean isInputing, IMCommCallbacks.InputStatusCallback callback) {
		// The typing state goes to a single receiver id, and the result comes back through
		// InputStatusCallback.
		mImpl.sendInputStatus(receiver, isInputing, callback);
	}

	public void setSeltMsgRead(long[] msgids, IMCommCallbacks.SetMsgReadedCallback callback) {
		mImpl.setSeltMsgRead(msgids, callback);
	}

}
