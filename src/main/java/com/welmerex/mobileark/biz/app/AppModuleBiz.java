/*
 * Lists a user's and enterprise's module records from ExmobiDB, and fetches a module package in
 * the background. The zip is downloaded beside its target folder and unzipped. It is then recorded
 * in ExmobiDB for the signed-in account and enterprise, and announced with a broadcast so
 * listeners can refresh. For an update the package is unzipped into a .tmp folder first, and the
 * old folder is removed only after that unzip succeeds.
 */
package com.welmerex.mobileark.biz.app;

import android.content.Context;
import android.content.Intent;

import com.welmerex.exmobi.ExmobiDB;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.obj.AppModule;
import com.welmerex.util.FileUtils;
import com.welmerex.util.L;
import com.welmerex.util.Utils;
import com.welmerex.util.ZipUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.Header;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The module packages of ExMobi apps: each is unzipped into the module directory as
 * "<appid>&&<apptype>" and recorded in ExmobiDB.
 */
public class AppModuleBiz {

	private static final String TAG = "AppModuleBiz";

	public static ArrayList<AppModule> getAppModuleList(String account, String ecid) {
		return ExmobiDB.getInstance().queryAppModules(account, ecid);
	}

	/** Downloads and unzips the app's module package; isUpdate: an older one is replaced. */
	public static void downloadModuelZip(final AppModule appModule, final Context context,
			final boolean isUpdate) {
		String url = appModule.getAppmoduleurl();
		// A URL not starting with "http" is passed to Global.getFileDownloadUrl to build the
		// download address.
		if (!url.startsWith("http")) {
			url = Global.getInstance().getFileDownloadUrl(url);
		}
		// Example: appid "A1" and apptype "2" give the module directory string followed by
		// "A1&&2", with the zip at that path plus ".zip".
		final String folder = Utils.getModuleDirectory(null) + appModule.getApplicationid() + "&&"
				+ appModule.getApptype();
		final File zip = new File(folder + ".zip");
		zip.getParentFile().mkdirs();
		FinalHttp.newInstance().download(url, zip.getAbsolutePath(), false, new AjaxCallBack<File>() {
			@Override
			public void onSuccess(File file, Header[] headers) {
				final String target = isUpdate ? folder + ".tmp" : folder;
				try {
					ZipUtil.unZip(file.getAbsolutePath(), target);
					if (isUpdate) {
						AppManager.delModuleFolder(appModule.getApplicationid(), appModule.getApptype());
						// The new folder takes the old one's place only after delModuleFolder ran.
						// A failed rename becomes an IOException, so the module is neither
						// recorded nor broadcast.
						if (!new File(target).renameTo(new File(folder))) {
							throw new IOException("cannot move module into " + folder);
						}
					}
					ExmobiDB.getInstance().insertAppModule(
							Global.getInstance().getPersonInfo().getAccount(),
							Global.getInstance().getSettinfo().getEcid(), appModule);
					context.sendBroadcast(new Intent("com.fh.refresh.exmobimodule.action"));
				} catch (IOException e) {
					L.e(TAG, "module unzip failed: " + e.getMessage());
				} finally {
					// The zip is removed whether unzip succeeded or not. For an update the .tmp
					// folder is also cleared, which matters when unzip or rename failed partway.
					file.delete();
					if (isUpdate) {
						FileUtils.deleteFolder(new File(target));
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				L.e(TAG, "module download failed: " + strMsg);
			}
		});
	}
}
