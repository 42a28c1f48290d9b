package com.welmerex.mobileark.export;

/**
 * What the login answer tells the MDM agent: the device configuration file (URL and md5) and
 * whether the location is to be reported at once.
 */
public class LoginResultInfo {

	private String mobileconfigurl;
	private String mobileconfigmd5;
	private boolean immediatelyLocation;

	public LoginResultInfo(String mobileconfigurl, String mobileconfigmd5,
			boolean immediatelyLocation) {
		this.mobileconfigurl = mobileconfigurl;
		this.mobileconfigmd5 = mobileconfigmd5;
		this.immediatelyLocation = immediatelyLocation;
	}

	public String getMobileconfigurl() {
		return mobileconfigurl;
	}

	public String getMobileconfigmd5() {
		return mobileconfigmd5;
	}

	public boolean isImmediatelyLocation() {
		return immediatelyLocation;
	}
}
