/* Stand-in for the Yuntongxun IM SDK (not served): an image message body with its thumbnail. */
package com.yuntongxun.ecsdk.im;

public class ECImageMessageBody extends ECFileMessageBody {
	private String thumbnailFileUrl;

	public String getThumbnailFileUrl() {
		return thumbnailFileUrl;
	}

	public void setThumbnailFileUrl(String thumbnailFileUrl) {
		this.thumbnailFileUrl = thumbnailFileUrl;
	}
}
