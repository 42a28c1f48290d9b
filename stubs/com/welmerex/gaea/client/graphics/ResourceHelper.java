/* Stand-in for the ExMobi engine (not rebuilt): the engine's fonts, and strings looked up by resource name (the name itself when there is no such string). */
package com.welmerex.gaea.client.graphics;

import android.content.Context;

public class ResourceHelper {
	public static final Font.Fonts fonts = new Font.Fonts();

	public static String getString(String name, Context context) {
		return com.welmerex.gaea.client.resource.ResUtil.getString(name, context);
	}
}
