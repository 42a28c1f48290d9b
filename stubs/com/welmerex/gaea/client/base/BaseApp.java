/* Stand-in for the ExMobi engine (not rebuilt): the engine's app object; its context is the one the engine was started in, clearing its data removes the engine's folder. */
package com.welmerex.gaea.client.base;

import android.content.Context;

import com.welmerex.gaea.client.core.ClientContext;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.export.ExMobiEngine;

public class BaseApp {
	private static final BaseApp INSTANCE = new BaseApp();

	public static BaseApp getInstance() {
		return INSTANCE;
	}

	public static Context getContext() {
		return ClientContext.getContext();
	}

	/** Removes the engine's data (its whole folder); keepApps keeps the installed apps. */
	public void clearData(Context context, boolean keepApps) {
		if (ExMobiEngine.getBaseDir() == null) {
			return;
		}
		java.io.File[] children = ExMobiEngine.getBaseDir().listFiles();
		if (children != null) {
			for (java.io.File f : children) {
				if (!(keepApps && f.getName().equals("apps"))) {
					FileUtil.deleteDir(f.getPath());
				}
			}
		}
	}
}
