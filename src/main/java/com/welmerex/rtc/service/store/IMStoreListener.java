/*
 * Lists the events the IM store sends to listeners registered through IMStoreService.addListener;
 * IMStoreBasicListener gives all of them empty bodies. Several come in pairs: a no-argument signal
 * and a variant that carries the data.
 */
package com.welmerex.rtc.service.store;

import com.welmerex.imsdk.network.IMCommNormalMessage;

import java.util.List;

public interface IMStoreListener {

	public void IMStore_onConnecting();

	public void IMStore_onConnectResult(boolean isSuccess);

	public void IMStore_onConnectionClosed();

	public void IMStore_onLoginResult(int errorCode, String errormsg);

	public void IMStore_onKickoff();

	public void IMStore_onNewMsg();
	
	public void IMStore_onNewMsg(IMCommNormalMessage msg);

	public void IMStore_onMsgSendProgress(IMCommNormalMessage msg, int result);

	public void IMStore_onSelfStatusChange(int pc, int mobile);

	public void IMStore_onInputStatusChanged(int userId, int inputstatus);

	public void IMStore_onMsgOtherRead(int senderid, long[] msgids);

	public void IMStore_onMsgSent(IMCommNormalMessage msg, int errorcode, String errormsg);

	public void IMStore_onOnlineStatusChanged();

	public void IMStore_onMsgReadedChanged();
	
	public void IMStore_onMsgReadedChanged(int userid, long[] msgId);
	
	public void IMStore_onGroupChanged(long groupId);
	
	public void IMStore_onDialogChanged();
	
	public void IMStore_onGetOfflineMsgs();
	
	/**
	 * Overloads the no-argument IMStore_onGetOfflineMsgs with the fetched messages; an implementer
	 * must provide both.
	 */
	public void IMStore_onGetOfflineMsgs(List<IMCommNormalMessage> msgs);
	
}
