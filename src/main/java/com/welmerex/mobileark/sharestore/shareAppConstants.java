package com.welmerex.mobileark.sharestore;

/**
 * App ids registered with WeChat and QQ. Empty: no share entries for them are offered.
 */
public class shareAppConstants {

	public static final String WX_APP_ID = "";

	public static final String QQ_APP_ID = "";
}
