/*
 * Reads the stored group list and runs batched online-status queries. getUsersState adds the
 * requested accounts, without duplicates, to a static list. It then schedules message 1 on a
 * static Handler and uses message 2 as a 3-second marker that a request was made recently. Calls
 * close together are merged into one query that covers every account gathered so far. Message 1
 * then calls getFhimOnLine or getOnline, depending on ImCoreHelperManger.isFhim. Both answer the
 * caller's Handler with 1024 and a map from account to Boolean online flag, or with 1023 on
 * failure.
 */
package com.welmerex.im.imout;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.OnLineObject;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.rtc.service.store.IMStoreCallback;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.util.L;
import com.welmerex.util.Utils;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECUserState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Semaphore;

@SuppressWarnings("unused")
public class yuntxImGroup {
	private Handler mUsersState;

	public final static String ECUSERSTATEARRAY = "ecuserstatearray";

	/**
	 * Last arguments passed to getUsersState or taken from message 1. Worker reads them.
	 */
	private static String[] personsCopy=null;
	private static boolean savedbCopy=false;
	private static Handler usersStateCopy=null;

	static boolean isGetOnLine=true;
	/**
	 * Accounts gathered since the last dispatched query. It is cleared after each message 1.
	 */
	private static List<String> getOnline=new ArrayList<String>();
	static int i=0;
	static Timer timer = new Timer();
	static Semaphore semaphore = new Semaphore(1);
	
	
	public static List<YuntxGroupInfo> getAllGroups() {
		List<YuntxGroupInfo> YuntxGroupInfoList = YuntxMsgManger.getInstance(Global.getInstance()
				.getContext()).getGroupList();
		return YuntxGroupInfoList;
	}

	/**
	 * The prefix is stripped only when ImCoreHelperManger.isFhim is set. Entries are updated in
	 * place, so "g42" becomes "42", and ids without the prefix are written back unchanged.
	 */
	public static List<YuntxGroupInfo> getAllGroups_html5() {
		List<YuntxGroupInfo> YuntxGroupInfoList = YuntxMsgManger.getInstance(Global.getInstance()
				.getContext()).getGroupList();
		if (ImCoreHelperManger.isFhim) {
			if (YuntxGroupInfoList != null && YuntxGroupInfoList.size() > 0) {
				for (int i = 0; i < YuntxGroupInfoList.size(); i++) {
					String groupid=YuntxGroupInfoList.get(i).getGroupid();
					// strip the leading "g" of group ids
					if(groupid!=null&&groupid.startsWith("g")){
						groupid=groupid.substring(1);
					}
					YuntxGroupInfoList.get(i).setGroupid(groupid);
				}
			}
		}
					
		return YuntxGroupInfoList;
	}


	public static void getUsersState(String[] persons, Handler usersState, boolean savedb) {
		personsCopy = persons;
		savedbCopy = savedb;
		usersStateCopy = usersState;
				
		for(int i=0;i<persons.length;i++){
			if(!getOnline.contains(persons[i])){
				getOnline.add(persons[i]);
			}
		}
		
		// Snapshot of every gathered account, not just this call's persons. Null entries become ""
		// before the query.
		String[] online = new String[getOnline.size()];
		
		for(int i=0;i<getOnline.size();i++){
			online[i]=getOnline.get(i);
		}
		
		for(int i=0;i<online.length;i++){
			 if(online[i]==null){
				online[i]="";
			 }
		}
		
		Message msg = new Message();
		msg.what = 1;
		// The query uses this call's Handler and savedb flag, even for accounts added by earlier
		// calls.
		msg.obj = new OnLineObject(online, usersState, savedb);
		
		
		// Message 2 has no case in handleMessage and serves only as a marker. First call at t=0:
		// no marker, so the query runs at 200 ms and the marker expires at 3000. Second call at
		// t=100: the marker is present, so the pending query is replaced by one at 2600 ms with
		// both calls' accounts, and the marker moves to 3100.
		if(!handler.hasMessages(2)){
			handler.sendMessageAtTime(msg, SystemClock.uptimeMillis()+200);
			L.e("handler", "不延时===============================================");
		}else{
			handler.removeMessages(1);
			L.e("handler", "延时===============================================");
			handler.sendMessageAtTime(msg, SystemClock.uptimeMillis()+2500);
		}
		handler.removeMessages(2);
		handler.sendEmptyMessageDelayed(2, 3000);
		
	}
	
	
	
	static Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				L.e("getOnline", "go");
				OnLineObject onLineObject = (OnLineObject) msg.obj;
				personsCopy=onLineObject.persons;
				usersStateCopy = onLineObject.usersState;
				savedbCopy = onLineObject.savedb;
				
				if (ImCoreHelperManger.isFhim) {
					getFhimOnLine(personsCopy, usersStateCopy, savedbCopy);
				} else {
					getOnline(personsCopy, usersStateCopy, savedbCopy);
				}
				// Clearing only after dispatch means accounts added before message 1 runs are
				// included in this query and not repeated in the next one.
				getOnline.clear();
				
			}
		};
	};
	
	/**
	 * Takes the semaphore, waits 3 seconds, runs one status query, then releases it. With a
	 * one-permit semaphore, workers run one after another.
	 */
	static class Worker extends Thread {
		private Semaphore semaphore;

		private int num;

		private Message msg;

		public Worker(int num, Semaphore semaphore, Message msg) {
			this.num = num;
			this.semaphore = semaphore;
			this.msg = msg;

		}

		public void run() {
			try {
				semaphore.acquire();
				Thread.sleep(3000);
				OnLineObject onLineObject = (OnLineObject) msg.obj;
				if (ImCoreHelperManger.isFhim) {
					getFhimOnLine(personsCopy, usersStateCopy, savedbCopy);
				} else {
					getOnline(onLineObject.persons, onLineObject.usersState, onLineObject.savedb);
				}
				
				for(int i=0;i<personsCopy.length;i++){
					L.e("Work", personsCopy[i]);
				}
				
				semaphore.release();
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}
		
	
	public static void getOnline(String[] persons, final Handler usersState, final boolean savedb) {
		isGetOnLine=false;
		L.e("OnLine", "test_start");
		ECDevice.getUsersState(persons, new ECDevice.OnGetUsersStateListener() {
			@Override
			public void onGetUsersState(ECError error, ECUserState... userStates) {
				L.e("OnLine", "test_num");
				// Success needs code 200 and at least one state. The map goes into obj, and the
				// raw ECUserState array goes into the bundle under ECUSERSTATEARRAY.
				if (error.errorCode == 200 && userStates != null && userStates.length > 0) {
					HashMap<String, Boolean> onlineStatusMap = new HashMap<String, Boolean>();
					for (int i = 0; userStates.length > i; i++) {
						onlineStatusMap.put(userStates[i].getUserId(), userStates[i].isOnline());
						L.e("OnLine", userStates[i].getUserId() + userStates[i].isOnline());
					}
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putParcelableArray(ECUSERSTATEARRAY, userStates);
					msg.obj = onlineStatusMap;
					msg.setData(bundle);
					msg.what = 1024;
					msg.obj = onlineStatusMap;
					// The contact framework gets the same map before the caller's Handler is told.
					ContactFrameworkManager.getContactInstance().updataOnlineStatus(onlineStatusMap);
					usersState.sendMessage(msg);
				} else {
					L.e("OnLine", "fail");
					usersState.sendEmptyMessage(1023);
				}
			}
		});
	}
	
	public static void getFhimOnLine(String[] persons, final Handler usersState, final boolean savedb) {
		// An empty or null request returns without sending 1024 or 1023 to the caller.
		if (persons == null || persons.length == 0) {
			return;
		}
		int[] ids = new int[persons.length];
		for (int i = 0; i < persons.length; i++) {
			// The store service takes numeric ids. Each account string is converted with
			// Utils.parseToInt, passing 65535 as its second argument.
			ids[i] = Utils.parseToInt(persons[i], 65535);
		}
		IMStoreService.instance.getOnlineStatus(ids, new IMStoreCallback.GetOnlineStatusCallback() {

			@Override
			public void onResult(int result, String msg, int[] ids, int[] status) {
				if (result == 200 && ids != null && ids.length > 0) {
					HashMap<String, Boolean> onlineStatusMap = new HashMap<String, Boolean>();
					ECUserState[] states = new ECUserState[ids.length];
					for (int i = 0; ids.length > i; i++) {
						// Keys are the decimal strings of the returned ids, and a status of 1 is
						// stored as online. For example, id 7 with status 1 becomes "7" mapped to
						// true.
						onlineStatusMap.put(ids[i] + "", (status[i] == 1));
					}
					Message msg1 = new Message();
					Bundle bundle = new Bundle();
					msg1.obj = onlineStatusMap;
					msg1.setData(bundle);
					msg1.what = 1024;
					msg1.obj = onlineStatusMap;
					ContactFrameworkManager.getContactInstance().updataOnlineStatus(onlineStatusMap);
					usersState.sendMessage(msg1);
				} else {
					L.e("OnLine", "fail");
					usersState.sendEmptyMessage(1023);
				}
			}
		});

	}

}
