/*
 * Response for message 1046 whose success code is "1" instead of the base "0"; init logs the raw
 * body after the base parsing.
 */
package com.welmerex.mobileark.net.rsp;

import android.util.Log;

import org.apache.http.HttpResponse;

/**
 * 订阅频道
 * 
 */
public class ChannelAttantionRsp extends BaseJsonResponseMsg {

	@Override
	public boolean isOK() {
		return "1".equals(resultcode);
	}

	public ChannelAttantionRsp() {
		setMsgno(1046);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		Log.d("QueryChannelRsp", strResult);
		if (!isOK()) {

		}
	}

}
