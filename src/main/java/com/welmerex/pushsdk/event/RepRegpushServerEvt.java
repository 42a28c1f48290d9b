package com.welmerex.pushsdk.event;

import android.text.TextUtils;

/**
 * Registration request to the push server (/services/register): push type, phone number and
 * device id, as XML.
 */
public class RepRegpushServerEvt {
	public String pushtype;
	public String msisdn;
	public String esn;

	public String getEventXML() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request>"
				+ "<pushtype>" + TextUtils.htmlEncode(nz(pushtype)) + "</pushtype>"
				+ "<msisdn>" + TextUtils.htmlEncode(nz(msisdn)) + "</msisdn>"
				+ "<esn>" + TextUtils.htmlEncode(nz(esn)) + "</esn>"
				+ "</request>";
	}

	static String nz(String s) {
		return s == null ? "" : s;
	}
}
