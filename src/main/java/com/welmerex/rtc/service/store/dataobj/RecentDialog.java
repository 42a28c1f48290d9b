package com.welmerex.rtc.service.store.dataobj;

/**
 * An entry of the recent dialog list.
 */
public class RecentDialog {
	public String dialogKey;
	public long lastMsgId;
	public long lastMsgTime;
	public int unreadCount;
}
