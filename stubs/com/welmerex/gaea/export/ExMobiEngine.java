/*
 * Stand-in for the ExMobi engine (not rebuilt): the engine's static API. Once initialised it keeps
 * the apps it installs in its own folder (files/exmobi/apps/<appid>, the package unzipped, read
 * from its config.xml); an update unpacks the new package over the app, a removal deletes it.
 * Opening an app makes it the running app (no pages are drawn); push messages are kept in the
 * order they came. Calls before init answer ENGINE_MISSING.
 */
package com.welmerex.gaea.export;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ExMobiEngine {
	public static final int WHAT_SETUP = 1;
	public static final int WHAT_UPDATE = 2;
	public static final int WHAT_REMOVE = 3;
	/** Error code: the engine was not initialised. */
	public static final int ENGINE_MISSING = -1;
	/** Error code: the package is not an app (unreadable, or without config.xml). */
	public static final int BAD_PACKAGE = -2;
	/** Error code: no such app is installed. */
	public static final int NO_APP = -3;

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private static ExMobiSettingInfo settingInfo;
	private static File baseDir;
	private static ExMobiRegisterInfo registerInfo;
	private static String runningApp;
	private static String runningParam;
	private static final List<ExMobiPushInfo> pushes = new ArrayList<ExMobiPushInfo>();

	public static void init(Context context, ExMobiSettingInfo setting, ExMobiRegisterInfo register) {
		settingInfo = setting;
		registerInfo = register;
		baseDir = new File(context.getApplicationContext().getFilesDir(), "exmobi");
		new File(baseDir, "data/tmp").mkdirs();
		com.welmerex.gaea.client.core.ClientContext.init(context);
	}

	/** The client id the engine was registered with, or null before init. */
	public static String getClientId() {
		return settingInfo == null ? null : settingInfo.clientid;
	}

	/** The engine's storage root (files/exmobi), once initialised. */
	public static File getBaseDir() {
		return baseDir;
	}

	public static boolean isInit() {
		return settingInfo != null;
	}

	private static File appDir(Context context, String appId) {
		return new File(context.getApplicationContext().getFilesDir(), "exmobi/apps/" + appId);
	}

	public static boolean isAppExist(Context context, String appId) {
		return isInit() && appId != null && new File(appDir(context, appId), "config.xml").isFile();
	}

	public static ExMobiAppInfo getAppInfo(Context context, String appId) {
		if (!isAppExist(context, appId)) {
			return null;
		}
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(appDir(context, appId), "config.xml"));
			ExMobiAppInfo info = new ExMobiAppInfo();
			info.appId = appId;
			info.appName = text(doc, "appname");
			info.version = text(doc, "version");
			return info;
		} catch (Exception e) {
			return null;
		}
	}

	private static String text(Document doc, String tag) {
		NodeList list = doc.getElementsByTagName(tag);
		return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
	}

	/** Path of an app's difference package: the engine keeps none, packages are whole. */
	public static String getDifferencePath(Context context, String appId) {
		return null;
	}

	public static void setupApp(Context context, String appId, String path, ExMobiEngineListener listener) {
		answer(WHAT_SETUP, unpack(context, appId, path, true), listener);
	}

	public static void upadateApp(Context context, String appId, int updateState, String patchPath,
			ExMobiEngineListener listener) {
		answer(WHAT_UPDATE, unpack(context, appId, patchPath, false), listener);
	}

	public static void removeApp(Context context, String appId, ExMobiEngineListener listener) {
		int code = 0;
		if (!isInit()) {
			code = ENGINE_MISSING;
		} else if (!isAppExist(context, appId)) {
			code = NO_APP;
		} else {
			delete(appDir(context, appId));
			if (appId.equals(runningApp)) {
				runningApp = null;
			}
		}
		answer(WHAT_REMOVE, code, listener);
	}

	/** Unzips the package into the app's folder; 0 or an error code. */
	private static int unpack(Context context, String appId, String path, boolean fresh) {
		if (!isInit()) {
			return ENGINE_MISSING;
		}
		if (!fresh && !isAppExist(context, appId)) {
			return NO_APP;
		}
		File dir = appDir(context, appId);
		File work = new File(dir.getPath() + ".new");
		delete(work);
		try {
			ZipInputStream zip = new ZipInputStream(new FileInputStream(path));
			try {
				byte[] buf = new byte[8192];
				for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
					File f = new File(work, e.getName());
					if (!f.getCanonicalPath().startsWith(work.getCanonicalPath() + File.separator)) {
						return BAD_PACKAGE;
					}
					if (e.isDirectory()) {
						f.mkdirs();
						continue;
					}
					f.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(f);
					try {
						for (int n; (n = zip.read(buf)) > 0;) {
							out.write(buf, 0, n);
						}
					} finally {
						out.close();
					}
				}
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			delete(work);
			return BAD_PACKAGE;
		}
		if (!new File(work, "config.xml").isFile()) {
			delete(work);
			return BAD_PACKAGE;
		}
		delete(dir);
		dir.getParentFile().mkdirs();
		return work.renameTo(dir) ? 0 : BAD_PACKAGE;
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	public static void openApp(Context context, String appId, String param) {
		if (isAppExist(context, appId)) {
			runningApp = appId;
			runningParam = param;
		}
	}

	/** The start parameter the running app was opened with. */
	public static String getRunningParam() {
		return runningParam;
	}

	public static void exitApp(Context context) {
		runningApp = null;
		runningParam = null;
	}

	public static void exit(Context context) {
		exitApp(context);
		settingInfo = null;
		registerInfo = null;
	}

	public static void pushNotify(Context context, ExMobiPushInfo pushInfo) {
		synchronized (pushes) {
			pushes.add(pushInfo);
		}
	}

	public static void openPushPage(Context context, ExMobiPushInfo pushInfo) {
		pushNotify(context, pushInfo);
	}

	/** The push messages the engine was handed, oldest first. */
	public static List<ExMobiPushInfo> getPushes() {
		synchronized (pushes) {
			return new ArrayList<ExMobiPushInfo>(pushes);
		}
	}

	public static void initExMobiFontSize(Context context) {
	}

	public static String getSdkVersion(Context context) {
		return "standin-1.0";
	}

	/** No engine pages are drawn, so there is no engine activity. */
	public static Activity getTopActivity() {
		return null;
	}

	public static String getRunningApp() {
		return runningApp;
	}

	private static void answer(final int what, final int code, final ExMobiEngineListener listener) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (code == 0) {
					listener.onSuccess(what);
				} else {
					listener.onError(what, code);
				}
			}
		});
	}
}
