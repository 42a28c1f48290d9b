/* Stand-in for the ExMobi MAM SDK (mobile app management; not served), which ExMobMAMEngine loads by name: a service that is there but grants nothing. Sign-ins and unbinding are refused, it manages no apps and has no updates, its screens and commands do nothing; the settings and MOS address set are kept, and getSettingInfo reads them back. Answers reach the engine's answer methods on the main thread. */
package com.welmerex.exmobi.mam.exmobi;

import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.util.UiHandlers;
import com.welmerex.gaea.export.mam.ExMobMAMEngine;

import java.util.ArrayList;

public class MamExmobiSdkEngine {
	private static String settingInfo;
	private static String mosAdress;

	public static void initMam(Context context) {
	}

	public static void loginMam(String userNumber, Context context) {
		UiHandlers.mainHandler.post(() -> ExMobMAMEngine.onLoginResp("{\"code\":1,\"message\":\"sign-in refused\"}"));
	}

	public static void logoutMam(String userNumber, Context context) {
		UiHandlers.mainHandler.post(() -> ExMobMAMEngine.onLogoutResp("{\"code\":1,\"message\":\"not signed in\"}"));
	}

	public static void onActivityResult(Integer action, Integer resultCode, Intent dataIntent, Context context) {
	}

	public static void startMamListUi(Context context) {
	}

	public static void startMamAppUi(String appId, Context context) {
	}

	public static void startMamSearchUi(Context context) {
	}

	/** No managed apps. */
	public static ArrayList getAppInfos(Context context) {
		return new ArrayList();
	}

	public static void getAppUpdateInfos(Context context) {
		UiHandlers.mainHandler.post(() -> ExMobMAMEngine.getAppUpDateInfosResponse("{\"code\":0,\"appinfos\":[]}"));
	}

	public static void openApp(String appId, Context context) {
	}

	public static void exeCommand(String params, Context context) {
	}

	public static String getSettingInfo() {
		return settingInfo;
	}

	public static void setSettingInfo(Context context, String jsonStr) {
		settingInfo = jsonStr;
	}

	public static void setMosAdress(Context context, String adress) {
		mosAdress = adress;
	}

	public static void stopMDM(Context context) {
	}

	public static void unBind(String clientId, Context context) {
		UiHandlers.mainHandler.post(() -> ExMobMAMEngine.unBindRsp("{\"code\":1,\"message\":\"not bound\"}"));
	}

	public static void closeMamNativeActivity(Context context) {
	}

	/** No managed app, so none has an update. */
	public static void checkAppInfo(String mobileappAppInfo, Context context) {
		UiHandlers.mainHandler.post(() -> ExMobMAMEngine.checkAppInfoRsp("{\"code\":1,\"message\":\"no such app\"}"));
	}

	public static void notifyRemind(Context context) {
	}
}
