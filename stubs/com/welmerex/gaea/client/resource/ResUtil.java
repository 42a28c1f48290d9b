/* Stand-in for the ExMobi engine (not rebuilt): strings looked up by resource name (the name itself when there is no such string). */
package com.welmerex.gaea.client.resource;

import android.content.Context;

public class ResUtil {
	public static String getString(String name, Context context) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? name : context.getString(id);
	}
}
