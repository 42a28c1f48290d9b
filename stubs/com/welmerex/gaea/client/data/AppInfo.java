/* Stand-in for the ExMobi engine (not rebuilt): the host app's package and its private root folder. */
package com.welmerex.gaea.client.data;

import android.content.Context;

public class AppInfo {
	public static String packageName = "";

	public static String getAppRoot(Context context) {
		packageName = context.getPackageName();
		return context.getApplicationContext().getFilesDir().getParent() + "/";
	}
}
