package com.welmerex.mobileark.model;

import android.content.Context;

import com.welmerex.mobileark.model.setting.PushSetInfo;

/**
 * Holds the application Context and gives access to the stored settings and user.
 */
public class Global {

	private static Global instance;

	private Context context;
	private OaSetInfo settinfo;
	private PersonInfo personInfo;

	public static synchronized Global getInstance() {
		if (instance == null) {
			instance = new Global();
		}
		return instance;
	}

	public Context getContext() {
		return context;
	}

	/** A new application context (a new process) reads the settings and user from its own store. */
	public void setContext(Context context) {
		if (context != this.context) {
			settinfo = null;
			personInfo = null;
		}
		this.context = context;
	}

	public OaSetInfo getSettinfo() {
		if (settinfo == null) {
			settinfo = new OaSetInfo(context);
		}
		return settinfo;
	}

	public PersonInfo getPersonInfo() {
		if (personInfo == null) {
			personInfo = new PersonInfo(context);
		}
		return personInfo;
	}

	public PushSetInfo getPushSet(Context context) {
		return new PushSetInfo(context);
	}

	/** Forgets the stored user (account, passwords, login flags). */
	public void clearAccountInfo() {
		getPersonInfo().clear();
	}

	/** Forgets the server settings. */
	public void clearSettingInfo() {
		getSettinfo().clear();
	}

	/** Server-relative file names are fetched through the MA server's clientdownload service. */
	public String getFileDownloadUrl(String url) {
		OaSetInfo set = getSettinfo();
		return "https://" + set.getIp() + ":" + set.getPort() + "/clientdownload?" + url;
	}

	/** An image reference from the server: a full URL is kept, anything else is a server file. */
	public String getImageUrl(String url) {
		if (url == null || url.length() == 0 || url.startsWith("http")) {
			return url;
		}
		return getFileDownloadUrl(url);
	}
}
