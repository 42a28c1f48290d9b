/*
 * Checks whether the app behind a reminder event may be used, mapping result codes to install,
 * notice and permit decisions. The constructor looks the event's app up in AppManager by id and
 * type, so appInfo is never null after construction.
 */
package com.welmerex.mobileark.net.rsp;

import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.obj.RemindEventInfo;
import com.welmerex.mobileark.net.rsp.app.CheckAppInfoRsp;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;

public class CheckEventInfoRsp extends CheckAppInfoRsp {

	public AppDataInfo appInfo;

	public CheckEventInfoRsp(RemindEventInfo eventInfo) {
		super();

		setMsgno(262163);
		appInfo = AppManager.getInstance().getApp(eventInfo.appid, eventInfo.apptype);
		if (appInfo == null) {
			// An app AppManager does not return gets a placeholder carrying only the event's app
			// id and version.
			appInfo = new AppDataInfo();
			appInfo.appid_ = eventInfo.appid;
			appInfo.version_ = eventInfo.appversion;
		}
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
	}

	/**
	 * 
	 * @return 是否需要安装应用
	 */
	public boolean isNeedInstallation() {
		return StringUtils.isNotEmpty(resultcode) ? "2".equals(resultcode) : false;
	}

	/**
	 * 
	 * @return 应用停用,需要通知用户
	 */
	public boolean isNeedNote() {
		// Codes "3" and "4" both call for a notice, while "2" means install and "0" or "1" permit
		// use.
		return StringUtils.isNotEmpty(resultcode) ? ("4".equals(resultcode) || "3".equals(resultcode)) : false;
	}

	/**
	 * 
	 * @return 应用是否允许使用
	 */
	public boolean isAppPermit() {
		return StringUtils.isNotEmpty(resultcode) ? ("0".equals(resultcode) || "1".equals(resultcode)) : false;
	}
}
