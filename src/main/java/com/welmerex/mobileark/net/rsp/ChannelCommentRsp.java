/*
 * Works like the comment-reply response but with message number 262166: success code "1", and the
 * comment count read only on success.
 */
package com.welmerex.mobileark.net.rsp;

import com.welmerex.util.L;

import org.apache.http.HttpResponse;

/**
 * 评论或回复
 * 
 */
public class ChannelCommentRsp extends BaseJsonResponseMsg {

	private final String TAG = ChannelCommentRsp.class.getSimpleName();
	private String counts; // 评论数

	@Override
	public boolean isOK() {
		return "1".equals(resultcode);
	}

	public String getCounts() {
		return counts;
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		setMsgno(262166);
		L.d(TAG, strResult);
		if (isOK()) {
			// counts stays null when the result code is not "1".
			counts = jso.optString("counts");
		}
	}

}
