/* Stand-in for the ExMobi engine (not rebuilt): the engine's storage root. */
package com.welmerex.gaea.client.data;

import com.welmerex.gaea.client.core.PathUtil;

public class Storage {
	public static String getRootDir() {
		return PathUtil.getBasePath();
	}
}
