/*
 * A lazily created single instance that configures and controls the push client. initPush puts the
 * HTTP and TCP URLs in Services' static fields and in preferences, along with the enable and
 * notify flags, then initialises Global. startPushService recovers missing URLs from preferences
 * and rejects a TCP address that is not host:port. It then sets pnsenable to "true" and calls
 * isStartPush on a worker thread with the caller's handler, while stopPushService only writes
 * "false" to that flag. The other methods store and read back work-day and quiet-hours text, and
 * adjust the static log path in TCPPushConfig.Tag.
 */
package com.welmerex.pushsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welmerex.pushsdk.httpmanager.WizardSubscribePage;
import com.welmerex.pushsdk.utils.Global;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.pushsdk.utils.Services;
import com.welmerex.pushsdk.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PushManager {
	public static final String PUSHMESSGE_TAG = "messagecontent";
	private static PushManager dmInstance;
	/**
	 * Holds the value Tag had when this class was loaded, so setDefaultLogPath appends that first
	 * tag, not one already prefixed by an earlier path.
	 */
	private static final String DEFAULT_LOG_TAG = TCPPushConfig.Tag;

	public static PushManager getPushInstance() {
		if (dmInstance == null) {
			dmInstance = new PushManager();
		}
		return dmInstance;
	}

	private PushManager() {

	}

	/**
	 * 
	 * <p>
	 * Title: initPush
	 * </p>
	 * <p>
	 * Description: 初始化Sdk
	 * </p>
	 * 
	 * @param context
	 * @param registerHttpUrl
	 * @param connecTcptUrl
	 * @param userdefaultnotify
	 *            (是否支持默认通知栏广播)
	 * @param defaultstartpush
	 *            默认启用push(true:默认启动；false：默认不启动)
	 */
	public void initPush(Context context, String registerHttpUrl,
			String connecTcptUrl, boolean userdefaultnotify,
			boolean defaultstartpush) {
		// The URLs go to both memory and preferences, so startPushService can refill empty
		// Services fields from storage.
		Services.context = context;
		Services.initEventHandle();
		Services.pushPNSUrl = registerHttpUrl;
		Services.pushPnsTCPUrl = connecTcptUrl;
		Log.isdebug = Utils.isApkDebugable(context);
		// Written as "true" or "false" text; readers treat only an empty or exact "false" value as
		// off.
		Utils.savePreference(context, TCPPushConfig.PNSENABLE,
				defaultstartpush ? "true" : "false");
		Log.debugMessagePush("initPush===Services.pushPNSUrl="
				+ Services.pushPNSUrl);
		Log.debugMessagePush("initPush===Services.pushPnsTCPUrl="
				+ Services.pushPnsTCPUrl);
		Utils.savePreference(context, TCPPushConfig.PUSHPNSTCPURL,
				Services.pushPnsTCPUrl);
		Utils.savePreference(context, TCPPushConfig.PUSHPNSURL,
				Services.pushPNSUrl);
		Utils.savePreference(context, TCPPushConfig.USERDEFAULTNOTIFY,
				userdefaultnotify ? "true" : "false");
		Global.getGlobal().init(context);
	}

	public void setUserDefaultNotify(Context context,
			boolean isUserDefaultNotify) {
		Utils.savePreference(context, TCPPushConfig.USERDEFAULTNOTIFY,
				isUserDefaultNotify ? "true" : "false");

	}

	/**
	 * 
	 * <p>
	 * Title: startPushService
	 * </p>
	 * <p>
	 * Description: 启动推送服务
	 * </p>
	 * 
	 * @param context
	 * @param callbackhandler
	 *            备注：此handler只会执行一次，来获取用户是否注册成功，注册成功时，必然启动成功； ，以后的推送消息通过广播回调
	 */
	public void startPushService(final Context context,
			final Handler callbackhandler) {

		// When a URL is missing from memory, the stored value is checked, and an empty one is
		// reported with what = 1 and a text in obj. The push is not started in that case.
		String registerUrl = Services.pushPNSUrl;
		String connectUrl = Services.pushPnsTCPUrl;
		/* 首先判断需要的配置信息是否正确 */
		if (TextUtils.isEmpty(registerUrl)) {
			registerUrl = (String) Utils.getPreference(context,
					TCPPushConfig.PUSHPNSURL, "");
			Message msg = new Message();
			if (TextUtils.isEmpty(registerUrl)) {
				msg.what = 1;
				msg.obj = "HTTP服务器配置不能为空!";
				Log.d("registerUrl 服务器配置不能为空!");
				if (callbackhandler != null) {
					callbackhandler.sendMessage(msg);
				}
				return;
			}
			// Writing the recovered URL back lets later calls skip the preference read.
			Services.pushPNSUrl = registerUrl;
		}
		if (TextUtils.isEmpty(connectUrl)) {
			connectUrl = (String) Utils.getPreference(context,
					TCPPushConfig.PUSHPNSTCPURL, "");
			if (TextUtils.isEmpty(connectUrl)) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = "TCP服务器配置不能为空!";
				Log.debugMessagePush("connectUrl 服务器配置不能为空!");
				if (callbackhandler != null) {
					callbackhandler.sendMessage(msg);
				}
				return;
			}
			Services.pushPnsTCPUrl = connectUrl;
		}
		{
			// Exactly two colon-separated parts are required: "host:8002" passes, while "host"
			// gives 1 part, "a:b:1" gives 3, and "host:" gives 1 because split drops trailing
			// empty strings.
			String[] pushTcpUrl = connectUrl.split(":");
			if (pushTcpUrl == null || pushTcpUrl.length != 2) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = "TCP服务器配置格式不正确!";
				Log.debugMessagePush("connectUrl 服务器配置格式不正确!");
				if (callbackhandler != null) {
					callbackhandler.sendMessage(msg);
				}
				return;
			}
			// The flag becomes "true" only after both URLs pass the checks, and before the worker
			// thread starts.
			Utils.savePreference(context, TCPPushConfig.PNSENABLE, "true");
			Log.debugMessagePush("startPushService ===save  needtcp=true");
			// 主动呼叫启动推送
			new Thread() {
                public void run() {
                    // The caller's handler goes to isStartPush; the network check only logs, and
                    // the call proceeds either way.
                    WizardSubscribePage obainChannels = new WizardSubscribePage(context);
                    if (!Utils.isNetworkAvailable(context.getApplicationContext())) {
                        Log.debugMessagePush("============> NetworkAvailable==false");
                    }
                    obainChannels.isStartPush(callbackhandler);// 处理没有网络申请的情况
                }

            }.start();

		}
	}

	/**
	 * 
	 * <p>
	 * Title: pathOfLog
	 * </p>
	 * <p>
	 * Description: 获取日志存放路径
	 * </p>
	 * 
	 * @return
	 */
	public String pathOfLog() {
		// If getmSdCardPath returns "/sdcard" and Tag is "PushSDK", this gives "/sdcard/PushSDK".
		return Utils.getmSdCardPath() + "/" + TCPPushConfig.Tag;
	}

	/**
	 * 
	 * <p>
	 * Title: stopPushService
	 * </p>
	 * <p>
	 * Description: 停止push服务
	 * </p>
	 * 
	 * @param context
	 */
	public boolean stopPushService(Context context) {
		Log.debugMessagePush("stopPushService===needtcp=false");
		// Nothing is stopped here; the saved "false" is what isPushEnabled reads back, and the
		// return value is the save's result.
		return Utils.savePreference(context, TCPPushConfig.PNSENABLE, "false");
	}

	public boolean isPushEnabled(Context context) {
		String needtcp = (String) Utils.getPreference(context,
				TCPPushConfig.PNSENABLE, "true");
		Log.debugMessagePush("TCPPush===needtcp=" + needtcp);
		// An unset flag reads as "true"; only empty or exact "false" disables, so "FALSE" counts
		// as enabled.
		if (TextUtils.isEmpty(needtcp) || "false".equals(needtcp)) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * <p>
	 * Title: setWorkDay
	 * </p>
	 * <p>
	 * Description: 配置消息接收规则-工作日选择
	 * </p>
	 * 
	 * @param context
	 * @param workdayinfo
	 *            7位字符串 如:1111111 1111111表示所有的时间 1:表示设置接收，0:表示设置不接收
	 * @return
	 */
	public boolean setWorkDay(Context context, String workdayinfo) {
		Log.debugMessagePush("set workdayinfo = " + workdayinfo);
		// Accepts exactly seven characters, each "1" or "0": "1111100" is saved, while "111110" or
		// "11x1111" returns false and stores nothing.
		if (!TextUtils.isEmpty(workdayinfo) && workdayinfo.length() == 7) {
			for (int i = 0; i < 7; i++) {
				String w = null;
				if (i < 7) {
					w = workdayinfo.substring(i, i + 1);
					if (!"1".equalsIgnoreCase(w) && !"0".equalsIgnoreCase(w)) {
						return false;
					}
				}
			}
			Utils.savePreference(context, TCPPushConfig.PUSHWORKDAY,
					workdayinfo);
			return true;
		}
		return false;
	}

	public String getWorkDay(Context context) {
		// Unset means every day is enabled.
		return (String) (Utils.getPreference(context,
				TCPPushConfig.PUSHWORKDAY, "1111111"));
	}

	/**
	 * 
	 * <p>
	 * Title: setDisturbMode
	 * </p>
	 * <p>
	 * Description: 配置消息接收规则-免打扰设置
	 * </p>
	 * 
	 * @param context
	 * @param startHour
	 *            0- 23
	 * @param startMinute
	 *            0- 59
	 * @param endHour
	 *            0- 23
	 * @param endMinute
	 *            0- 59
	 * @return
	 */
	public boolean setDisturbMode(Context context, int startHour,
			int startMinute, int endHour, int endMinute) {
		Log.debugMessagePush("setNoDisturbMode = " + startHour + ":"
				+ startMinute + "--" + endHour + ":" + endMinute);
		// Hours must be 0–23 and minutes 0–59; any value outside returns false before anything is
		// saved.
		if (!(startHour > -1 && startHour <= 23)) {
			return false;
		}
		if (!(endHour > -1 && endHour <= 23)) {
			return false;
		}
		if (!(startMinute > -1 && startMinute <= 59)) {
			return false;
		}
		if (!(endMinute > -1 && endMinute <= 59)) {
			return false;
		}
		// The end must not precede the start in minutes of the day: 22:00–07:00 is 420 < 1320 and
		// is rejected, while equal times such as 08:30–08:30 pass.
		if ((endHour * 60 + endMinute)<(startHour * 60 + startMinute)) {
			return false;
		}
		// Both times are stored as text joined by ':' and read back by the getters below through
		// an "HH:mm" parse.
		String starttime = Utils.pad(startHour) + ":" + Utils.pad(startMinute);
		String endtime = Utils.pad(endHour) + ":" + Utils.pad(endMinute);
		Utils.savePreference(context, TCPPushConfig.PUSHWORKDAYSTARTTIME,
				starttime);
		Utils.savePreference(context, TCPPushConfig.PUSHWORKDAYENDTIME, endtime);
		return true;
	}

	public int getDisturbModestartHour(Context context) {
		String starttime = (String) (Utils.getPreference(
				context.getApplicationContext(),
				TCPPushConfig.PUSHWORKDAYSTARTTIME, "00:00"));
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		int get = 0;
		// Defaults to "00:00", giving 0; a stored value that fails to parse is logged and also
		// gives 0.
		try {
			cal.setTime(format.parse(starttime));
			get = cal.get(Calendar.HOUR_OF_DAY);
		} catch (Exception e) {
			Log.e("getDisturbModestartHour()  " + e.getMessage());
		}
		return get;
	}

	public int getDisturbModestartMinute(Context context) {
		String starttime = (String) (Utils.getPreference(
				context.getApplicationContext(),
				TCPPushConfig.PUSHWORKDAYSTARTTIME, "00:00"));
		int get = 0;
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		// Same parse as the start hour, reading MINUTE instead.
		try {
			cal.setTime(format.parse(starttime));
			get = cal.get(Calendar.MINUTE);
		} catch (Exception e) {
			Log.e("getDisturbModestartMinute()  " + e.getMessage());
		}
		return get;
	}

	public int getDisturbModeendMinute(Context context) {
		String endtime = (String) (Utils.getPreference(
				context.getApplicationContext(),
				TCPPushConfig.PUSHWORKDAYENDTIME, "23:59"));
		int get = 0;
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		// Unset reads "23:59" and gives 59, but a parse failure gives 0, not 59.
		try {
			cal.setTime(format.parse(endtime));
			get = cal.get(Calendar.MINUTE);
		} catch (Exception e) {
			Log.e("getDisturbModeendHour()  " + e.getMessage());
		}
		return get;
	}

	public int getDisturbModeendHour(Context context) {
		String endtime = (String) (Utils.getPreference(
				context.getApplicationContext(),
				TCPPushConfig.PUSHWORKDAYENDTIME, "23:59"));
		int get = 0;
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		// Unset gives 23; a parse failure gives 0.
		try {
			cal.setTime(format.parse(endtime));
			get = cal.get(Calendar.HOUR_OF_DAY);
		} catch (Exception e) {
			Log.e("getDisturbModeendHour()  " + e.getMessage());
		}
		return get;
	}

	/*
	 * 设置logfile
	 */
	public void setDefaultLogPath(Context context, String path) {
		// An empty path is ignored. Tag is static, and each call sets it to the path followed by
		// the original tag: "/log/" gives "/log/PushSDK".
		if (!TextUtils.isEmpty(path)) {
			// The raw path is stored before Tag is rewritten.
			Utils.savePreference(context.getApplicationContext(),
					TCPPushConfig.PUSHDEFAULTLOGPATH, path);
			// A path without a trailing separator gets one, so "/log" also yields "/log/PushSDK".
			if (path.endsWith(System.getProperty("file.separator"))) {
				TCPPushConfig.Tag = path + DEFAULT_LOG_TAG;
			} else {
				TCPPushConfig.Tag = path
						+ System.getProperty("file.separator") + DEFAULT_LOG_TAG;
			}
		}
	}

	public String getDefaultLogPath() {
		// A Tag already starting with the SD card path is returned as is; otherwise it is
		// prefixed, so the default "PushSDK" becomes the SD card path plus "/PushSDK".
		return TCPPushConfig.Tag.startsWith(Utils.getmSdCardPath()) ? TCPPushConfig.Tag
				: Utils.getmSdCardPath() + "/" + TCPPushConfig.Tag;
	}

	public static String getVersion() {
		// Fixed version text of this SDK, independent of any stored preference.
		return "1.3.2";
	}
}
