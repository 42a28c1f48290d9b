package com.welmerex.push.service;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.welmerex.mobileark.net.HttpHandler;
import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.rsp.ResponseMsg;

/**
 * A service that talks to the MA server as the screens do: sendHttpMsg sends on a worker thread
 * and hands the response to initHandler on the main thread, with msg.what = its msgno.
 */
public abstract class BaseService extends Service {

	private HttpHandler httpMsgHandler;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			initHandler(msg);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		httpMsgHandler = new HttpHandler(this);
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public void sendHttpMsg(final BaseRequest request, final ResponseMsg response) {
		new Thread() {
			@Override
			public void run() {
				try {
					httpMsgHandler.sendMessage(request, response);
				} catch (Exception e) {
					Log.d("BaseService", "send failed: " + e);
				}
				Message msg = new Message();
				msg.what = response.getMsgno();
				msg.obj = response;
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	public abstract void initHandler(Message msg);
}
