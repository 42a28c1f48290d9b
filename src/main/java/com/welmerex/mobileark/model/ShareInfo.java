package com.welmerex.mobileark.model;

/**
 * What is shared from an H5 page or a document: title, text, image and link, plus the page
 * call-back that gets the result (fromWhere 2 = no call-back, the result is only a toast).
 */
public class ShareInfo {

	public int callBackId;
	public int fromWhere;
	public String title;
	public String desc;
	public String imgUrl;
	public String link;
	/** The text forwarded inside the app's own IM. */
	public String imLink;

	public static class WeChatShareInfo extends ShareInfo {
		/** music, video or link ("" = link). */
		public String type;
		/** The data of a music or video share. */
		public String dataUrl;
	}

	public static class TimeLineShareInfo extends ShareInfo {
	}

	public static class QQShareInfo extends ShareInfo {
	}

	public static class QZoneShareInfo extends ShareInfo {
	}

	public static class SinaWeiboShareInfo extends ShareInfo {
	}
}
