/* Stand-in for the ExMobi engine (not rebuilt): the engine's storage root, files/exmobi/ of the app that initialised it (the temp folder before that). */
package com.welmerex.gaea.client.core;

import com.welmerex.gaea.export.ExMobiEngine;

import java.io.File;

public class PathUtil {
	public static String getBasePath() {
		File root = ExMobiEngine.getBaseDir();
		if (root == null) {
			root = new File(System.getProperty("java.io.tmpdir"), "exmobi");
		}
		return root.getPath() + "/";
	}
}
