/*
 * Holds client policy values from the server as public string fields with defaults, plus two
 * checks on the MDM status code.
 */
package com.welmerex.mobileark.net.obj;

import org.apache.commons.lang.StringUtils;

/**
 * 策略信息
 * 
 */
public class Policy {
	public String rememberpasswd, isupdateclient, updateurl, releasenotes, iosplisturl, mdmstatus, mobileconfigurl, mobileconfigmd5,
			imstatus;
	
	public String unbindflag = "";
	
	public String html5back;
	public String clientAutologinValidtime = "-1";
	public String offlinelogin = "0";
	public LocationPolicy mLocationPolicy = new LocationPolicy();
	public boolean hideOpinion = true;
	public boolean hideVedio = false;

	public String eventcleandays;
	//消息在本地的保存时间
	public String imlocalmsgsavetime = "-1";
	
	public boolean isNeedUpdateMdmStatus() {
		// "2" means the MDM status needs updating; null or empty gives false.
		return StringUtils.isNotEmpty(mdmstatus) ? "2".equals(mdmstatus) : false;
	}
	
	public boolean isNoNeedMdmManager() {
		// Only "0" means no MDM management is needed; any other value, including "2", gives false
		// here.
		return StringUtils.isNotEmpty(mdmstatus) ? "0".equals(mdmstatus) : false;
	}
}
