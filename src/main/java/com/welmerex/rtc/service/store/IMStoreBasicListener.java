/*
 * Gives an empty body to every IMStoreListener callback, so a listener can extend it and override
 * only the events it needs.
 */
package com.welmerex.rtc.service.store;

import com.welmerex.imsdk.network.IMCommNormalMessage;

import java.util.List;

public class IMStoreBasicListener implements IMStoreListener {

	@Override
	public void IMStore_onConnecting() {
		
	}

	@Override
	public void IMStore_onConnectResult(boolean isSuccess) {
		
		
	}

	@Override
	public void IMStore_onConnectionClosed() {
		
	}

	@Override
	public void IMStore_onLoginResult(int errorCode, String errormsg) {
		
	}

	@Override
	public void IMStore_onKickoff() {
		
	}

	@Override
	public void IMStore_onNewMsg() {
		
	}

	/**
	 * Carries one message; the no-argument IMStore_onNewMsg above is a separate event, and both
	 * are empty here.
	 */
	@Override
	public void IMStore_onNewMsg(final IMCommNormalMessage msg) {
		
	}
	

	@Override
	public void IMStore_onMsgSendProgress(IMCommNormalMessage msg, int result) {
		
	}
	
	@Override
	public void IMStore_onSelfStatusChange(int pc, int mobile) {
		
	}

	@Override
	public void IMStore_onInputStatusChanged(int userId, int inputstatus) {
	}
	
	@Override
	public void IMStore_onMsgOtherRead(int senderid, long[] msgids) {
		
	}

	@Override
	public void IMStore_onMsgSent(IMCommNormalMessage msg, int errorcode, String errormsg) {
		
	}

	@Override
	public void IMStore_onOnlineStatusChanged() {
		
	}

	public void IMStore_onMsgReadedChanged(){}
	
	public void IMStore_onMsgReadedChanged(int userid, long[] msgId){
		
	}
	
	public void IMStore_onGroupChanged(long groupId){}
	
	public void IMStore_onDialogChanged(){}

	@Override
	public void IMStore_onGetOfflineMsgs() {
		
	}

	@Override
	public void IMStore_onGetOfflineMsgs(List<IMCommNormalMessage> msgs) {
		
	}
 

}
