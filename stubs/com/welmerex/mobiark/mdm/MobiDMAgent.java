/* Stand-in for the maker's MDM agent SDK (not served): an agent without the device rights to remove apps silently. */
package com.welmerex.mobiark.mdm;

import android.content.Context;
import android.util.Log;

public class MobiDMAgent {

	private static MobiDMAgent instance;

	public static synchronized MobiDMAgent getMobiDMAgent(Context context) {
		if (instance == null) {
			instance = new MobiDMAgent();
		}
		return instance;
	}

	/** Asks to remove a managed app without the user; never possible here, so false. */
	public boolean mdmUnInstallApplication(String appid, String packageName, boolean keepData) {
		Log.d("MobiDMAgent", "silent uninstall not available: " + appid);
		return false;
	}
}
