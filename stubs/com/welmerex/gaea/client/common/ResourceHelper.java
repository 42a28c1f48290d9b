/* Stand-in for the ExMobi engine (not rebuilt): strings looked up by resource name (the name itself when there is no such string). */
package com.welmerex.gaea.client.common;

import android.content.Context;

public class ResourceHelper {
	public static String getString(String name, Context context) {
		return com.welmerex.gaea.client.resource.ResUtil.getString(name, context);
	}
}
