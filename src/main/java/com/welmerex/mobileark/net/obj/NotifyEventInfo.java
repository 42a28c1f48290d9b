package com.welmerex.mobileark.net.obj;

import java.io.Serializable;

/**
 * A notice (announcement): id, title, body, source and time ("yyyy-MM-dd HH:mm:ss"), whether it
 * has attachments ("1") and whether it is unread ("1"). attachments: the download queries of its
 * attachment zips, comma-separated.
 */
public class NotifyEventInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String noticeuuid;
	public String title;
	public String content;
	public String source;
	public String noticeTime;
	public String hasAttach = "0";
	public String isUnRead = "1";
	public String attachments = "";
}
