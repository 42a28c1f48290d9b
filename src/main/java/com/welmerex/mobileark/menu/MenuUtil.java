package com.welmerex.mobileark.menu;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The tabs of the main screen and the licence checks.
 */
public class MenuUtil {

	/**
	 * Where the contact server's login answer ("license.modules", comma separated module names)
	 * is kept: SharedPreferences LICENSE_PREFS, key LICENSE_MODULES_KEY. Nothing else grants a
	 * module.
	 */
	public static final String LICENSE_PREFS = "mobark_license";
	public static final String LICENSE_MODULES_KEY = "license.modules";

	public static ArrayList<Menu> getMenus(Context context) {
		return MenuParser.getInstance().getLocalMenuList(context);
	}

	/** The tab with this id in the menu file, or null. */
	public static Menu getLocalMenuById(Context context, String id) {
		for (Menu menu : getMenus(context)) {
			if (menu.getId().equals(id)) {
				return menu;
			}
		}
		return null;
	}

	public static Menu getMenuById(Context context, String id) {
		return getLocalMenuById(context, id);
	}

	/** A page is licensed when it is in the loaded menu list. */
	public static boolean isLicensePage(Context context, String id) {
		return getLocalMenuById(context, id) != null;
	}

	/** A module is licensed when the contact server's login answer granted it. */
	public static boolean isLicenseModule(Context context, String name) {
		SharedPreferences sp = context.getSharedPreferences(LICENSE_PREFS, Context.MODE_PRIVATE);
		String modules = sp.getString(LICENSE_MODULES_KEY, "");
		for (String module : Arrays.asList(modules.split(","))) {
			if (module.trim().equals(name)) {
				return true;
			}
		}
		return false;
	}
}
