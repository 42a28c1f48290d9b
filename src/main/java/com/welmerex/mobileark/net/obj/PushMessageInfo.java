/*
 * Holds one system message as Serializable fields. getDate derives the day part from messagetime
 * for display or grouping.
 */
package com.welmerex.mobileark.net.obj;

import java.io.Serializable;

/**
 * A system message: title, time ("yyyy-MM-dd HH:mm:ss"), content, source and the download url
 * of its page.
 */
public class PushMessageInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * An int that defaults to 0 until set.
	 */
	private int id;
	private String title;
	private String messagetime;
	private String downloadurl;
	private String content;
	private String source;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessagetime() {
		return messagetime;
	}

	public void setMessagetime(String messagetime) {
		this.messagetime = messagetime;
	}

	/**
	 * The date part of the message time: "2024-05-01 10:20:00" gives "2024-05-01".
	 */
	public String getDate() {
		// A message without a time yields "" rather than throwing.
		if (messagetime == null) {
			return "";
		}
		// Only the first space counts, so everything before it is the date.
		int space = messagetime.indexOf(' ');
		// The test is > 0, not >= 0. A time with no space, such as "2024-05-01", or one that
		// starts with a space, such as " 10:20", is returned unchanged.
		return space > 0 ? messagetime.substring(0, space) : messagetime;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
