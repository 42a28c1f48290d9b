package com.welmerex.mobileark.manager;

import android.content.Context;

import com.welmerex.mobileark.biz.app.AppDBUtil;
import com.welmerex.mobileark.biz.app.AppDownloadItem;
import com.welmerex.mobileark.net.obj.AppDataInfo;

import java.util.ArrayList;

/**
 * The app downloads: the ones running now and the unfinished ones stored in AppDBUtil.
 * Changes are told to AppManager's observers, which redraw the app lists.
 */
public class AppDownloadManager {

	private static AppDownloadManager instance;

	private final ArrayList<AppDownloadItem> running = new ArrayList<AppDownloadItem>();
	private ArrayList<AppDownloadItem> stored = new ArrayList<AppDownloadItem>();

	public static synchronized AppDownloadManager getInstance() {
		if (instance == null) {
			instance = new AppDownloadManager();
		}
		return instance;
	}

	public synchronized boolean isDownloading(AppDownloadItem item) {
		return running.contains(item);
	}

	/** A download started or changed state. */
	public synchronized void updateAppDownLoadInfo(AppDownloadItem item) {
		running.remove(item);
		running.add(item);
		AppManager.getInstance().notifyObservers();
	}

	public synchronized void updateAppDownLoadProgress(AppDownloadItem item, long current, long count) {
		AppManager.getInstance().notifyObservers();
	}

	/** The download ended (installed, failed or stopped). */
	public synchronized void remove(AppDownloadItem item) {
		running.remove(item);
		AppManager.getInstance().notifyObservers();
	}

	/** The app was installed or updated: its entry no longer offers an update. */
	public synchronized void updateAppData(AppDownloadItem item) {
		AppDataInfo app = AppManager.getInstance().getApp(item.getAppid_(), item.getApptype());
		if (app != null) {
			app.hasUpdateVersion = false;
		}
		AppManager.getInstance().notifyObservers();
	}

	/** Reads the stored (unfinished) downloads again. */
	public synchronized void searchDownloadedApp(Context context) {
		stored = new AppDBUtil(context).findAll(AppDownloadItem.class);
	}

	public synchronized ArrayList<AppDownloadItem> getStoredDownloads() {
		return stored;
	}
}
