/*
 * Holds one store comment as plain Serializable fields: who wrote it, the star count, the text and
 * the time, all kept as Strings.
 */
package com.welmerex.mobileark.net.obj;

import java.io.Serializable;

/**
 * A user's evaluation of an app in the store.
 */
public class AppCommentInfo implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String loginid;
	/**
	 * The star count is held as text, and nothing here checks that it is numeric.
	 */
	private String starnumber;
	private String commentinfo;
	private String commenttime;

	public String getLoginid() {
		return loginid;
	}

	public void setLoginid(String loginid) {
		this.loginid = loginid;
	}

	public String getStarnumber() {
		return starnumber;
	}

	public void setStarnumber(String starnumber) {
		this.starnumber = starnumber;
	}

	public String getCommentinfo() {
		return commentinfo;
	}

	public void setCommentinfo(String commentinfo) {
		this.commentinfo = commentinfo;
	}

	public String getCommenttime() {
		return commenttime;
	}

	public void setCommenttime(String commenttime) {
		this.commenttime = commenttime;
	}
}
