package com.welmerex.mobileark.biz.app;

import android.content.Context;

import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.exmobi.Module;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The ExMobi modules of the workbench.
 */
public class ModuleUtil {

	/** The modules the user put on the workbench whose app is installed. */
	public static ArrayList<Module> getSelectedModule(Context context) {
		return ExmobiUtil.getDisplayModule(context);
	}

	/** The same modules, queued for asking their unread counts one by one. */
	public static LinkedBlockingQueue<Module> getDisplayModuleQueue(Context context) {
		return ExmobiUtil.getDisplayModuleQueue(context);
	}

	/** Whether any app has downloaded its modules (a folder "<appid>&&<apptype>"). */
	public static boolean isAppModuleExist(Context context) {
		File[] folders = new File(Utils.getModuleDirectory(null)).listFiles();
		if (folders != null) {
			for (File folder : folders) {
				if (folder.isDirectory() && folder.getName().contains("&&")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Puts the module's app into its count parameters: ${appid}, ${apptype}, ${appversion}. */
	public static String replaceModulesParam(String appid, String apptype, String param) {
		if (param == null) {
			return null;
		}
		AppDataInfo app = AppManager.getInstance().getApp(appid, apptype);
		String version = app != null && app.version_ != null ? app.version_ : "";
		return param.replace("${appid}", appid).replace("${apptype}", apptype)
				.replace("${appversion}", version);
	}
}
