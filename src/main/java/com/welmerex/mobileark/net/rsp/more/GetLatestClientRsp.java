package com.welmerex.mobileark.net.rsp.more;

import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import org.apache.http.HttpResponse;

/**
 * Reply to GETLATESTCLIENT (message 1017). isupdateclient: 0 a newer client exists, 1 it must be
 * installed, 2 the client is up to date.
 */
public class GetLatestClientRsp extends BaseJsonResponseMsg {
	private int isupdateclient = 2;
	private String updateurl;
	private String releasenotes;

	public GetLatestClientRsp() {
		setMsgno(1017);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if (isOK()) {
			isupdateclient = jso.optInt("isupdateclient", 2);
			updateurl = jso.optString("updateurl");
			releasenotes = jso.optString("releasenotes");
		}
	}

	public int getIsupdateclient() {
		return isupdateclient;
	}

	public String getUpdateurl() {
		return updateurl;
	}

	public String getReleasenotes() {
		return releasenotes;
	}
}
