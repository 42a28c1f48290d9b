/*
 * Carries out a push command to install or uninstall an app. onStartCommand reads a PushAppInstall
 * extra. For an install it keeps the command in appPush and asks the server for a download URL
 * through sendHttpMsg. The reply comes to initHandler as message 1035, which builds an AppDataInfo
 * from the reply and appPush's appid and starts the download. An uninstall goes straight to the
 * MDM agent.
 */
package com.welmerex.push.service;

import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.net.event.app.GetAppDownloadUrlForPushEvent;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.app.GetAppDownloadUrlForPushRsp;
import com.welmerex.push.PushAppInstall;
import com.welmerex.util.L;

import java.io.Serializable;

public class SamsungPushInstallService extends BaseService {

	private final static String TAG = SamsungPushInstallService.class.getSimpleName();
	
	/**
	 * Links a download URL request to its reply; a later install command replaces it, so a reply
	 * is paired with the latest command.
	 */
	PushAppInstall appPush = null;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int onStartCommand = super.onStartCommand(intent, flags, startId);
		doSamsungAppInstall(intent);
		this.stopSelf();
		return onStartCommand;
	}

	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		// download url response
		case 1035:
			if(msg.obj instanceof GetAppDownloadUrlForPushRsp){
				GetAppDownloadUrlForPushRsp cir = (GetAppDownloadUrlForPushRsp) msg.obj;
				if (cir.isOK()) {
					// Without a URL or a pending command, the reply is dropped and nothing is
					// downloaded.
					if(cir.downloadurl != null && appPush != null){
						AppDataInfo item = new AppDataInfo();
						item.appid_ = appPush.getAppid();
						// The server version is left empty because the reply does not give one.
						item.serversion_ = "";
						item.filesize = cir.filesize;
						item.artworkurl = cir.artworkurl;
						item.downloadurl = cir.downloadurl;
						item.apptype = cir.apptype;
						AppBiz.doDownloadApp(this, item, true, false, false, false);
					}
				} else {
					String resultmessage = cir.getResultmessage();
					L.e(TAG, resultmessage);
				}
			}
			break;

		}
	
	}
	
	private void doSamsungAppInstall(Intent intent){
		Serializable serializableExtra = intent.getSerializableExtra("data");
		// A missing or wrongly typed extra is ignored.
		if (serializableExtra != null
				&& serializableExtra instanceof PushAppInstall) {
			PushAppInstall app = (PushAppInstall) serializableExtra;
			if(app.isInstall()){
				L.d(TAG, "=============samsung install===============");
				GetAppDownloadUrlForPushEvent appReq = new GetAppDownloadUrlForPushEvent();
				GetAppDownloadUrlForPushRsp appRsp = new GetAppDownloadUrlForPushRsp();
				appPush = app;
				String appid = app.getAppid();
				// With a null appid no request is sent, although appPush has already been
				// replaced.
				if(appid != null){
					appReq.appid_ = appid;
					appReq.type = app.getAppType();
					appReq.esn = AppConstant.getImei(this);
					sendHttpMsg(appReq, appRsp);
				}
			}else if(app.isUnInstall()){
				L.d(TAG, "=============samsung uninstall===============");
				MAEngineManager.getInstance().getMdmAgent().mdmUnInstallApplication(app.getAppid());
			}
		}
	}
}
