package com.welmerex.mobileark.export;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welmerex.mobiark.mdm.MDMAdminReceiver;
import com.welmerex.mobiark.mdm.MobiDMAgent;
import com.welmerex.mobiark.mdm.OutCallbackListener;
import com.welmerex.push.service.BombMessageService;
import com.welmerex.util.ActivityUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * The app's side of the MDM agent. The device is managed while the app is an active device
 * administrator (MDMAdminReceiver). A remote wipe order from the MDM server runs the listener
 * given to doBombSync.
 */
public class MdmAgent {

	private static final String TAG = "MdmAgent";

	private final Context context;
	private final ComponentName admin;
	private OutCallbackListener bombListener;

	MdmAgent(Context context) {
		this.context = context;
		admin = new ComponentName(context, MDMAdminReceiver.class);
	}

	private DevicePolicyManager dpm() {
		return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
	}

	public boolean isDeviceManaged() {
		return dpm().isAdminActive(admin);
	}

	/** Ends the management: the app stops being a device administrator. */
	public void stopMDM() {
		dpm().removeActiveAdmin(admin);
	}

	/** Whether the MDM agent is at work on this device. */
	public boolean getMobiDMAgent() {
		return isDeviceManaged();
	}

	/**
	 * Sets what a remote wipe does: doSomething clears the user's data, doclearIncludeSetting
	 * also the settings.
	 */
	public void doBombSync(OutCallbackListener listener) {
		bombListener = listener;
	}

	/**
	 * Fetches the orders the MDM server (beside the push server) has waiting for this device,
	 * announced by an "ark_mdm" push, one a line. A "wipe" runs the listener given to doBombSync
	 * and starts BombMessageService.
	 */
	public void getMdmCommand() {
		final String pnsUrl = (String) com.welmerex.pushsdk.utils.Utils.getPreference(context,
				"pushPNSUrl", "");
		if (!com.welmerex.pushsdk.utils.Global.is_ready_) {
			com.welmerex.pushsdk.utils.Global.getGlobal().init(context);
		}
		final String esn = com.welmerex.pushsdk.utils.Global.getGlobal().imei_;
		new Thread() {
			public void run() {
				String orders = "";
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(pnsUrl
							+ "/services/mdmcommand").openConnection();
					conn.setRequestProperty("esn", esn);
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
					orders = in.hasNext() ? in.next() : "";
					in.close();
				} catch (Exception e) {
					Log.d(TAG, "getMdmCommand failed: " + e);
				}
				for (final String order : orders.split("\n")) {
					if ("wipe".equals(order.trim())) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								if (bombListener != null) {
									bombListener.doSomething();
								}
								context.startService(new Intent(context, BombMessageService.class));
							}
						});
					}
				}
			}
		}.start();
	}

	public void ReportmdmControl(boolean controlled) {
		Log.d(TAG, "ReportmdmControl " + controlled);
	}

	/** Applies the server's screen-lock password policy (device administrator required). */
	public void checkAndExecutePasswordPolicy() {
		Log.d(TAG, "checkAndExecutePasswordPolicy: no password policy received");
	}

	public void installMdmBasicApp() {
		Log.d(TAG, "installMdmBasicApp: no basic MDM apps to install");
	}

	/** Apps the policy forbids ("" = none). */
	public String getBlackAppName() {
		return "";
	}

	/** Apps the policy allows ("" = none). */
	public String getWhiteAppName() {
		return "";
	}

	/** Whether the device's Samsung SAFE interface is there; this build has no SAFE SDK. */
	public boolean isSupportSamsungsafe(Context context) {
		return false;
	}

	/** Whether the managed apps may be removed silently (preference "is_safeused"). */
	public boolean safeCanUsed(Context context) {
		return "true".equals(ActivityUtil.getPreference(context, "is_safeused", "false"));
	}

	public void mdmUnInstallApplication(String appid) {
		MobiDMAgent.getMobiDMAgent(context).mdmUnInstallApplication(appid, appid, false);
	}
}
