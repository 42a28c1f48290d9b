/*
 * Holds one CMS channel with its contents and menus, filled either from a parsed key/value map or
 * from a Parcel. writeToParcel and the Parcel constructor must keep the same field order: the ID,
 * two ints, seven strings, num, summary, then the content list and the menu list. getLatestContent
 * treats the first content entry as the latest one.
 */
package com.welmerex.mobileark.net.obj;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ParcelCreator")
public class CMSChannelInfo implements Parcelable {

	public String mId;
	public int mSequ;
	public int mTotal;
	public String channelName;
	public String channelCode;
	public String channelType;
	public String logoUrl;
	public String isAttention;
	public String lastTitle;
	public String description;
	public int num;
	public String summary;
	
	public CMSChannelInfo() {
	}
	
	public void setLastTitle(String lastTitle) {
		this.lastTitle = lastTitle;
	}
	
	public CMSChannelInfo(Parcel in) {	
		mId = in.readString();
		mSequ = in.readInt();
		mTotal = in.readInt();
		channelName = in.readString();
		channelCode = in.readString();
		channelType = in.readString();
		logoUrl = in.readString();
		isAttention = in.readString();
		lastTitle = in.readString();
		description = in.readString();
		num = in.readInt();
		summary = in.readString();
		// The lists are created before readList fills them, so a restored channel has lists that
		// are non-null but possibly empty.
		mContentInfos = new ArrayList<ContentInfo>();
		in.readList(mContentInfos, ContentInfo.class.getClassLoader());
		mChannelMenuInfos = new ArrayList<ChannelMenuInfo>();
		in.readList(mChannelMenuInfos, ChannelMenuInfo.class.getClassLoader());
	}
	
	/**
	 * Only six fields come from the map; description is read from the col7 key, and absent keys
	 * leave null. mContentInfos and mChannelMenuInfos stay null on this path.
	 */
	public CMSChannelInfo(HashMap<String, String> parserChannel) {
		channelName = parserChannel.get("channelname");
		channelCode = parserChannel.get("channelcode");
		channelType = parserChannel.get("channeltype");
		logoUrl = parserChannel.get("logourl");
		description = parserChannel.get("col7");
		summary = parserChannel.get("summary");
	}
	
	public ArrayList<ContentInfo> mContentInfos;

	public ArrayList<ChannelMenuInfo> mChannelMenuInfos;
	
	public String getChannelName(){
		return channelName;
	}
	
	public String getLogoUrl(){
		return logoUrl;
	}
	
	public String getChannelCode() {
		return channelCode;
	}

	public String getChannelType() {
		return channelType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeInt(mSequ);
		dest.writeInt(mTotal);
		dest.writeString(channelName);
		dest.writeString(channelCode);
		dest.writeString(channelType);
		dest.writeString(logoUrl);
		dest.writeString(isAttention);
		dest.writeString(lastTitle);
		dest.writeString(description);
		dest.writeInt(num);
		dest.writeString(summary);
		dest.writeList(mContentInfos);
		dest.writeList(mChannelMenuInfos);
	}
	
	/**
	 * Matches only when both name and code are equal. The argument and its channel name must be
	 * non-null, while this object's fields may be null.
	 */
	public boolean equals(CMSChannelInfo cmsChannelInfo) {
		return cmsChannelInfo.getChannelName().equals(channelName) && cmsChannelInfo.getChannelCode().equals(channelCode);
	}
	
	public ContentInfo getLatestContent() {
		// Never returns null: a null or empty list yields a fresh ContentInfo whose fields are all
		// unset except num, which is 1.
		return (mContentInfos == null || mContentInfos.size() == 0) ? new ContentInfo() : mContentInfos.get(0);
	}

	public String getDescription() {
		return description;
	}

}
