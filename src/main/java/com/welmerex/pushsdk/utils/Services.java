package com.welmerex.pushsdk.utils;

import android.content.Context;

import com.welmerex.pushsdk.TCPPushEventHandler;
import com.welmerex.pushsdk.httpmanager.HttpManager;

/**
 * Process-wide state of the push client: the application context, the push server addresses
 * (registration url and TCP "host:port"), the HTTP manager and the TCP event handler.
 */
public class Services {
	public static Context context;
	public static String pushPNSUrl;
	public static String pushPnsTCPUrl;
	public static HttpManager ajaxMng = new HttpManager();
	public static TCPPushEventHandler eventHandler;

	public static void initEventHandle() {
		eventHandler = TCPPushEventHandler.gInstance;
		if (context != null) {
			eventHandler.mContext = context;
		}
	}
}
