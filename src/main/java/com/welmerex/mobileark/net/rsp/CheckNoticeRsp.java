package com.welmerex.mobileark.net.rsp;

import android.widget.ImageView;

import com.welmerex.mobileark.net.obj.NotifyEventInfo;

/**
 * Reply to CHECKNOTICE (message 1072). It carries back the notice that was opened and the
 * attachment icon of its row, so the screen can mark both read.
 */
public class CheckNoticeRsp extends BaseJsonResponseMsg {
	private NotifyEventInfo noticeInfo;
	private ImageView ivFlag;

	public CheckNoticeRsp(NotifyEventInfo noticeInfo, ImageView ivFlag) {
		setMsgno(1072);
		this.noticeInfo = noticeInfo;
		this.ivFlag = ivFlag;
	}

	public NotifyEventInfo getNoticeInfo() {
		return noticeInfo;
	}

	public ImageView getIvFlag() {
		return ivFlag;
	}
}
