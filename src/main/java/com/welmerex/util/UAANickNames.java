/*
 * Holds the text labels passed as the nickname of statistics events, one constant per counted
 * action. The class also has a lazily created single instance.
 */
package com.welmerex.util;

/**
 * Display names of the usage-statistics events sent with MobileArkUAAAgent.onEvent(id, nickname, page).
 */
public class UAANickNames {
	public static final String MP_AFFICHE_CLICK = "公告点击次数";
	public static final String MP_APP_INSTALL = "应用安装次数";
	public static final String MP_APP_UNINSTALL = "应用卸载次数";
	public static final String MP_CMSCONTENT_CLICK = "资讯内容点击次数";
	public static final String MP_EVENT_CLICK = "待办点击次数";
	public static final String MP_GROUP_CREATE = "创建讨论组次数";
	public static final String MP_IMAGE_SEND = "单聊图片发送次数";
	public static final String MP_FILE_SEND = "单聊文件发送次数";
	public static final String MP_VOICE_SEND = "单聊语音发送次数";
	public static final String MP_VOIDE_SEND = "单聊视频发送次数";
	public static final String MP_LOCATION_SEND = "单聊位置发送次数";
	public static final String MP_GROUPIMAGE_SEND = "群聊图片发送次数";
	public static final String MP_GROUPFILE_SEND = "群聊文件发送次数";
	public static final String MP_GROUPVOICE_SEND = "群聊语音发送次数";
	public static final String MP_GROUPVOIDE_SEND = "群聊视频发送次数";
	public static final String MP_GROUPLOCATION_SEND = "群聊位置发送次数";

	/**
	 * Created on the first getInstance call and kept from then on.
	 */
	private static UAANickNames instance;

	/**
	 * Private, so getInstance is the only way to obtain an object.
	 */
	private UAANickNames() {
	}

	/**
	 * Synchronized, so concurrent first calls cannot create two instances.
	 */
	public static synchronized UAANickNames getInstance() {
		if (instance == null) {
			instance = new UAANickNames();
		}
		return instance;
	}
}
