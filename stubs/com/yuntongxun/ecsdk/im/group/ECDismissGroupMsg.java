/* Stand-in for the Yuntongxun IM SDK (not served): a dismissed group. */
package com.yuntongxun.ecsdk.im.group;

public class ECDismissGroupMsg extends ECGroupNoticeMessage {
	public ECDismissGroupMsg() {
		super(ECGroupMessageType.DISMISS);
	}
}
