/*
 * Turns a JSON call string into a call on ExmobiBridgeAbilities and sends the ability's
 * asynchronous result back to the caller's listener. callByBridge stores the listener in a static
 * list that all instances share. The slot index plus one becomes the callback id that goes through
 * doMethod to the ability. When the ability reports back, doCallback finds the listener by that
 * id, calls it and frees the slot.
 */
package com.welmerex.mobileark.mplusexmobibridge;

import com.welmerex.mobiark.mebridge.MplusExmobiBridgeCallBackListener;
import com.welmerex.mobileark.LocalAbility.AbilityListener;
import com.welmerex.mobileark.LocalAbility.ExmobiBridgeAbilities;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class bridge {


	/**
	 * Takes text such as {"method":"openGroupChat","param":{...}} and returns 0 once the call is
	 * dispatched, or -1 if the text is not valid JSON or names no method.
	 */
	public int callByBridge(String callname, MplusExmobiBridgeCallBackListener callbacklistener) {
		int iReturn = -1;
		try {
			JSONObject json = new JSONObject(callname);
			String method = json.optString("method");
			JSONObject params = null;
			// param is optional: if it is missing or not an object, params stays null and is
			// passed on as null.
			try{
				params = json.getJSONObject("param");
			}catch (Exception e) {
			}
			if (method == null || method.length() == 0) {
				return iReturn;
			}
			// Reuses the first slot freed by doCallback before growing the list; with slots [A,
			// null, C] the listener goes to index 1 and gets callback id 2.
			int slot = callbacks.indexOf(null);
			if (slot < 0) {
				callbacks.add(callbacklistener);
				slot = callbacks.size() - 1;
			} else {
				callbacks.set(slot, callbacklistener);
			}
			doMethod(slot + 1, method, params);
			iReturn = 0;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return iReturn;
	}
	

	

	/**
	 * A null entry marks a free slot.
	 */
	private static ArrayList<MplusExmobiBridgeCallBackListener> callbacks = new ArrayList<MplusExmobiBridgeCallBackListener>();
	
	/**
	 * Ids are one-based, so id 2 maps to index 1, and clearing the slot makes each listener fire
	 * once.
	 */
	private void doCallback(int callbackId, String param) {
		callbacks.get(callbackId - 1).callback(param);
		callbacks.set(callbackId - 1, null);
	}
	
	private void doMethod(final int callbackId, String method, JSONObject params) {
		//test
		if (method.equals("test")) {
			// This branch answers with the id the ability reports; the others use the id captured
			// from the call.
			ExmobiBridgeAbilities.Test(callbackId, params, new AbilityListener() {
				
				@Override
				public void onCallback(int CallbackId, boolean isSuccess, String result) {
					doCallback(CallbackId, result);
				}
			});
		}
		
		//开启单聊窗口
		if (method.equals("openMessageChat")) {
			ExmobiBridgeAbilities.openMessageChat(callbackId, params, new AbilityListener() {
				
				@Override
				public void onCallback(int CallbackId, boolean isSuccess, String result) {
					doCallback(callbackId, result);
				}
			});
		}
		
		//开启群聊窗口
		if (method.equals("openGroupChat")) {
			ExmobiBridgeAbilities.openGroupChat(callbackId, params, new AbilityListener() {
				
				@Override
				public void onCallback(int CallbackId, boolean isSuccess, String result) {
					doCallback(callbackId, result);
				}
			});
		}
		
		//邀请加入群聊
		if (method.equals("inviteJoinGroupChat")) {
			ExmobiBridgeAbilities.inviteJoinGroupChat(callbackId, params, new AbilityListener() {
				
				@Override
				public void onCallback(int CallbackId, boolean isSuccess, String result) {
					doCallback(callbackId, result);
				}
			});
		}
		
		//进入选人界面，创建群聊
		if (method.equals("createGroupChat")) {
			ExmobiBridgeAbilities.createGroupChat(callbackId, params, new AbilityListener() {
				
				@Override
				public void onCallback(int CallbackId, boolean isSuccess, String result) {
					doCallback(callbackId, result);
				}
			});
		}
		
		if (method.equals("openMCM")) {
			ExmobiBridgeAbilities.openMCM(callbackId, new AbilityListener() {
				
				@Override
				public void onCallback(int CallbackId, boolean isSuccess, String result) {
					doCallback(callbackId, result);
				}
			});
		}
		
		
	}
	
}
