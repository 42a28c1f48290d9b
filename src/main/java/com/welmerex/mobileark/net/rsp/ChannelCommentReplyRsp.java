/*
 * Response for message 262176 whose success code is "1"; after base parsing it logs the body and,
 * on success, reads the comment count.
 */
package com.welmerex.mobileark.net.rsp;

import com.welmerex.util.L;

import org.apache.http.HttpResponse;

/**
 * 评论或回复异步接口返回
 * 
 */
public class ChannelCommentReplyRsp extends BaseJsonResponseMsg {

	private final String TAG = ChannelCommentReplyRsp.class.getSimpleName();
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
		setMsgno(262176);
		L.d(TAG, strResult);
		if (isOK()) {
			// optString gives an empty string when counts is absent.
			counts = jso.optString("counts");
		}
	}

}
