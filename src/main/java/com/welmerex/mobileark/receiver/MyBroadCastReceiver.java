package com.welmerex.mobileark.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.welmerex.mobileark.ui.activity.BaseFragmentActivity;

/**
 * The main screen's receiver. An app-install confirmation ("<package>.com.fh.mobileark.appinstall"
 * with the PushAppInstall as "data") goes to the handler as GETAPPDOWNURL_MSGNO, which fetches
 * the app's download address.
 */
public class MyBroadCastReceiver extends BroadcastReceiver {

	private Handler mHander;

	public void setmHander(Handler handler) {
		mHander = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ((context.getApplicationInfo().packageName + ".com.fh.mobileark.appinstall").equals(action)) {
			Message msg = new Message();
			msg.what = BaseFragmentActivity.GETAPPDOWNURL_MSGNO;
			msg.obj = intent.getSerializableExtra("data");
			mHander.sendMessage(msg);
		}
	}
}
