/*
 * Collects the apps on the device for the current ecid. It scans per-app folders for a parsable
 * config.xml, merges in apps recorded in ExmobiDB, and turns each into an AppDataInfo. Other
 * methods apply server-sent lists: they download and register new apps, remove dropped ones,
 * prompt for mandatory installs, and sync extension modules against the locally stored module
 * list. Uninstalling depends on the app kind: Exmobi apps go through ExmobiUtil.removeApp with
 * database and icon cleanup, HTML5 and still-waiting Android apps only lose their widget, and
 * installed Android packages go to the system uninstaller. createDesktopUserAppconfigXml writes
 * the tags that getAppDataInfo reads back.
 */
package com.welmerex.mobileark.biz.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.welmerex.exmobi.ExmobiDB;
import com.welmerex.exmobi.ExmobiListener;
import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.gaea.export.ExMobiAppInfo;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.obj.AppModule;
import com.welmerex.mobileark.pad.fragment.app.AppStoreListPadFragment;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.activity.app.AppStoreActivity;
import com.welmerex.mobileark.ui.adapter.AppGridAdapter;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.ui.widget.WaitDialog;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.DomElement;
import com.welmerex.util.DomParser;
import com.welmerex.util.FileUtils;
import com.welmerex.util.L;
import com.welmerex.util.UAANickNames;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;

/**
 * Holds only static helpers and no fields; all shared state is reached through Global, AppManager
 * and ExmobiDB.
 */
public class AppUtils {

	/**
	 * Returns null only when the app directory cannot be listed and ExmobiDB yields no apps;
	 * otherwise folder apps come first, then Exmobi apps. A folder is kept only if its config.xml
	 * parses, its appid equals the folder name, and the app is waiting to install (application.apk
	 * present), is an installed Android package, or is HTML5.
	 */
	public static ArrayList<AppDataInfo> getAllAppDataInfo() {
		ArrayList<AppDataInfo> appList = null;
		String curPath = Utils.getAppDirectory();
		File dir = new File(curPath);
		// listFiles gives null for a missing path or a non-directory; the folder scan is then
		// skipped, but Exmobi apps are still merged below.
		File[] subdirs = dir.listFiles();
		if (subdirs != null) {

			appList = new ArrayList<AppDataInfo>();
			Context context = Global.getInstance().getContext();

			for (int i = 0; i < subdirs.length; i++) {
				File JSubDir = subdirs[i];

				if (JSubDir == null || !JSubDir.isDirectory()) {
					continue;
				}
				String foloderName = JSubDir.getName();
				String appDirectory = Utils.getAppDirectory(foloderName);
				String apkFile = appDirectory + "/application.apk";
				// Resolves the folder's config.xml under the apps root for the current ecid, with
				// the folder name lowercased by getAppIdFilePath.
				String appPath = AppUtils.getAppIdFilePath(foloderName,
						"config.xml", context);

				File f_servicexml = new File(appPath);
				if (!f_servicexml.exists() || appPath.length() <= 0) {
					continue;
				}
				AppDataInfo info = AppUtils.getAppDataInfo(appPath, context);
				if (info == null) {
					continue;
				}
				L.d("===============INFO================" + info.name_);
				info.name_ = info.name_.replaceAll("&amp;", "&")
						.replaceAll("&lt;", "<").replaceAll("&gt;", ">").trim();

				// The comparison is exact and case-sensitive, so a folder whose config names a
				// different appid is dropped.
				if (foloderName.equals(info.appid_)) {

					// The Android package falls back to the appid when packageAndroid is empty, so
					// appIsInstalled always gets a name to check.
					String pkg = StringUtils.isNotEmpty(info.apppackage) ? info.apppackage
							: info.appid_;
					// A downloaded APK marks the app as waiting to install; it is listed whether
					// or not the package is already on the device, and isInstalled records which.
					if (new File(apkFile).exists()) {
						info.waitInstall = true;
						boolean isInstalled = AppUtils.appIsInstalled(
								pkg, context);
						info.isInstalled = isInstalled;
					} else {
						boolean isInstalled = false;
						if (info.isAndroid()) {
							isInstalled = AppUtils.appIsInstalled(pkg,
									context);
							info.isInstalled = isInstalled;
						} else if (info.isHtml5()) {
							isInstalled = true;
						}
						if (!isInstalled) {
							continue;
						}
					}

				} else {
					continue;
				}
				appList.add(info);
			}
		}
		// Exmobi apps are appended after the folder apps; the list is created here if the folder
		// scan produced none.
		ArrayList<AppDataInfo> exmobiApp = getExmobiApp();
		if (exmobiApp != null && exmobiApp.size() > 0) {
			if (appList == null) {
				appList = new ArrayList<AppDataInfo>();
			}
			appList.addAll(exmobiApp);
		}
		return appList;
	}

	/**
	 * Never returns null. ExmobiDB maps each appId to a size text for the current ecid. Ids that
	 * ExmobiUtil cannot resolve to an app with a non-empty appId are left out. The order follows
	 * HashMap iteration, so it is not fixed.
	 */
	public static ArrayList<AppDataInfo> getExmobiApp() {
		ArrayList<AppDataInfo> appList = new ArrayList<AppDataInfo>();
		HashMap<String, String> list = ExmobiDB.getInstance().queryAll(
				Global.getInstance().getSettinfo().getEcid());
		Context context = Global.getInstance().getContext();
		// ExmobiUtil must be initialised before getAppById; this call passes no server URLs,
		// unlike the one in uninstallApp.
		if (!ExmobiUtil.isInit()) {
			ExmobiUtil.init(context, null, null,
					ActivityUtil.isPad(context));
		}
		if (list != null) {
			Set<String> keySet = list.keySet();
			Iterator<String> it = keySet.iterator();
			while (it.hasNext()) {
				String appId = it.next();
				ExMobiAppInfo app = ExmobiUtil.getAppById(context, appId);
				if (app != null && StringUtils.isNotEmpty(app.appId)) {
					AppDataInfo mobileAppInfo = AppUtils
							.doParseMobileAppInfo(app);
					// The value stored for this id in ExmobiDB becomes the size text shown for the
					// app.
					mobileAppInfo.appSizeDescription_ = list.get(appId);
					appList.add(mobileAppInfo);
				}
			}
		}
		return appList;
	}

	/**
	 * Maps an Exmobi app to an AppDataInfo with apptype "1" and waitInstall false; returns null
	 * only for null input. An icon left at either older download location (<id>.png, or
	 * <ecid>/<id>.png) is moved to the app's image/logo.png.
	 */
	private static AppDataInfo doParseMobileAppInfo(ExMobiAppInfo exMobiAppInfo) {
		AppDataInfo app = null;
		if (exMobiAppInfo != null) {
			app = new AppDataInfo();
			app.appid_ = exMobiAppInfo.appId;
			app.apptype = "1";
			app.name_ = exMobiAppInfo.appName;
			String iconPath = AppUtils.getAppImageAbsolutePath(app);
			String ecid = Global.getInstance().getSettinfo().getEcid();

			String olddir = Utils.getExmobiAppDownLoadFilePath(app.appid_
					+ ".png");
			String olldir2 = Utils.getExmobiAppDownLoadFilePath(String.format(
					"%s/%s.png", ecid, app.appid_));
			File oldfile = new File(olddir);
			File oldfile2 = new File(olldir2);

			File newfile = new File(iconPath);
			// renameTo cannot create folders, so the parent of the target icon is made first.
			if (!newfile.getParentFile().exists()) {
				newfile.getParentFile().mkdirs();
			}
			// The first location wins; if both exist, the second file is left where it is.
			if (oldfile.exists()) {
				oldfile.renameTo(newfile);
			} else if (oldfile2.exists()) {
				oldfile2.renameTo(newfile);
			}
			// A missing or zero-length icon falls back to the bundled default image path.
			app.icon_ = (newfile.exists() && newfile.length() > 0) ? newfile
					.getAbsolutePath() : "sys:res/image/mobark_work_app_default.png";

			app.version_ = exMobiAppInfo.version;
			app.waitInstall = false;
			L.d("test", app.toString());
		}
		return app;
	}

	/**
	 * Installed means PackageManager knows the package. NameNotFoundException is logged and turned
	 * into false; any other exception propagates to the caller.
	 */
	public static boolean appIsInstalled(String packageName, Context context) {
		L.d("xxxxxxxxxxxxxxxxxxxx", "----------appIsInstalled------------");
		try {
			context.getPackageManager().getPackageInfo(packageName, 1);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			L.d("xxxxxxxxxxxxxxxxxxxx",
					"----------appIsInstalled return false------------");
			return false;
		}
		L.d("xxxxxxxxxxxxxxxxxxxx",
				"----------appIsInstalled return true------------");
		return true;
	}

	/**
	 * If filename already starts with the file root path, it is returned as is. Otherwise the
	 * folder is appid itself when appid starts with the app system path, or
	 * <appSysPath>apps[/<ecid>]/<appid lowercased>. After that the filename is appended and every
	 * "sys:" and "res:" is removed. Example: system path P, ecid E, appid "Foo", filename
	 * config.xml gives P + "apps/E/foo/config.xml".
	 */
	private static String getAppIdFilePath(String appid, String filename,
			Context context) {
		StringBuffer absolutepath = new StringBuffer();
		String apppath = Utils.getAppSysPath();
		String fileRootPath = AppConstant.getFileRootPath(context);
		if (!filename.startsWith(fileRootPath)) {
			if (appid.startsWith(apppath)) {
				absolutepath.delete(0, absolutepath.length());
				absolutepath.append(appid);
			} else {
				absolutepath.append(apppath);
				absolutepath.append("apps");
				String ecid = Global.getInstance().getSettinfo().getEcid();
				// With no ecid the segment is left out, giving <appSysPath>apps/<appid>.
				if (StringUtils.isNotEmpty(ecid)) {
					absolutepath.append('/').append(ecid);
				}
				absolutepath.append('/').append(appid.toLowerCase());
			}
			if (filename != null)
				absolutepath.append('/').append(filename);
			// replace strips every occurrence of the prefixes, not only a leading one.
			String path = absolutepath.toString().replace("sys:", "")
					.replace("res:", "");
			filename = path;
		}
		return filename;
	}

	/**
	 * Returns null when the file does not parse into a root element; otherwise it delegates to the
	 * element-based overload.
	 */
	public static AppDataInfo getAppDataInfo(String path, Context context) {
		DomElement appDomElement = DomParser.parseXmlFile(path, context);
		return appDomElement == null ? null : getAppDataInfo(path,
				appDomElement, context);
	}

	/**
	 * Never returns null. Each known child element of the config root fills its field, and a
	 * missing element leaves the field at its default. appid is read first because the icon path
	 * below is built from it. When filesizeAndroid is present, it overrides the size values taken
	 * from filesize.
	 */
	public static AppDataInfo getAppDataInfo(String path, DomElement node,
			Context context) {
		AppDataInfo result = new AppDataInfo();
		DomElement DomAppId = node.selectChildNode("appid");
		if (DomAppId != null)
			result.appid_ = DomAppId.getText();
		DomElement DomVerSion = node.selectChildNode("version");
		if (DomVerSion != null) {
			result.serversion_ = DomVerSion.getText();
			// version fills both serversion_ and version_, so a freshly parsed config never looks
			// outdated against itself.
			result.version_ = result.serversion_; // 视版本为业务版本
		}
		DomElement DomDate = node.selectChildNode("date");
		if (DomDate != null)
			result.date_ = DomDate.getText();
		DomElement DomDescription = node.selectChildNode("description");
		if (DomDescription != null)
			result.description_ = DomDescription.getText();
		DomElement DomName = node.selectChildNode("appname");
		if (DomName != null)
			result.name_ = DomName.getText();
		DomElement DomAuthor = node.selectChildNode("vendor");
		if (DomAuthor != null) {
			result.authorText_ = DomAuthor.getText();
			result.email_ = DomAuthor.getAttribute("email");
			result.href_ = DomAuthor.getAttribute("url");
		}
		DomElement DomHomePage = node.selectChildNode("homepage");
		if (DomHomePage != null) {
			result.homeurl_ = DomHomePage.getAttribute("src");
			result.defaultSrc_ = DomHomePage.getAttribute("defaultsrc");
		}
		DomElement DomIcon = node.selectChildNode("icon");
		if (DomIcon != null) {
			// 应用镜像，根据ecid来区分图标保存位置
			result.icon_ = "res:image/logo.png";
			// The icon element's attributes are ignored. substring(4) strips "res:", so ecid "E1"
			// and appid "Foo" give "apps/E1/foo/image/logo.png". A null appid drops the id
			// segment.
			result.icon_ = String.format(
					"%s/%s%s",
					"apps",
					Global.getInstance().getSettinfo().getEcid(),
					AppUtils.getAppStoreFilePath(result.appid_,
							result.icon_.substring(4)));
			// The relative path is checked under the file root, and a missing logo switches icon_
			// to the bundled default.
			String iconPath = String.format("%s%s",
					AppConstant.getFileRootPath(context), result.icon_);
			result.icon_ = new File(iconPath).exists() ? result.icon_
					: "sys:res/image/mobark_work_app_default.png";
		}
		DomElement DomApptype = node.selectChildNode("apptype");
		if (DomApptype != null) {
			result.apptype = DomApptype.getText();
		}
		DomElement DomSize = node.selectChildNode("filesize");
		if (DomSize != null) {
			// The filesize text is parsed as a number and truncated to int, e.g. "1.5" gives 1.
			result.appSize_ = (int) Utils.parseToFloat(DomSize.getText(), 0);
			// The same parsed number is also formatted into a readable size text.
			result.appSizeDescription_ = Utils
					.getNetFileSizeDescription(Utils.parseToFloat(
							DomSize.getText(), 0));
		}
		// "0.0" means no size: the description becomes empty and appSize_ keeps any value from
		// filesize. Example "2048": appSize_ becomes 2048, and the description becomes
		// parseNetSize(2048).
		DomElement DomAndroidSize = node.selectChildNode("filesizeAndroid");
		if (DomAndroidSize != null) {
			String appsize = DomAndroidSize.getText();
			if (appsize.equals("0.0")) {
				result.appSizeDescription_ = "";
			} else {
				result.appSizeDescription_ = appsize;
			}
			if (StringUtils.isNotEmpty(result.appSizeDescription_)) {
				float appSize = Utils.parseToFloat(result.appSizeDescription_,
						0);
				result.appSize_ = (int)appSize;
				String netSize = Utils.parseNetSize(appSize);
				result.appSizeDescription_ = netSize;
			}
		}
		DomElement Dompackage = node.selectChildNode("packageAndroid");
		if (Dompackage != null) {
			result.apppackage = Dompackage.getText().trim();
		}
		DomElement Domactivity = node.selectChildNode("activity");
		if (Domactivity != null) {
			result.appactivity = Domactivity.getText();
		}
		DomElement iscomponent = node.selectChildNode("iscomponent");
		if (iscomponent != null) {
			result.iscomponent = iscomponent.getText();
		}
		DomElement browseropentypeDom = node
				.selectChildNode("browseropentype");
		if (browseropentypeDom != null) {
			// Only the exact text "3" sets openBySafeBrowser; any other text sets it false.
			result.openBySafeBrowser = browseropentypeDom.getText().equals("3");
		}
		DomElement html5ModuleDom = node.selectChildNode("html5module");
		if (html5ModuleDom != null) {
			result.html5Module = html5ModuleDom.getText();
		}
		DomElement indexHtmlDom = node.selectChildNode("indexhtml");
		if (indexHtmlDom != null) {
			// indexhtml is resolved against the config's folder. For path a/b/config.xml and text
			// index.html, indexHtml is a/b/index.html. A path with no slash gives an empty prefix.
			String s = path.substring(0, path.lastIndexOf("/") + 1);
			result.indexHtml = s + indexHtmlDom.getText();
			result.defaultHtmlName = indexHtmlDom.getText();
		}

		DomElement hiddenBackDom = node.selectChildNode("hiddenbackbutton");
		if (hiddenBackDom != null) {
			result.hiddenBackButton = hiddenBackDom.getText();
		}
		DomElement hiddenCloseDom = node.selectChildNode("hiddenclosebutton");
		if (hiddenCloseDom != null) {
			result.hiddenCloseButton = hiddenCloseDom.getText();
		}
		DomElement hiddenMenuDom = node.selectChildNode("hiddenmenubutton");
		if (hiddenMenuDom != null) {
			result.hiddenMenuButton = hiddenMenuDom.getText();
		}
		DomElement hiddenTitleDom = node.selectChildNode("hiddentitlebutton");
		if (hiddenTitleDom != null) {
			result.hiddenTitleButton = hiddenTitleDom.getText();
		}

		return result;
	}

	/**
	 * Example: ("Foo", "image/logo.png") gives "/foo/image/logo.png"; a null appId gives
	 * "/image/logo.png". The leading slash is what getAppDataInfo's "%s/%s%s" format relies on.
	 */
	public static String getAppStoreFilePath(String appId, String filename) {
		StringBuffer path = new StringBuffer();
		if (appId != null)
			path.append("/").append(appId.toLowerCase());
		path.append('/');
		path.append(filename);
		return path.toString();
	}

	/**
	 * Apps that are none of Exmobi, HTML5 or Android are ignored. The confirm action sits on the
	 * negative button and cancel on the positive one. Exmobi, HTML5 and waiting Android apps ask
	 * first. An installed Android package opens the system uninstaller, and any other Android app
	 * only loses its widget.
	 */
	public static void uninstallApp(final Context mContext,
			final AppDataInfo appItem, final BaseAdapter adapter,
			final boolean isShowDialog) {
		if (appItem.isExmobi()) {
			Drawable icon = FileUtils.getDrawable(appItem.icon_, mContext);
			String name = appItem.name_;
			// builder it then show it
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(
					mContext);
			customBuilder
					.setIcon(icon)
					.setTitle(name)
					.setMessage(R.string.app_uninstall_message)
					.setNegativeButton(R.string.item_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									// The wait dialog is built on the foreground activity rather
									// than mContext. It is shown only when isShowDialog is set and
									// that activity is not finishing.
									Activity currentActivity = ActivityManager
											.getScreenManager()
											.currentActivity();
									final Dialog waitDialog = WaitDialog
											.createLoadingDialog(
													currentActivity,
													Utils.getString(R.string.app_uninstalling));
									if (isShowDialog) {
										if (!currentActivity.isFinishing()) {
											waitDialog
													.setCanceledOnTouchOutside(false);
											waitDialog.show();
										}
									}
									// mobile ark 与exmobi的关联
									if (!ExmobiUtil.isInit()) {
										// If initialisation throws, the uninstall is not attempted;
										// the failure is logged and reported.
										try {
											// This initialisation passes the BCS server URLs,
											// which getExmobiApp's does not.
											ExmobiUtil
													.init(mContext,
															GlobalSet.BCS_URL,
															GlobalSet.BCSSSL_URL,
															ActivityUtil
																	.isPad(mContext));
											// The removal call sits inside the try, so an
											// exception it throws synchronously is also reported
											// as an uninstall failure.
											uninstallExmobiApp(mContext,
													appItem, adapter,
													isShowDialog, waitDialog);
										} catch (Exception e) {
											L.d("Exmobi init",
													e.getMessage());
											if (isShowDialog) {
												waitDialog.dismiss();
											}
											Toast.makeText(mContext,
													Utils.getString(R.string.app_uninstall_fail),
													Toast.LENGTH_SHORT).show();
										}
									} else {
										uninstallExmobiApp(mContext, appItem,
												adapter, isShowDialog,
												waitDialog);
									}

									// The confirm dialog closes at once; the wait dialog stays
									// open until a removal callback dismisses it.
									dialog.dismiss();
								}
							})
					.setPositiveButton(R.string.item_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
		} else if (appItem.isHtml5()) {
			Drawable icon = FileUtils.getDrawable(appItem.icon_, mContext);
			String name = appItem.name_;
			// builder it then show it
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(
					mContext);
			customBuilder
					.setIcon(icon)
					.setTitle(name)
					.setMessage(R.string.app_uninstall_message)
					.setNegativeButton(R.string.item_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Nothing is deleted from disk on this path. The app is
									// dropped by removing its widget, after an analytics event
									// tagged with the pad or phone store screen name.
									MobileArkUAAAgent
											.getInstance(
													Global.getInstance()
															.getContext())
											.onEvent(
													"MP_APP_UNINSTALL",
													UAANickNames.MP_APP_UNINSTALL,
													ActivityUtil.isPad(Global
															.getInstance()
															.getContext()) ? AppStoreListPadFragment.class
															.getSimpleName()
															: AppStoreActivity.class
																	.getSimpleName());
									L.d("-------------################################+MP_APP_UNINSTALL"
											+ appItem.name_);

									AppManager.getInstance().removeWidget(
											appItem, mContext);
									Toast.makeText(
											mContext,
											Utils.getString(R.string.app_uninstall_success),
											Toast.LENGTH_SHORT).show();
									if (adapter != null) {
										if (adapter instanceof AppGridAdapter) {
											((AppGridAdapter) adapter)
													.setShowItemDelIcon(-1,
															false);
										}
										adapter.notifyDataSetChanged();
									}
									// Unlike the waiting-Android path, HTML5 removal also shows a
									// success toast and broadcasts the workspace refresh.
									AppUtils.refreshWorkSpaceStatus(mContext);
									dialog.dismiss();
								}
							})
					.setPositiveButton(R.string.item_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
		} else if (appItem.isAndroid()) {
			// waitInstall is set by getAllAppDataInfo when application.apk is still in the app
			// folder.
			boolean waitInstall = appItem.waitInstall;
			if (waitInstall) {
				Drawable icon = FileUtils.getDrawable(appItem.icon_, mContext);
				String name = appItem.name_;
				// builder it then show it
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(
						mContext);
				customBuilder
						.setIcon(icon)
						.setTitle(name)
						.setMessage(R.string.app_uninstall_message)
						.setNegativeButton(R.string.item_ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										MobileArkUAAAgent
												.getInstance(
														Global.getInstance()
																.getContext())
												.onEvent(
														"MP_APP_UNINSTALL",
														UAANickNames.MP_APP_UNINSTALL,
														ActivityUtil.isPad(Global.getInstance().getContext()) ? AppStoreListPadFragment.class.getSimpleName()
																: AppStoreActivity.class
																		.getSimpleName());
										L.d("-------------################################+MP_APP_UNINSTALL"
												+ appItem.name_);
										// Only the widget is removed; no toast or workspace
										// refresh follows here, unlike the HTML5 path.
										AppManager.getInstance().removeWidget(appItem,
												mContext);
										if (adapter != null) {
											if (adapter instanceof AppGridAdapter) {
												((AppGridAdapter) adapter)
														.setShowItemDelIcon(-1,
																false);
											}
											adapter.notifyDataSetChanged();
										}
										dialog.dismiss();
									}
								})
						.setPositiveButton(R.string.item_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create().show();

			} else {
				// An installed package goes to the system uninstaller via ACTION_DELETE with a
				// package: URI. The outcome is not observed, and neither the widget nor the
				// adapter is touched here.
				String apppackage = appItem.apppackage;
				boolean appIsInstalled = appIsInstalled(apppackage, mContext);
				if (appIsInstalled) {
					Uri uri = Uri.parse("package:" + apppackage);
					Intent intent = new Intent(Intent.ACTION_DELETE, uri);
					mContext.startActivity(intent);
				} else {
					// A package that is neither waiting nor installed is treated as already gone,
					// so only its widget is removed.
					AppManager.getInstance().removeWidget(appItem, mContext);

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}

		}
	}

	/**
	 * On success the steps run in order: close the wait dialog, log the event, delete the icon,
	 * delete the ExmobiDB record for this ecid, toast, remove the widget, and redraw the adapter.
	 * Grid adapters also reset and reload modules. The module records are deleted next, and the
	 * refresh is broadcast last. On error only the dialog is closed and a failure toast is shown;
	 * nothing local is removed.
	 */
	private static void uninstallExmobiApp(final Context mContext,
			final AppDataInfo appItem, final BaseAdapter adapter,
			final boolean isShowDialog, final Dialog waitDialog) {
		ExmobiUtil.removeApp(mContext, appItem.appid_, new ExmobiListener() {
			@Override
			public void onSuccess(final int operationType) {
				if (isShowDialog) {
					if (waitDialog != null) {
						waitDialog.dismiss();
					}
				}
				MobileArkUAAAgent
						.getInstance(Global.getInstance().getContext())
						.onEvent(
								"MP_APP_UNINSTALL",
								UAANickNames.MP_APP_UNINSTALL,
								ActivityUtil
										.isPad(Global.getInstance().getContext()) ? AppStoreListPadFragment.class
										.getSimpleName() : AppStoreActivity.class
										.getSimpleName());
				L.d("##################+MP_APP_UNINSTALL#################"
						+ appItem.name_);
				AppUtils.deleteExmobiAppIcon(appItem);
				ExmobiDB.getInstance().delete(appItem.appid_,
						Global.getInstance().getSettinfo().getEcid());
				Toast.makeText(mContext,
						Utils.getString(R.string.app_uninstall_success),
						Toast.LENGTH_SHORT).show();
				AppManager.getInstance().removeWidget(appItem, mContext);
				if (adapter != null) {
					if (adapter instanceof AppGridAdapter) {
						AppGridAdapter appAdapter = (AppGridAdapter) adapter;
						appAdapter.setShowItemDelIcon(-1, false);
						appAdapter.refreshModule();
					}
					adapter.notifyDataSetChanged();
				}
				ExmobiDB.getInstance().deleteModluesByAppId(appItem.appid_,
						appItem.apptype);
				AppUtils.refreshWorkSpaceStatus(mContext);

			}

			public void onError(int operationType, int errorcode) {
				if (isShowDialog) {
					if (waitDialog != null) {
						waitDialog.dismiss();
					}
				}
				Toast.makeText(mContext,
						Utils.getString(R.string.app_uninstall_fail),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 刷新安装列表
	public static void refreshInstallList(
			ArrayList<AppDataInfo> installAppList, Context context) {
		// A null or empty list does nothing. Exmobi and HTML5 apps are logged and passed to
		// AppBiz.doDown with the same flags. Android apps are not downloaded as packages here: the
		// old app folder is deleted and only the logo is fetched into image/logo.png.
		if (installAppList != null && installAppList.size() > 0) {
			for (AppDataInfo appDataInfo : installAppList) {
				if (appDataInfo.isExmobi()) {
					MobileArkUAAAgent
							.getInstance(Global.getInstance().getContext())
							.onEvent(
									"MP_APP_INSTALL",
									UAANickNames.MP_APP_INSTALL,
									ActivityUtil
											.isPad(Global.getInstance()
													.getContext()) ? AppStoreListPadFragment.class
											.getSimpleName()
											: AppStoreActivity.class
													.getSimpleName());
					L.d("##################+MP_APP_INSTALL#################"
							+ appDataInfo.appid_);
					AppBiz.doDown(appDataInfo, context, true, false, false,
							false);
				} else if (appDataInfo.isHtml5()) {
					MobileArkUAAAgent
							.getInstance(Global.getInstance().getContext())
							.onEvent(
									"MP_APP_INSTALL",
									UAANickNames.MP_APP_INSTALL,
									ActivityUtil
											.isPad(Global.getInstance()
													.getContext()) ? AppStoreListPadFragment.class
											.getSimpleName()
											: AppStoreActivity.class
													.getSimpleName());
					L.d("##################+MP_APP_INSTALL#################"
							+ appDataInfo.appid_);
					AppBiz.doDown(appDataInfo, context, true, false, false,
							false);
				} else if (appDataInfo.isAndroid()) {
					// 处理android应用后台安装
					String url = Global
							.getInstance()
							.getImageUrl(
									appDataInfo.artworkurl);
					String targetpath = Utils
							.getAppDirectory(appDataInfo.appid_);
					File appdirectory = new File(targetpath);
					if (appdirectory.exists()) {
						FileUtils.deleteFolder(appdirectory);
					}
					// The folder is cleared before the logo path is rebuilt, so any earlier
					// config.xml or APK there is gone before the download starts.
					targetpath = getAppImageAbsolutePath(appDataInfo);
					FileUtils.createNewFile(targetpath);
					FinalHttp finalHttp = FinalHttp.newInstance();
					finalHttp.download(url, targetpath, false,
							new AjaxCallBack<File>() {
								@Override
								public void onSuccess(File file, Header[] headers) {
									// config.xml is written only after the logo arrives; widgets
									// are rescanned afterwards so the new config is picked up. A
									// failure only logs, and writes no config and sends no
									// refresh.
									createDesktopUserAppconfigXml(
											appDataInfo, context);
									AppManager.getInstance().searchInstalledWidget();
									AppUtils.refreshWorkSpaceStatus(context);
								}

								@Override
								public void onFailure(Throwable t, String strMsg) {
									L.d(
											"download user androidApp logo failure ~~",
											t.getMessage());
								}
							});
				}
			}
		}
	}

	// 刷新卸载列表
	public static void refreshUninstallList(
			ArrayList<AppDataInfo> uninstallAppList, Context context) {
		// Exmobi apps lose their ExmobiDB record, widget, module records and icon; HTML5 apps lose
		// only their widget. Android apps go through uninstallApp with no adapter, so each may
		// raise a confirmation dialog or the system uninstaller.
		if (uninstallAppList != null && uninstallAppList.size() > 0) {
			boolean isSend = false;
			boolean isSend2 = false; 
			for (AppDataInfo appDataInfo : uninstallAppList) {
				if (appDataInfo.isExmobi()) {
					isSend = true;
					String ecid = Global.getInstance().getSettinfo().getEcid();
					ExmobiDB.getInstance()
							.delete(appDataInfo.appid_, ecid);
					AppManager.getInstance().removeWidget(appDataInfo, context);
					ExmobiDB.getInstance().deleteModluesByAppId(
							appDataInfo.appid_, appDataInfo.apptype);
					deleteExmobiAppIcon(appDataInfo);
					MobileArkUAAAgent.getInstance(context).onEvent(
							"MP_APP_UNINSTALL",
							UAANickNames.MP_APP_UNINSTALL,
							ActivityUtil.isPad(context) ? AppStoreListPadFragment.class
									.getSimpleName() : AppStoreActivity.class
									.getSimpleName());
					L.d("##################+MP_APP_UNINSTALL#################"
							+ appDataInfo.appid_);
				} else if (appDataInfo.isHtml5()) {
					isSend = true;
					AppManager.getInstance().removeWidget(appDataInfo, context);
					MobileArkUAAAgent.getInstance(context).onEvent(
							"MP_APP_UNINSTALL",
							UAANickNames.MP_APP_UNINSTALL,
							ActivityUtil.isPad(context) ? AppStoreListPadFragment.class
									.getSimpleName() : AppStoreActivity.class
									.getSimpleName());
					L.d("##################+MP_APP_UNINSTALL#################"
							+ appDataInfo.appid_);
				} else if (appDataInfo.isAndroid()) {
					isSend2 = true;
					uninstallApp(context, appDataInfo, null, true);
				}
			}
			// android 就不刷新了
			if (isSend && !isSend2) {
				refreshWorkSpaceStatus(context);
			}
			
		}
	}

	public static void refreshWorkSpaceStatus(Context context) {
		// 刷新我的应用车间中应用的状态
		Intent intent = new Intent();
		// The intent carries no extras; it only signals that app state changed.
		intent.setAction("com.fh.refresh.action");
		context.sendBroadcast(intent);
	}

	/**
	 * Shows a tip with msg and does nothing until confirm. Each mandatory app is matched by appid
	 * and apptype against the apps waiting to install. A match whose version_ equals the server
	 * version is installed straight from its folder. A different version, or no match at all,
	 * leads to a fresh download.
	 */
	public static void refreshMustInstallList(String msg,
			final ArrayList<AppDataInfo> mustinstallapps, final Context context) {
		if (mustinstallapps != null && mustinstallapps.size() > 0) {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(
					context);
			customBuilder
					.setIconVisible(false)
					.setTitle(R.string.app_update_tip)
					.setMessage(msg)
					.setNegativeButton(R.string.item_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The waiting list is read once, at confirm time, not when the
									// dialog is built.
									ArrayList<AppDataInfo> downloadList = AppManager
											.getInstance().getWaitInstallApp();
									for (AppDataInfo appDataInfo : mustinstallapps) {
										boolean isNeedInstall = true;
										// 判断应用是否是最新版本，不是则安装
										if(downloadList != null) {
											for(AppDataInfo appWaitInstall : downloadList) {
												if (appWaitInstall.appid_.equals(appDataInfo.appid_)
														&& appWaitInstall.apptype.equals(appDataInfo.apptype)) {
													// Versions are compared as exact strings, not with
													// compareVersion, so "1.2" and "1.2.0" count as
													// different and trigger a download.
													if (appWaitInstall.version_
															.equals(appDataInfo.serversion_)) {
														isNeedInstall = false;
													}
													break;
												}
											}
										}
										if (isNeedInstall) {
											MobileArkUAAAgent.getInstance(
													Global.getInstance()
															.getContext())
													.onEvent(
															"MP_APP_INSTALL",
															UAANickNames.MP_APP_INSTALL,
															ActivityUtil.isPad(Global.getInstance().getContext()) ? AppStoreListPadFragment.class.getSimpleName()
																	: AppStoreActivity.class
																			.getSimpleName());
											L.d("#################+MP_APP_INSTALL###############"
													+ appDataInfo.appid_);
											AppBiz.doDown(appDataInfo, context,
													true, false, false, false);
										} else {
											// android 需要直接安装
											Utils.installAndroidApp(appDataInfo.appid_,
													context);
										}
									}
									dialog.dismiss();
								}
							})
					.setPositiveButton(R.string.item_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
		}
	}

	// 刷新扩展模块方法
	public static void refreshAppModule(Context context,
			ArrayList<AppModule> modules) {
		// A null list does nothing. With local module records, modules the server dropped are
		// deleted first. Each server module whose app AppManager knows is then downloaded if it is
		// new, its md5 changed, or its folder is missing. With no local records, every module is
		// downloaded without that AppManager check and flagged as an update when ExmobiDB already
		// holds modules for it.
		if (modules != null) {
			PersonInfo personInfo = Global.getInstance().getPersonInfo();
			OaSetInfo settinfo = Global.getInstance().getSettinfo();
			ArrayList<AppModule> appModuleList = AppModuleBiz
					.getAppModuleList(personInfo.getAccount(),
							settinfo.getEcid());
			if (appModuleList != null && appModuleList.size() > 0) {
				checkServerDel(modules, appModuleList);
				for (AppModule appModule : modules) {
					AppDataInfo app = AppManager
							.getInstance()
							.getApp(appModule.getApplicationid(),
									appModule.getApptype());
					if (app != null) {
						// Cases: equal md5 with the folder present is skipped; equal md5 with the
						// folder gone is downloaded as an update; a different md5 is downloaded as
						// an update. With no local match, isNew stays true and the download runs
						// with isUpdate false.
						boolean isDownload = false;
						boolean isUpdate = false;
						boolean isNew = true;
						for (AppModule appModule2 : appModuleList) {
							if (appModule.getApplicationid().equals(
									appModule2.getApplicationid())
									&& appModule.getApptype().equals(
											appModule2.getApptype())) {
								isNew = false;
								if (appModule.getModulemd5().equals(
										appModule2.getModulemd5())) {
									// md5值相同不需下载
									if (!appModule.isLocalFolderExist()) {
										isUpdate = true;
										isDownload = true;
									} else {
										isDownload = false;
									}
								} else {
									isUpdate = true;
									isDownload = true;
								}
								break;
							}
						}
						if (isDownload || isNew) {
							AppModuleBiz.downloadModuelZip(appModule, context,
									isUpdate);
						}
					}
				}
			} else {
				String account = Global.getInstance().getPersonInfo()
						.getAccount();
				String ecid = Global.getInstance().getSettinfo().getEcid();
				for (AppModule appModule : modules) {
					ArrayList<com.welmerex.exmobi.Module> queryModules = ExmobiDB
							.getInstance().queryModules(account, ecid,
									appModule.getApplicationid(),
									appModule.getApptype());
					if (queryModules != null && queryModules.size() > 0) {
						AppModuleBiz.downloadModuelZip(appModule, context, true);
					} else {
						AppModuleBiz.downloadModuelZip(appModule, context,
								false);
					}
				}
			}
		}
	}

	/**
	 * A local module whose appid and apptype pair is absent from the server list loses its folder,
	 * its app-module record and its module records. An empty server list therefore deletes every
	 * local module.
	 */
	private static void checkServerDel(ArrayList<AppModule> serverModules,
			ArrayList<AppModule> localAppModuleList) {
		if (localAppModuleList != null) {
			for (AppModule lModule : localAppModuleList) {
				boolean isExist = false;
				for (AppModule sModule : serverModules) {
					if (lModule.getApplicationid().equals(
							sModule.getApplicationid())
							&& lModule.getApptype().equals(sModule.getApptype())) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					L.d("checkServerDel-->sever and local different.delete :"
							+ lModule.getApplicationid());
					AppManager.delModuleFolder(lModule.getApplicationid(),
							lModule.getApptype());
					ExmobiDB.getInstance().deleteAppModlueByAppId(
							lModule.getApplicationid(), lModule.getApptype());
					ExmobiDB.getInstance().deleteModluesByAppId(
							lModule.getApplicationid(), lModule.getApptype());
				}
			}
		}
	}

	/**
	 * Apps without artworkurl are skipped. The icon goes to the same image/logo.png that
	 * getAppImageAbsolutePath gives, with eight request retries. Widgets are rescanned only if
	 * AppManager still knows the app, so an icon arriving after uninstall causes no rescan.
	 */
	public static void getExmobiAppIcon(final AppDataInfo appItem) {
		if (!StringUtils.isEmpty(appItem.artworkurl)) {
			final String imageDownUrl = Global.getInstance().getImageUrl(
					appItem.artworkurl);
			final String imagePath = AppUtils
					.getAppImageAbsolutePath(appItem);
			FileUtils.createNewFile(imagePath);
			final FinalHttp getIconReq = FinalHttp.newInstance();
			getIconReq.configRequestExecutionRetryCount(8);
			getIconReq.download(imageDownUrl, imagePath, false,
					new AjaxCallBack<File>() {

						@Override
						public void onSuccess(File file, Header[] headers) {
							super.onSuccess(file, headers);
							if (AppManager.getInstance().getApp(
									appItem.appid_, appItem.apptype) != null) {
								AppManager.getInstance()
										.searchInstalledWidget();
							}
						}

						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							L.d("getExmobiAppIcon result~" + strMsg);
							// Retries are left to the request retry count configured above.
						}
					});
		}
	}

	/**
	 * Null items are ignored; otherwise the app's image/logo.png is removed.
	 */
	public static void deleteExmobiAppIcon(AppDataInfo appItem) {
		if (appItem != null) {
			String filepath = AppUtils.getAppImageAbsolutePath(appItem);
			FileUtils.deleteFileSafely(new File(filepath));
		}
	}

	public static void createDesktopUserAppconfigXml(AppDataInfo appDataInfo,
			Context context) {
		// Any exception is printed and swallowed, so a failed write leaves no config.xml and the
		// caller is not told.
		try {
			StringBuffer xml = new StringBuffer();
			// The tags written here are the ones getAppDataInfo reads back. The server's name and
			// description are escaped, as they may hold & or <. The size goes into
			// filesizeAndroid, and the icon element makes the parser look for image/logo.png.
			xml.append("<?xml version=\"1.0\"  encoding=\"UTF-8\" ?>\r\n");
			xml.append("<config>\r\n");
			xml.append("<appid>").append(appDataInfo.appid_).append("</appid>\r\n");
			xml.append("<appname>").append(StringEscapeUtils.escapeXml(appDataInfo.name_))
					.append("</appname>\r\n");
			xml.append("<version>").append(appDataInfo.serversion_)
					.append("</version>\r\n");
			// The vendor, date and screenshort values are fixed, and the server's filesize is
			// written into filesizeAndroid. When it is read back, a size of "0.0" yields an empty
			// size text.
			xml.append(
					"<vendor email=\"vendor@mail.example\" url=\"\">auto completion</vendor>\r\n")
					.append("<date/>\r\n").append("<description>")
					.append(StringEscapeUtils.escapeXml(appDataInfo.description_))
					.append("</description>\r\n").append("<apptype>")
					.append(appDataInfo.apptype).append("</apptype>\r\n")
					.append("<filesizeAndroid>").append(appDataInfo.filesize)
					.append("</filesizeAndroid>\r\n")
					.append("<icon logo=\"res:image/logo.png\"/>\r\n")
					.append("<packageAndroid>").append(appDataInfo.apppackage)
					.append("</packageAndroid>\r\n").append("<activity>")
					.append(appDataInfo.appactivity).append("</activity>\r\n")
					.append("<iscomponent>").append(appDataInfo.iscomponent)
					.append("</iscomponent>\r\n")
					.append("<screenshort/>\r\n").append("</config>");
			String path = Utils.getAppDirectory(appDataInfo.appid_);

			// The name is appended directly, just as getAppImageAbsolutePath appends
			// image/logo.png, so both files sit under the same directory string.
			path += "config.xml";
			String Xml = xml.toString();
			FileUtils.writeFile(path, Xml, context);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 比较两个版本号的大小,此方法适用于x.x.x形式的版本号
	 * 
	 * @param version1
	 *            版本号1
	 * @param version2
	 *            版本号2
	 * @return version1>version2 返回正数 <br>
	 *         version1=version2 返回0 <br>
	 *         version1<version2 返回负数
	 */
	public static int compareVersion(String version1, String version2)
			throws IllegalArgumentException {
		if (version1 == null || version2 == null) {
			throw new IllegalArgumentException("compareVersion error:illegal params.");
		}
		String[] versionArray1 = version1.split("\\.");//注意此处为正则匹配，不能用"."；
		String[] versionArray2 = version2.split("\\.");
		int minLen = Math.min(versionArray1.length, versionArray2.length);//取最小长度值
		int diff = 0;
		for (int idx = 0; idx < minLen; idx++) {
			// Each part is compared by length first and then by characters, so numeric order holds
			// without parsing. Example "1.10" vs "1.9": the first parts match, and lengths 2 and 1
			// give 1. Leading zeros count, so "01" ranks above "9". The result is a difference,
			// not limited to -1, 0 or 1.
			diff = versionArray1[idx].length() - versionArray2[idx].length();//先比较长度
			if (diff !=0 ) {
				break;
			}
			diff = versionArray1[idx].compareTo(versionArray2[idx]);//再比较字符
			if (diff != 0) {
				break;
			}
		}
		// When every shared part matches, the version with more parts wins, so "1.2.0" is greater
		// than "1.2".
		diff = (diff!=0) ? diff:versionArray1.length-versionArray2.length;
		return diff;
	}
	
	/**
	 * 根据appItem获取应用本地图片路径
	 * 
	 * @param appItem
	 * @return
	 */
	public static String getAppImageAbsolutePath(AppDataInfo appItem) {
		StringBuffer sb = new StringBuffer();
		// Downloading, renaming and deleting the icon all use this path, so changing it moves
		// every one of them together.
		sb.append(Utils.getAppDirectory(appItem.appid_));
		sb.append("image/logo.png");
		return sb.toString();
	}

}
