/* Stand-in for the Yuntongxun IM SDK (not served): the app's receiver of the SDK's own broadcasts. The stand-in SDK sends it the state of the account's other devices (ACTION_MULTI_DEVICE) when one logs in or out on the IM relay; the other callbacks answer the SDK's push broadcasts, which the stand-in sends none of. */
package com.yuntongxun.ecsdk.booter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yuntongxun.ecsdk.ECDeviceType;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECMultiDeviceState;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

public abstract class ECNotifyReceiver extends BroadcastReceiver {
	/** Another device of the account logged in or out: extras "device" (ECDeviceType name) and "online". */
	public static final String ACTION_MULTI_DEVICE = "com.yuntongxun.ecsdk.ACTION_MULTI_DEVICE";

	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		if (ACTION_MULTI_DEVICE.equals(intent.getAction())) {
			ECDeviceType type;
			try {
				type = ECDeviceType.valueOf(intent.getStringExtra("device"));
			} catch (RuntimeException e) {
				type = ECDeviceType.UN_KNOW;
			}
			onReceiveMultiDeviceState(context, new ECMultiDeviceState(type, intent.getBooleanExtra("online", false)));
		}
	}

	public Context getContext() {
		return context;
	}

	public void onReceiveMultiDeviceState(Context context, ECMultiDeviceState... deviceStates) {
	}

	public abstract void onReceivedMessage(Context context, ECMessage msg);

	public abstract void onCallArrived(Context context, Intent intent);

	public abstract void onReceiveGroupNoticeMessage(Context context, ECGroupNoticeMessage notice);

	public abstract void onNotificationClicked(Context context, int notifyType, String sender);

	public abstract void onReceiveMessageNotify(Context context, ECMessageNotify notify);

	public void onSoftVersion(Context context, String version, String softDesc, boolean force) {
	}
}
