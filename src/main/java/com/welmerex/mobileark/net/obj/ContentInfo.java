/*
 * Holds one shared content item of a channel as a Serializable record; its type is set to one of
 * the TYPE_ codes.
 */
package com.welmerex.mobileark.net.obj;

import java.io.Serializable;

//分享信息里面的分享单元类
public class ContentInfo implements Serializable {

	private static final long serialVersionUID = 3744770033297471338L;

	public static final String TYPE_CHAR = "1";
	
	public static final String TYPE_PIC = "2";
	
	public static final String TYPE_CONTENT = "3";
	
	public static final String TYPE_SELF = "4";
	
	public static final String TYPE_NORMAL = "5";
	
	public String channelCode;

	public String mId;

	public String mOriginalUrl;
	
	public String mAuthor;

	public String mTitle;
	
	public String mPublishTime;

	public String mCommCount;

	public String mCommentFlg;
	
	public String type;// 1:文本,2:组图,3:文章,4:自有业务

	public String mSummary;

	public String mT;
	
	public String mThumbImageId;
	
	/**
	 * Starts at 1; CMSChannelInfo.getLatestContent returns such a default instance when a channel
	 * has no contents.
	 */
	public int num = 1;
	
	public String mUrl;
}
