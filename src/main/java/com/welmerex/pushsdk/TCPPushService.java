/*
 * Runs as a started service that, on each start command, reads the "pnsenable" preference and
 * either stops itself or hands work to TCPPushEventHandler.gInstance. Intents with the
 * "com.welmerex.timer" flag choose a polling mode in settype from the foreground check and the
 * "changefrequency" extra. Outside work hours they only rearm the handler's timer; inside them
 * they post message 1 with a wake lock and the mode. Intents with the net-change flag post message
 * 2 and set the RESET_CONNECT timer, and the handler's mContext is set to this service before each
 * message.
 */
package com.welmerex.pushsdk;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.welmerex.pushsdk.utils.Log;
import com.welmerex.pushsdk.utils.Utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class TCPPushService extends Service {

	/**
	 * Polling mode sent as msg.arg1, either 1 or 2. It is set to 2 whenever another app is on top,
	 * and only an "ffast" token with this app on top sets it back to 1, so the value carries over
	 * between start commands.
	 */
	private int settype = 1;

	@Override
	public void onCreate() {
		super.onCreate();
		// Sets the shared debug flag from whether the app is debuggable, so log output follows the
		// build type.
		Log.isdebug = Utils.isApkDebugable(this.getApplicationContext());
		Log.debugMessagePush("TCPPush---Service onCreate");
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * True only when the text splits on ':' into exactly two parts and the host part resolves to
	 * at least one address. For example "host:80" triggers a lookup of "host", while "host" or
	 * "a:b:c" returns false without any lookup.
	 */
	private boolean checkIPaddress(String texttoverify) {
		boolean rightip = false;
		try {
			String[] pushTcpUrl = texttoverify.split(":");
			if (null != pushTcpUrl && 2 == pushTcpUrl.length) {
				InetAddress[] ipa = InetAddress.getAllByName(pushTcpUrl[0]);
				if (null == ipa || ipa.length < 1|| ipa[0].getHostAddress() == null) {
					rightip = false;
				} else {
					rightip = true;
				}
			}
		} catch (UnknownHostException e) {
			rightip = false;
		}

		return rightip;

	}

	@Override
	public void onStart(Intent intent, int startId) {
		// The default is "true", so push stays on when the preference is absent; only an empty
		// value or exactly "false" turns it off.
		String needtcp = (String) Utils.getPreference(
				this.getApplicationContext(),
				"pnsenable", "true");
		Log.debugMessagePush("TCPPush===needtcp=" + needtcp);
		// The host lookup runs on its own thread because resolving a name can block on the
		// network.
		Thread t = new Thread() {
			public void run() {
				String connectUrl = (String) Utils.getPreference(
						getApplicationContext(), "pushPnsTCPUrl", "");
				checkIPaddress(connectUrl);
			}
		};
		t.start();

		if (TextUtils.isEmpty(needtcp) || "false".equals(needtcp)) {
			Log.debugMessagePush("TCPPush===pnsenable=" + needtcp);
			stopSelf();

			// The process is ended only when this package's task is found with no running
			// activities; otherwise stopSelf alone applies.
			if (this.checkisbackrunning(TCPPushService.this)) {
				Log.debugMessagePush("TCPPush===stop push");
				android.os.Process.killProcess(android.os.Process.myPid());
				ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				am.restartPackage(this.getPackageName());
				System.exit(0);
			}

		} else {
			// Runs for every enabled start, including net-change starts, so the mode drops to 2
			// whenever this app's activity is not on top.
			if (!TCPPushService.this.checkisUnbackRunning(this)) {
				settype = 2;
			}
			if (intent != null
					&& intent.getBooleanExtra("com.welmerex.timer", false)) {
				String frequen = intent.getStringExtra("changefrequency");
				if (frequen != null) {
					Log.debugMessagePush("frequen =" + frequen);
					// Tokens are applied in order and the last recognized one wins, so
					// "ffast|fslow" gives 2. "ffast" counts only while this app is on top, and
					// unknown tokens leave settype unchanged.
					String[] set = frequen.split("\\|");
					for (int i = 0; set != null && set.length > 0 && i < set.length; i++) {
						if ("ffast".equals(set[i])
								&& TCPPushService.this.checkisUnbackRunning(this)) {
							settype = 1;
						} else if ("fslow".equals(set[i])) {
							settype = 2;
						}
					}
				}
				if (!isworktime()) {
					TCPPushEventHandler.gInstance.setTimer(this,
							TCPPushConfig.TIMER_INTERVAL);
					Log.debugMessagePush("TCPPush===out of work time");
				} else {
					Log.debugMessagePush("TCPPush===timer==EVENT_CHECK_MSG");
					PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
					// Created here and handed to the handler in msg.obj, with the mode in arg1.
					PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,TCPPushService.class.getName());
					TCPPushEventHandler.gInstance.mContext = this;
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = wl;
					msg.arg1 = settype;
					TCPPushEventHandler.gInstance.sendMessage(msg);
				}
			}
			// Checked independently of the timer flag, so an intent carrying both flags sends
			// message 1 before message 2.
			if (intent != null
					&& intent.getBooleanExtra("com.welmerex.tcppush.net.change",false)) {
				Log.debugMessagePush("TCPPush---com.welmerex.tcppush.net.change");
				TCPPushEventHandler.gInstance.mContext = this;
				TCPPushEventHandler.gInstance.sendEmptyMessage(2);
				TCPPushEventHandler.gInstance.setTimer(this, TCPPushConfig.RESET_CONNECT);
			}

			super.onStart(intent, startId);
		}

	}

	/**
	 * True when today's character in the seven-character "pushworkday" string is '1' and the
	 * current minute of the day lies within [start, end] inclusive. For example, Wednesday has
	 * DAY_OF_WEEK 4, which gives index 2; with "1111100" and 09:00–18:00, 18:00 gives 1080 <=
	 * 1080, which is true, while 18:01 is false. A range such as 22:00–06:00 can never match. A
	 * malformed day string gives false.
	 */
	private boolean isworktime() {
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		int todayh = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int todaym = Calendar.getInstance().get(Calendar.MINUTE);
		Log.debugMessagePush("isworktime() today =" + today + " " + todayh
				+ ":" + todaym);
		// 将星期转换为下标：周一为0，周日为6
		if (today == 1) {
			today = today + 5;
		} else {
			today = today - 2;
		}
		String workdayinfo = (String) Utils.getPreference(
				this.getApplicationContext(), "pushworkday", "1111111");
		boolean inWorkTime = false;
		String starttime = (String) Utils.getPreference(
				this.getApplicationContext(), "pushworkdaystarttime", "00:00");
		String endtime = (String) Utils.getPreference(
				this.getApplicationContext(), "pushworkdayendtime", "23:59");
		Log.debugMessagePush("isworktime() set =" + starttime + ":" + endtime);
		if (TextUtils.isEmpty(workdayinfo) || workdayinfo.length() != 7) {
			inWorkTime = false;
		} else {
			String day = workdayinfo.substring(today, today + 1);
			if (!"1".equalsIgnoreCase(day)) {
				inWorkTime = false;
			} else {
				Calendar cal = Calendar.getInstance();
				SimpleDateFormat format = new SimpleDateFormat("HH:mm");

				try {
					// Only the hour and minute are read back from cal, so the date that parse
					// produces does not matter.
					cal.setTime(format.parse(starttime));
					if (todayh * 60 + todaym >= cal.get(Calendar.HOUR_OF_DAY)
							* 60 + cal.get(Calendar.MINUTE)) {
						cal.setTime(format.parse(endtime));
						if (todayh * 60 + todaym <= cal
								.get(Calendar.HOUR_OF_DAY)
								* 60 + cal.get(Calendar.MINUTE)) {
							inWorkTime = true;
						} else {
							inWorkTime = false;
						}
					} else {
						inWorkTime = false;
					}
				} catch (Exception e) {
					Log.e("isworktime()  " + e.getMessage());
					// A start or end time that cannot be parsed counts as inside work time.
					inWorkTime = true;
				}
			}
		}
		return inWorkTime;
	}

	// 后台运行true
	private boolean checkisbackrunning(final Context context) {
		// Scans up to 50 tasks and returns true at the first one whose base activity is in this
		// package and whose numRunning is zero or less.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningTasks(50);
		boolean backRunning = false;
		int count = runningTaskInfos.size();

		for (int i = 0; i < count; i++) {
			ActivityManager.RunningTaskInfo taskInfo = runningTaskInfos.get(i);
			if (taskInfo.baseActivity.getPackageName().equals(
					context.getApplicationInfo().packageName)
					&& taskInfo.numRunning <= 0) {
				backRunning = true;
				break;
			}
		}

		return backRunning;
	}

	// 前台运行true
	private boolean checkisUnbackRunning(final Context context) {
		// Compares the top activity of the most recent task with this package; an empty list or a
		// null topActivity gives false.
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
		boolean ishome = false;
		int count = runningTaskInfos.size();
		if (runningTaskInfos.size() > 0 && null != runningTaskInfos.get(0).topActivity) {
			ishome = context.getApplicationInfo().packageName.equals(runningTaskInfos.get(0).topActivity.getPackageName());
			Log.debugMessagePush("ishome="+ishome+"\n"+"packname="+runningTaskInfos.get(0).topActivity.getPackageName());
		}
		return ishome;
	}

}
