package com.welmerex.mobileark.biz.app;

import android.content.Context;

import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.exmobi.Module;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.util.DomElement;
import com.welmerex.util.DomParser;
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

	/**
	 * Every module the downloaded module packages offer, app by app: each folder
	 * "<appid>&&<apptype>" holds a modules.xml of <module name url param scheme payload/>.
	 */
	public static ArrayList<Module> getAllModules(Context context) {
		ArrayList<Module> list = new ArrayList<Module>();
		File[] folders = new File(Utils.getModuleDirectory(null)).listFiles();
		if (folders == null) {
			return list;
		}
		java.util.Arrays.sort(folders);
		for (File folder : folders) {
			String[] app = folder.getName().split("&&");
			File xml = new File(folder, "modules.xml");
			if (app.length != 2 || !xml.exists()) {
				continue;
			}
			DomElement root = DomParser.parseXmlFile(xml.getAbsolutePath(), context);
			for (DomElement node : root.selectChildNodes("module")) {
				Module module = new Module();
				module.setAppid(app[0]);
				module.setAppType(app[1]);
				module.setModulename(node.getAttribute("name"));
				module.setUrl(node.getAttribute("url"));
				module.setParam(node.getAttribute("param"));
				module.setScheme(node.getAttribute("scheme"));
				module.setPayload("1".equals(node.getAttribute("payload")));
				list.add(module);
			}
		}
		return list;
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
