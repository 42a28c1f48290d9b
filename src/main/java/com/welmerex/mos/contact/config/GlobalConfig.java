package com.welmerex.mos.contact.config;

import android.content.Context;

import com.welmerex.mobileark.model.GlobalSet;

import java.io.File;

/**
 * State of the contact (MOS) session: filled from the contact login answer and read by the
 * contact, IM and channel code.
 */
public class GlobalConfig {
	/** Key of the contact SQLCipher database; the app's data key. */
	public static String dbkey = GlobalSet.ENKEY;
	/** Base name of the contact database file; the per-user file is username + "_" + this. */
	public static String mDataFileBaseName = "contact_ecrypto.db";
	public static String mDataFileName = "";
	public static String mSessionId = "";
	/** true: the org tree is browsed online instead of from the local database. */
	public static boolean mdatatypeisonline = false;
	/** "1" hides friends, "2" hides the organisation. */
	public static String contactpolicy = "0";
	public static boolean enableVirtualGroup = false;
	public static String mOrgName = "";
	public static String user_displayname = "";
	public static String userId = "";
	public static String memeberId = "";
	/** Main group first, vice groups after, comma separated. */
	public static String groupId = "";
	public static String groupfullid = "";
	public static String groupname = "";

	public static String im_account = "";
	public static String im_password = "";
	public static String im_appid = "";
	public static String im_apptoken = "";
	/** "3" selects the Fhim back end, anything else Yuntongxun. */
	public static String im_isusable = "";
	public static String im_grouptype = "";

	/**
	 * The user's private contact directory in the app's files dir.
	 */
	public static File getPrivateDirByUser(Context ctx, String username) {
		return new File(ctx.getFilesDir(), "contact" + File.separator + username);
	}

	public static boolean createPrivateDirByUser(Context ctx, String username) {
		File dir = getPrivateDirByUser(ctx, username);
		return dir.exists() || dir.mkdirs();
	}

	public static boolean deletePrivateDirByUser(Context ctx, String username) {
		return deleteDir(getPrivateDirByUser(ctx, username));
	}

	private static boolean deleteDir(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
		return !dir.exists() || dir.delete();
	}
}
