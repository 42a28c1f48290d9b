package com.welmerex.mobileark.net.rsp.app;

import com.welmerex.mobileark.net.obj.AppDataInfo;

/**
 * The app check reply for an app opened from a tab: it keeps the app it was sent for and whether
 * that app is installed.
 */
public class TABCheckAppInfoRsp extends CheckAppInfoRsp {
	public AppDataInfo currentDataInfo;
	public boolean isInstalled;
}
