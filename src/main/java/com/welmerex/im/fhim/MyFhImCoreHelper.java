package com.welmerex.im.fhim;

import android.os.Handler;
import android.os.HandlerThread;

import com.welmerex.mobileark.model.Global;
import com.welmerex.rtc.service.store.IMStoreService;

/**
 * Starts the Fhim IM store: creates it, attaches the app's store listener and the background
 * thread that processes offline messages, then logs in.
 */
public class MyFhImCoreHelper {

	/** Runs the offline-message work of FhimMessageListener one job after another. */
	public static Handler mFhBackgroundHandler;

	private static MyFhImCoreHelper instance;

	public static synchronized MyFhImCoreHelper getInstance() {
		if (instance == null) {
			instance = new MyFhImCoreHelper();
		}
		return instance;
	}

	private MyFhImCoreHelper() {
	}

	public void initImSdk() {
		if (mFhBackgroundHandler == null) {
			HandlerThread thread = new HandlerThread("fhim_background");
			thread.start();
			mFhBackgroundHandler = new Handler(thread.getLooper());
		}
		IMStoreService.init(Global.getInstance().getContext());
		IMStoreService.instance.addListener(FhimMessageListener.mStoreEventListener);
	}

	public void imLogin() {
		FhImloginUtil.getInstance().login();
	}
}
