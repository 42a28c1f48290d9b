/*
 * Handles a Notify push that says new system messages exist. With no session id it shows the
 * notification from the push at once. With a session id it asks the server for the message list
 * page by page, saves each page as unread through PushMsgManager, and uses hasNewMsg to track
 * across pages whether any message came. After the last page it notifies only if something came,
 * then always sends the broadcast to the main screen.
 */
package com.welmerex.push.service;

import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.event.GetMessageListEvent;
import com.welmerex.mobileark.net.obj.PushMessageInfo;
import com.welmerex.mobileark.net.rsp.GetMessageListRsp;
import com.welmerex.push.Notify;
import com.welmerex.push.PushBiz;
import com.welmerex.push.db.PushMsgManager;
import com.welmerex.util.L;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class SysMsgService extends BaseService {
	Notify notify;
	private boolean hasNewMsg;
	/**
	 * Handler code that sends one message list request; it is used for the first page and for each
	 * next page.
	 */
	private static final int INIT=0x1002;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int onStartCommand = super.onStartCommand(intent, flags, startId);
		msgPoll(intent);
		this.stopSelf();
		return onStartCommand;
	}

	private void msgPoll(Intent intent) {
		Serializable serializableExtra = intent.getSerializableExtra("data");
		if (serializableExtra != null
				&& serializableExtra instanceof Notify) {
			notify = (Notify) serializableExtra;
			if (notify != null) {
				// app是否登录过了,没有登陆走库方式通知，登陆了，走http，再走远通知
				if (StringUtils.isEmpty(GlobalSet.SESSIONID)) {
					PushBiz.showNotification(notify,this);
				} else {
					// Reset before the first page so that a flag left by an earlier run does not
					// show a notification.
					hasNewMsg = false;
					getmHandler().sendEmptyMessage(INIT);
				}
			}
		}
	}

	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		case INIT:
			GetMessageListEvent appReq = new GetMessageListEvent();
			GetMessageListRsp appRsp = new GetMessageListRsp();
			sendHttpMsg(appReq, appRsp);
			break;
		// message list response
		case 1031:
			if(msg.obj instanceof GetMessageListRsp){
				GetMessageListRsp msgListRsp = (GetMessageListRsp)msg.obj;
				if(msgListRsp.isOK()){
					ArrayList<PushMessageInfo> list = msgListRsp.getList();
					// A null list saves nothing; a non-empty page sets hasNewMsg, which stays true
					// for the later pages.
					PushMsgManager.getInstance(this).addMsgList(this, list);
					if(list != null && list.size()>0){
						hasNewMsg = true;
					}
					// 是否还有更多消息
					if (msgListRsp.isHasmore()) {
						// Requests the next page. What is shown is decided once the final page arrives.
						getmHandler().sendEmptyMessage(INIT);
					} else {
						// The notification appears only if any page held messages. The
						// broadcast goes out after every completed fetch.
						if(hasNewMsg){
							PushBiz.showNotification(notify,this);
						}
						PushMsgManager.getInstance(this).sendNotifyBroadcast(this);
					}
				}else{
					// On a failed page the chain stops, so no notification or broadcast is sent
					// for this run.
					L.e(getClass().getSimpleName(), "GetMessageList error:"+msgListRsp.getResultmessage());
				}
			}
			break;
		}
	}
}
