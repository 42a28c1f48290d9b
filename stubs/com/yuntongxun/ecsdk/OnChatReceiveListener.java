/* Stand-in for the Yuntongxun IM SDK (not served): the receiver of incoming messages and notices set on the login parameters. */
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.util.List;

public interface OnChatReceiveListener {
	void OnReceivedMessage(ECMessage msg);

	void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage notice);

	void onServicePersonVersion(int version);

	void onReceiveDeskMessage(ECMessage msg);

	void onSoftVersion(String version, int updateMode);

	void onReceiveMessageNotify(ECMessageNotify notify);

	void onOfflineMessageCount(int count);

	/** How many offline messages to fetch. */
	int onGetOfflineMessage();

	void onReceiveOfflineMessage(List<ECMessage> msgs);

	void onReceiveOfflineMessageCompletion();
}
