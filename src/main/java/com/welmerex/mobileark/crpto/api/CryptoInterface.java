package com.welmerex.mobileark.crpto.api;

/**
 * The data encryption password, given by the MA server after login (DataAuthRsp "encrykey").
 */
public class CryptoInterface {

	private String pws;

	public String getPws() {
		return pws;
	}

	public void setPws(String pws) {
		this.pws = pws;
	}
}
