package com.welmerex.mobileark.menu;

import java.util.ArrayList;

/**
 * A tab of the main screen, read from the menu file in assets. A tab is either a fragment of the
 * app (leftfragment = its class name) or a third-party app from the app store (isThird, type,
 * param = app id, scheme = start parameter).
 */
public class Menu {

	private String id;
	private String title;
	private String headTitle;
	private boolean in;
	private String leftfragment;
	private String type;
	private boolean third;
	private String param;
	private String scheme;
	private boolean titleHide;
	private String passwordFlag;
	private String jsDnsFlag;
	private ArrayList<String> dnsList = new ArrayList<String>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** Title of the screen the tab opens; the tab title when none is given. */
	public String getHeadTitle() {
		return headTitle != null ? headTitle : title;
	}

	public void setHeadTitle(String headTitle) {
		this.headTitle = headTitle;
	}

	/** Whether the tab is shown in the tab bar. */
	public boolean isIn() {
		return in;
	}

	public void setIn(boolean in) {
		this.in = in;
	}

	public String getLeftfragment() {
		return leftfragment;
	}

	public void setLeftfragment(String leftfragment) {
		this.leftfragment = leftfragment;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isThird() {
		return third;
	}

	public void setThird(boolean third) {
		this.third = third;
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

	public boolean isTitleHide() {
		return titleHide;
	}

	public void setTitleHide(boolean titleHide) {
		this.titleHide = titleHide;
	}

	/** "1": the H5 page of the tab may read the user's password. */
	public String getPasswordFlag() {
		return passwordFlag;
	}

	public void setPasswordFlag(String passwordFlag) {
		this.passwordFlag = passwordFlag;
	}

	public String getJsDnsFlag() {
		return jsDnsFlag;
	}

	public void setJsDnsFlag(String jsDnsFlag) {
		this.jsDnsFlag = jsDnsFlag;
	}

	public ArrayList<String> getDnsList() {
		return dnsList;
	}

	public void setDnsList(ArrayList<String> dnsList) {
		this.dnsList = dnsList;
	}
}
