package com.welmerex.mobileark.net.obj;

import java.io.Serializable;

/**
 * A to-do (event) pushed by an app: which app and version it belongs to, its title and time,
 * and whether it is still unread (eventtype "0").
 */
public class RemindEventInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String eventid;
	public String appid;
	public String apptype;
	public String appversion;
	public String appname;
	public String title;
	public String timestamp;
	/** "0" unread, "1" read */
	public String eventtype = "0";
}
