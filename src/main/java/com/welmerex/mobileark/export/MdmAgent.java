package com.welmerex.mobileark.export;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import com.welmerex.mobiark.mdm.MDMAdminReceiver;
import com.welmerex.mobiark.mdm.MobiDMAgent;
import com.welmerex.mobiark.mdm.OutCallbackListener;
import com.welmerex.util.ActivityUtil;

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
	 * Fetches the commands the MDM server has waiting (announced by an "ark_mdm" push). This
	 * build has no MDM command server, so no wipe order ever reaches bombListener.
	 */
	public void getMdmCommand() {
		Log.d(TAG, "getMdmCommand: no MDM command server, nothing fetched");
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
