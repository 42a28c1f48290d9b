package com.welmerex.exmobi;

/**
 * A module of an ExMobi app shown on the workbench: its name, the page it opens (scheme), the
 * address its unread count is asked from (url, param), and the count. A payload module answers
 * with counts for several sub-modules at once.
 */
public class Module {

	private String appid;
	private String appType;
	private String modulename;
	private String url;
	private String param;
	private String scheme;
	private boolean payload;
	private String msgNum;
	private boolean selected;
	private String mIndex;

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getModulename() {
		return modulename;
	}

	public void setModulename(String modulename) {
		this.modulename = modulename;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public boolean isPayload() {
		return payload;
	}

	public void setPayload(boolean payload) {
		this.payload = payload;
	}

	public String getMsgNum() {
		return msgNum;
	}

	public void setMsgNum(String msgNum) {
		this.msgNum = msgNum;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** Position in the module settings grid. */
	public String getmIndex() {
		return mIndex;
	}

	public void setmIndex(String mIndex) {
		this.mIndex = mIndex;
	}
}
