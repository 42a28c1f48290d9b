/*
 * Handles start commands the same way as TCPPushService, with these differences. A partial wake
 * lock and a self-reposting runnable live for the whole life of the service. Disabling push always
 * ends the process. The foreground check also requires that the keyguard is not restricting input.
 * Every token other than "ffast" selects mode 2, and when the extra is absent the mode comes from
 * the foreground check alone. The timer message carries no wake lock. A net-change start uses
 * TIMER_INTERVALFAST when a frequency extra is present.
 */
package com.welmerex.pushsdk;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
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

public class TCPPushServiceBG extends Service {

	/**
	 * Mode sent as msg.arg1, recomputed on each timer start and lowered to 2 on any start where
	 * this app is not usable in the foreground.
	 */
	private int settype = 1;
	private android.os.PowerManager.WakeLock wl;
	private boolean hasWakeLock = false;
	/**
	 * Created when the service is constructed, so it posts to the thread that constructs it,
	 * normally the main thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Reposts itself every 3 minutes while hasWakeLock is set and wl is held, and every 5 seconds
	 * otherwise. It stops once wl is null. A RuntimeException also stops it, since that catch
	 * posts nothing, while any other Throwable reposts after 3 minutes.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			if (wl != null) {
				try {
					if (hasWakeLock && wl.isHeld()) {
						handler.postDelayed(this, 3 * 60 * 1000);
					} else {
						handler.postDelayed(this, 5000);
					}
				}
				catch (RuntimeException r) {
				}catch (Throwable et) {
					handler.postDelayed(this, 3 * 60 * 1000);
					Log.debugMessagePush("TCPPushBG---" + et.getMessage());
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		Log.isdebug = Utils.isApkDebugable(this.getApplicationContext());
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The lock is created and hasWakeLock set before the first tick, which is scheduled 5
		// seconds later.
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,TCPPushServiceBG.class.getName());
		hasWakeLock = true;
		handler.postDelayed(runnable, 5000);
		Log.debugMessagePush("TCPPushBG---Service onCreate");
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Removing the pending tick and nulling wl below together keep the runnable from
			// reposting after destruction.
			handler.removeCallbacks(runnable);
		}
		if (wl != null) {
			if (hasWakeLock && wl.isHeld()) {
			}

			wl = null;
		}
	}

	/**
	 * True only for "host:port" text whose host resolves to at least one address; other shapes
	 * return false without a lookup.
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
		String needtcp = (String) Utils.getPreference(
				this.getApplicationContext(),
				"pnsenable", "true");
		Thread t = new Thread() {
			public void run() {
				String connectUrl = (String) Utils.getPreference(
						getApplicationContext(), "pushPnsTCPUrl", "");
				checkIPaddress(connectUrl);
			}
		};
		t.start();

		// Unlike TCPPushService, this path ends the process without checking task state.
		if (TextUtils.isEmpty(needtcp) || "false".equals(needtcp)) {
			stopSelf();
			Log.debugMessagePush("TCPPushBG===stop push!needtcp=" + needtcp);
			android.os.Process.killProcess(android.os.Process.myPid());
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(this.getPackageName());
			System.exit(0);
		} else {
			if (!TCPPushServiceBG.this.checkisUnbackRunning(TCPPushServiceBG.this)){
				settype = 2;
			}
			if (intent != null
					&& intent.getBooleanExtra("com.welmerex.timer", false)) {
				String frequen = intent.getStringExtra("changefrequency");
				// Removed before the net-change block reads it, so an intent with both flags takes
				// the RESET_CONNECT branch there.
				intent.removeExtra("changefrequency");
				if (frequen != null) {
					String[] set = frequen.split("\\|");
					// Each token overwrites settype, so the last token decides. With this app on
					// top and unlocked, "fslow|ffast" gives 1, and "ffast|x" gives 2.
					for (int i = 0; set != null && set.length > 0 && i < set.length; i++) {
						if ("ffast".equals(set[i])
								&& TCPPushServiceBG.this
										.checkisUnbackRunning(TCPPushServiceBG.this)
								) {
							settype = 1;
						}else {
							settype = 2;
						}
					}
				}else {
					if (TCPPushServiceBG.this.checkisUnbackRunning(TCPPushServiceBG.this)
							) {
						settype = 1;
					}else {
						settype = 2;
					}
				}
				if (!isworktime()) {
					TCPPushEventHandler.gInstance.setTimer(this,TCPPushConfig.TIMER_INTERVAL);
					Log.debugMessagePush("TCPPushBG===out of work time");
				} else {
					// msg.obj stays unset here, so no wake lock reaches the handler from this
					// service.
					TCPPushEventHandler.gInstance.mContext=this;
					Message msg=Message.obtain();
					msg.what=1;
					msg.arg1 = settype;
					TCPPushEventHandler.gInstance.sendMessage(msg);
				}
			}
			if (intent != null && intent.getBooleanExtra("com.welmerex.tcppush.net.change", false)) {
				Log.debugMessagePush("TCPPushBG---com.welmerex.tcppush.net.change");
				TCPPushEventHandler.gInstance.mContext = this;
				TCPPushEventHandler.gInstance.sendEmptyMessage(2);
				String frequen = intent.getStringExtra("changefrequency");
				// A non-empty frequency extra selects the fast interval instead of the reset
				// delay.
				if(TextUtils.isEmpty(frequen)){
					TCPPushEventHandler.gInstance.setTimer(this,
						TCPPushConfig.RESET_CONNECT);
				}else{
					TCPPushEventHandler.gInstance.setTimer(this,TCPPushConfig.TIMER_INTERVALFAST);
				}
			}
			super.onStart(intent, startId);
		}
	}

	/**
	 * Uses the same rules as TCPPushService's version. Sunday (DAY_OF_WEEK 1) maps to index 6, the
	 * last character of "pushworkday", and the window is inclusive at both ends.
	 */
	private boolean isworktime() {
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		int todayh = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int todaym = Calendar.getInstance().get(Calendar.MINUTE);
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
					cal.setTime(format.parse(starttime));
					if (todayh*60+todaym >= cal.get(Calendar.HOUR_OF_DAY)*60 + cal.get(Calendar.MINUTE)) {
						cal.setTime(format.parse(endtime));
						if (todayh*60+todaym <= cal.get(Calendar.HOUR_OF_DAY)*60 + cal.get(Calendar.MINUTE)) {
							inWorkTime = true;
						} else {
							inWorkTime = false;
						}
					} else {
						inWorkTime = false;
					}
				} catch (Exception e) {
					Log.e("isworktime()  " + e.getMessage());
					// An unparsable start or end time counts as inside work time.
					inWorkTime = true;
				}
			}

		}
		return inWorkTime;
	}
	
	/**
	 * True only when this package owns the top task and the keyguard is not restricting input. If
	 * this app is on top but the screen is locked, it returns false and the mode becomes 2. The
	 * non-short-circuit & means both system queries always run.
	 */
	private boolean checkisUnbackRunning(final Context context) {
		 ActivityManager am = (ActivityManager)  context.  
		         getSystemService(Context.ACTIVITY_SERVICE);  
		 List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);  
		 boolean ishome = false;
		 int count = runningTaskInfos.size();
		 if (runningTaskInfos.size() > 0 && null != runningTaskInfos.get(0).topActivity) {
			 ishome = context.getApplicationInfo().packageName.equals(runningTaskInfos.get(0).topActivity.getPackageName());
		 }
		 KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		 return !mKeyguardManager.inKeyguardRestrictedInputMode() & ishome;
	}
	
}
