package com.welmerex.pushsdk.event;

import android.text.TextUtils;

/**
 * Registers a sub-application (with an optional tag) for push (/services/subregister), as XML.
 */
public class RepSubAppRegisterEvt {
	public String subappid;
	public String tag;

	public String getEventXML() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request>"
				+ "<subappid>" + TextUtils.htmlEncode(RepRegpushServerEvt.nz(subappid)) + "</subappid>"
				+ "<tag>" + TextUtils.htmlEncode(RepRegpushServerEvt.nz(tag)) + "</tag>"
				+ "</request>";
	}
}
