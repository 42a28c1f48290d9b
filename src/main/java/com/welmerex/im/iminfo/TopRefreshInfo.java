package com.welmerex.im.iminfo;

/**
 * What a worker thread of the message tab hands to the main thread for one header row (or the
 * tab's dot): unread count, latest text and time, and whether the row is hidden.
 */
public class TopRefreshInfo {

	public int unReadNum;
	public String content;
	public String time;
	public boolean isHide = true;
}
