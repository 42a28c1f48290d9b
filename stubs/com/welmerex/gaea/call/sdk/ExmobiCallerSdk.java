/* Stand-in for the ExMobi caller SDK (phone calls; not served), which ExMobCallerSdkEngine loads by name: it keeps the company db path it is given, and takes the phone's call states without changing anything. */
package com.welmerex.gaea.call.sdk;

import android.content.Context;
import android.content.Intent;

public class ExmobiCallerSdk {
	private static String companyDbPath;

	public static void setCompanyDbPath(String dbPath) {
		companyDbPath = dbPath;
	}

	public static void processCallOut(Context context, Intent intent) {
	}

	public static void processCallStateIdle(Context context, Integer loopCount) {
	}

	public static void processCallStateOffhook(Context context) {
	}

	public static void processCallStateRinging(Context context, Intent intent) {
	}
}
