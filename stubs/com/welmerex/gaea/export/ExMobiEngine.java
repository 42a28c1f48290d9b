/* Stand-in for the ExMobi engine (not rebuilt): the engine's static API. It keeps its settings once initialised, but holds no apps: none exists, installs/updates/removals answer ENGINE_MISSING through the listener, and opening an app or push page does nothing. */
package com.welmerex.gaea.export;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ExMobiEngine {
	public static final int WHAT_SETUP = 1;
	public static final int WHAT_UPDATE = 2;
	public static final int WHAT_REMOVE = 3;
	/** Error code: there is no engine to run the app. */
	public static final int ENGINE_MISSING = -1;

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private static ExMobiSettingInfo settingInfo;
	private static ExMobiRegisterInfo registerInfo;

	public static void init(Context context, ExMobiSettingInfo setting, ExMobiRegisterInfo register) {
		settingInfo = setting;
		registerInfo = register;
	}

	public static boolean isInit() {
		return settingInfo != null;
	}

	public static boolean isAppExist(Context context, String appId) {
		return false;
	}

	public static ExMobiAppInfo getAppInfo(Context context, String appId) {
		return null;
	}

	/** Path of an app's difference package; there are no apps, so none. */
	public static String getDifferencePath(Context context, String appId) {
		return null;
	}

	public static void setupApp(Context context, String appId, String path, ExMobiEngineListener listener) {
		answerMissing(WHAT_SETUP, listener);
	}

	public static void upadateApp(Context context, String appId, int updateState, String patchPath,
			ExMobiEngineListener listener) {
		answerMissing(WHAT_UPDATE, listener);
	}

	public static void removeApp(Context context, String appId, ExMobiEngineListener listener) {
		answerMissing(WHAT_REMOVE, listener);
	}

	public static void openApp(Context context, String appId, String param) {
	}

	public static void exitApp(Context context) {
	}

	public static void exit(Context context) {
		settingInfo = null;
		registerInfo = null;
	}

	public static void pushNotify(Context context, ExMobiPushInfo pushInfo) {
	}

	public static void openPushPage(Context context, ExMobiPushInfo pushInfo) {
	}

	public static void initExMobiFontSize(Context context) {
	}

	/** No engine runs, so there is no engine version. */
	public static String getSdkVersion(Context context) {
		return "";
	}

	public static Activity getTopActivity() {
		return null;
	}

	public static String getRunningApp() {
		return null;
	}

	private static void answerMissing(final int what, final ExMobiEngineListener listener) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				listener.onError(what, ENGINE_MISSING);
			}
		});
	}
}
