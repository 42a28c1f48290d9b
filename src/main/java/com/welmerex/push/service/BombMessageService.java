/*
 * Wipes the app when started. If the is_safeused preference is "true", each widget app from
 * AppManager is uninstalled through the MDM agent. Personal data is then cleared on a worker
 * thread, and one second later the service stops and the process exits.
 */
package com.welmerex.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.welmerex.mobiark.mdm.MobiDMAgent;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.Utils;

import java.util.ArrayList;

public class BombMessageService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		progressBomMessage();
		return super.onStartCommand(intent, flags, startId);
	}

	private void progressBomMessage() {
		Log.d("BombMessageService", "bomb短信收到");
		// The default is "false", so apps are uninstalled only when the preference was saved as
		// "true".
		if (ActivityUtil.getPreference(getBaseContext(), "is_safeused", "false")
				.equals("true")) {
			ArrayList<AppDataInfo> arrayUnload = AppManager.getInstance()
					.getInstalledWidgets();
			MobiDMAgent dma = MobiDMAgent
					.getMobiDMAgent(getApplicationContext());
			if (arrayUnload != null && arrayUnload.size() > 0) {
				for (int i = 0; i < arrayUnload.size(); i++) {
					// The appid is passed as both of the first two arguments.
					dma.mdmUnInstallApplication(arrayUnload.get(i).appid_,
							arrayUnload.get(i).appid_, false);
				}
			}
		}

		// Made with no looper argument, so it runs on the thread calling onStartCommand, the main
		// thread, and the exit happens there and not on the worker.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				BombMessageService.this.stopSelf();
				System.exit(0);
			}

		};
		new Thread(new Runnable() {

			@Override
			public void run() {
				Log.d("BombMessageService", "开始删除数据");
				Utils.clearPersonData(getApplicationContext());
				Log.d("BombMessageService", "删除数据结束");
				// Waits 1000 ms after clearing data, then the handler stops the service and ends
				// the process.
				handler.sendEmptyMessageDelayed(0, 1000l);
			}
		}).start();
	}
}
