package com.welmerex.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Window;

import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.pad.fragment.MessageIndexPadFragment;
import com.welmerex.mobileark.pad.fragment.message.MessagePadFragment;
import com.welmerex.mobileark.ui.activity.BaseFragmentActivity;
import com.welmerex.mobileark.ui.activity.more.MineFeedbackActivity;

import java.util.List;

/**
 * Activity-level helpers: device type, preferences, dp conversion, pad page routing.
 */
public class ActivityUtil {
	private static final String CLIENT_APK_DOWNLOADING = "client_apk_downloading";

	/**
	 * A pad is a device whose smallest screen side is at least 600dp, or whose screen layout is
	 * large or bigger.
	 */
	public static boolean isPad(Context context) {
		Configuration config = context.getResources().getConfiguration();
		return config.smallestScreenWidthDp >= 600
				|| (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * A string from the app's default preferences.
	 */
	public static String getPreference(Context context, String key, String defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
	}

	public static void savePreference(Context context, String key, String value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Whether a client APK download is running (cleared at every app start).
	 */
	public static void saveClientApkDownloadState(Context context, boolean downloading) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(CLIENT_APK_DOWNLOADING, downloading);
		editor.commit();
	}

	public static void setNoTitle(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static void copyToClipboard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	public static void cancelNotification(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	public static void exitProgram(Context context) {
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * The app's activity on top, or null when none of its activities is alive.
	 */
	public static ComponentName findTopActivity(Context context) {
		Activity activity = ActivityManager.getScreenManager().currentActivity();
		return activity == null ? null : new ComponentName(activity, activity.getClass());
	}

	public static boolean isAppOnForeground(Context context) {
		android.app.ActivityManager am = (android.app.ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<android.app.ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (android.app.ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.processName.equals(context.getPackageName())) {
				return process.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	/** Whether another app is in front of this one. */
	public static boolean isOtherActivity(Context context) {
		return !isAppOnForeground(context);
	}

	/**
	 * Opens a page of the pad's message tab by its id (mobileark_pushlist, mobileark_pusheventlist,
	 * mobileark_pushnoticelist, mobileark_channelnoticelist with a channel code,
	 * mobileark_messagechat with a GoMessageChatActivityInfo, mobileark_suggestion). When the
	 * message tab is not ready yet, the activity retries shortly after (reDoOtherAction).
	 */
	public static void startPageById(BaseFragmentActivity activity, String pageId, Object arg) {
		if ("mobileark_suggestion".equals(pageId)) {
			Intent it = new Intent(activity, MineFeedbackActivity.class);
			activity.startActivity(it);
			return;
		}
		if (!(activity instanceof MainPadActivity)) {
			return;
		}
		MainPadActivity main = (MainPadActivity) activity;
		main.selectTab("message");
		Fragment fragment = main.getImFragment();
		MessagePadFragment messagePad = fragment instanceof MessageIndexPadFragment
				? ((MessageIndexPadFragment) fragment).getMessagePad() : null;
		if (messagePad == null || !messagePad.isAdded()) {
			activity.reDoOtherAction(pageId, arg);
			return;
		}
		if ("mobileark_pushlist".equals(pageId)) {
			messagePad.performXtxx();
		} else if ("mobileark_pusheventlist".equals(pageId)) {
			messagePad.performDbtx();
		} else if ("mobileark_pushnoticelist".equals(pageId)) {
			messagePad.performNotice();
		} else if ("mobileark_channelnoticelist".equals(pageId)) {
			messagePad.performChannel((String) arg);
		} else if ("mobileark_messagechat".equals(pageId)) {
			messagePad.performOpenChat((GoMessageChatActivityInfo) arg);
		}
	}
}
