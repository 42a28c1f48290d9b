package com.welmerex.mobileark.biz.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.gzcentaline.mobileark.R;
import com.welmerex.exmobi.ExmobiDB;
import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.exmobi.Module;
import com.welmerex.mobileark.biz.DownloadFile;
import com.welmerex.mobileark.manager.AppDownloadManager;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.app.CheckAppInfoRsp;
import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;
import com.welmerex.util.Utils;

import java.io.File;

/**
 * What happens with an app of the workbench after the server checked it (CheckAppInfo, 1010):
 * open it, offer or force its update, install it, or tell the user why not. Also downloads apps
 * (AppDownloadCallback installs them) and removes workbench modules.
 */
public class AppBiz {

	/**
	 * Result codes of the check: "0" may be opened, "2" is to be installed, "3"/"4" the server's
	 * message is shown to the user; anything else is refused with that message.
	 */
	public static void doCheckAppBiz(Activity activity, CheckAppInfoRsp cir, AppDataInfo app) {
		doCheck(activity, cir, app, null);
	}

	/** Same as doCheckAppBiz for a module of an ExMobi app: opening shows the module's page. */
	public static void doCheckAppModuleBiz(Activity activity, CheckAppInfoRsp cir, Module module,
			AppDataInfo app) {
		doCheck(activity, cir, app, module);
	}

	private static void doCheck(final Activity activity, final CheckAppInfoRsp cir,
			final AppDataInfo app, final Module module) {
		String code = cir.getResultcode();
		if (cir.isPermit()) {
			if (!TextUtils.isEmpty(cir.getScheme())) {
				app.scheme = cir.getScheme();
			}
			if (hasUpdate(cir, app)) {
				takeUpdate(cir, app);
				if (cir.isForcedUpdate()) {
					Toast.makeText(activity, R.string.app_downloading_tip, Toast.LENGTH_SHORT).show();
					doDownloadApp(activity, app, true, false, true, true);
				} else {
					new AlertDialog.Builder(activity)
							.setMessage(R.string.app_update_tip)
							.setPositiveButton(R.string.app_update2, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									doDownloadApp(activity, app, true, false, true, true);
								}
							})
							.setNegativeButton(R.string.item_cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									open(activity, app, module);
								}
							}).show();
				}
			} else {
				open(activity, app, module);
			}
		} else if ("2".equals(code)) {
			takeUpdate(cir, app);
			app.installState = AppDataInfo.INSTALL_STATE.INSTALL.ordinal();
			doDownloadApp(activity, app, true, false, true, true);
		} else if ("3".equals(code) || "4".equals(code)) {
			new AlertDialog.Builder(activity).setMessage(cir.getResultmessage())
					.setPositiveButton(R.string.item_ok, null).show();
		} else {
			Toast.makeText(activity, cir.getResultmessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/** The server has a newer version that the user is to be told about. */
	private static boolean hasUpdate(CheckAppInfoRsp cir, AppDataInfo app) {
		return !cir.isNotNeedUpdate() && !TextUtils.isEmpty(cir.getLatestversion())
				&& AppUtils.compareVersion(cir.getLatestversion(), app.version_) > 0;
	}

	private static void takeUpdate(CheckAppInfoRsp cir, AppDataInfo app) {
		app.installState = AppDataInfo.INSTALL_STATE.UPDATE.ordinal();
		app.serversion_ = cir.getLatestversion();
		app.downloadurl = cir.getDownloadurl();
		app.appSize_ = cir.getFilesize();
		app.appSizeDescription_ = cir.getFsDiscription();
		app.update_State = cir.getIsdiffupgrade();
	}

	/** Opens an installed app (or the module's page of an ExMobi app). */
	private static void open(Context context, AppDataInfo app, Module module) {
		if (module != null) {
			ExmobiUtil.openApp(module, context);
		} else if (app.isExmobi()) {
			ExmobiUtil.openApp(context, app.appid_, app.scheme);
		} else if (app.isAndroid()) {
			Intent intent;
			if (!TextUtils.isEmpty(app.appactivity)) {
				intent = new Intent(Intent.ACTION_MAIN);
				intent.setComponent(new ComponentName(app.apppackage, app.appactivity));
			} else {
				intent = context.getPackageManager().getLaunchIntentForPackage(app.apppackage);
			}
			if (intent == null || !AppUtils.appIsInstalled(app.apppackage, context)) {
				Utils.installAndroidApp(app.appid_, context);
				return;
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else if (app.isHtml5()) {
			String url = TextUtils.isEmpty(app.indexHtml) ? app.thirdhttpurl
					: "file://" + app.indexHtml;
			AppHtmlPreviewActivity.actionStart(context, url);
		}
	}

	/** Downloads the app (after the user asked for it); see doDown for the flags. */
	public static void doDownloadApp(Context context, AppDataInfo app, boolean isInstall,
			boolean isThirdDownload, boolean isShowToast, boolean isShowDialog) {
		doDown(app, context, isInstall, isThirdDownload, isShowToast, isShowDialog);
	}

	/** Downloads the app and redraws the adapter (if any) that shows the download. */
	public static void downloadApp(BaseAdapter adapter, AppDataInfo app, Context context,
			boolean isInstall, boolean isThirdDownload, boolean isShowToast, boolean isShowDialog) {
		doDown(app, context, isInstall, isThirdDownload, isShowToast, isShowDialog);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Starts the download of the app's package. isInstall: install it when done; isThirdDownload:
	 * only download it; isShowToast/isShowDialog: tell the user about the install. An app already
	 * downloading is not started again.
	 */
	public static void doDown(AppDataInfo app, Context context, boolean isInstall,
			boolean isThirdDownload, boolean isShowToast, boolean isShowDialog) {
		AppDownloadItem item = new AppDownloadItem();
		item.setAppid_(app.appid_);
		item.setApptype(app.apptype);
		if (AppDownloadManager.getInstance().isDownloading(item)) {
			return;
		}
		item.setName_(app.name_);
		item.setVersion_(app.serversion_);
		item.setAppSize_(app.appSize_);
		item.setAppSizeDescription_(app.appSizeDescription_);
		item.setFileSize(app.appSizeDescription_);
		item.setDefaultSrc_(app.defaultSrc_);
		item.setDownloadurl(app.getDownloadUrl());
		item.setApppackage(app.apppackage);
		item.setInstall_state(app.installState);
		item.setUpdate_State(app.update_State);
		item.setIsInstall(isInstall ? 1 : 0);
		if (isThirdDownload) {
			item.setThirdDownload();
		}
		File dir = new File(Utils.getSysDirectory("download"));
		dir.mkdirs();
		item.setFilePath(new File(dir, app.appid_ + ".zip").getAbsolutePath());

		new AppDBUtil(context).updateValuesByJavaBean("appid_=?", new String[] { app.appid_ }, item);
		AppDownloadManager.getInstance().updateAppDownLoadInfo(item);
		DownloadFile downloadFile = new DownloadFile();
		item.setDownloadFile(downloadFile);
		downloadFile.startDownloadFileByUrl(item.getDownloadurl(), item.getFilePath(),
				new AppDownloadCallback(item, context, isShowToast, isShowDialog));
	}

	/** Takes a module off the user's workbench. */
	public static void deleteModule(Activity activity, Module module, BaseAdapter adapter) {
		ExmobiDB.getInstance().deleteModule(Global.getInstance().getPersonInfo().getAccount(),
				Global.getInstance().getSettinfo().getEcid(), module);
		adapter.notifyDataSetChanged();
	}
}
