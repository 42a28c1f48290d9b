package com.welmerex.mobileark.net.rsp.more;

import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import org.apache.http.HttpResponse;

/**
 * Reply to a log upload (message 1038). "index": in the "checkindex" phase the 1-based byte
 * position to send from ("0" or empty: nothing to send); in the "client-log" phase the number the
 * server gave the finished upload (empty: the upload failed).
 */
public class LogFileUpLoadRsp extends BaseJsonResponseMsg {
	private String upLoadIndex = "";

	public LogFileUpLoadRsp() {
		setMsgno(1038);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if (isOK()) {
			upLoadIndex = jso.optString("index");
		}
	}

	public String getUpLoadIndex() {
		return upLoadIndex;
	}
}
