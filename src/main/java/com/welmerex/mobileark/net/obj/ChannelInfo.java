/*
 * Holds a shared channel with its content list and tells views how to show it. isGallery and
 * isVideo can only be true when isSingle is, that is, when show_style is "single"; property_style
 * then chooses between gallery and video.
 */
package com.welmerex.mobileark.net.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

//分享的频道信息放在这个类里
public class ChannelInfo implements Parcelable {
	public String property_style;// 文件夹浏览显示风格 gallery or text
	public boolean isSingle() {

		boolean result = false;
		if (StringUtils.isNotEmpty(show_style)) {
			result = "single".equals(show_style);
		}
		return result;
	}
	
	public boolean isGallery() {
		boolean result = false;
		// For example, show_style "default" with property_style "gallery" gives false.
		if (isSingle() && StringUtils.isNotEmpty(property_style)) {
			result = "gallery".equals(property_style);
		}
		return result;
	}
	
	public boolean isVideo() {
		boolean result = false;
		if (isSingle() && StringUtils.isNotEmpty(property_style)) {
			result = "video".equals(property_style);
		}
		return result;
	}
	
	public String show_style;// 单图， 文件夹 显示风格 default or single
	
	public String mId;
	public int mSequ;
	public int mTotal;
	public String mName;

	public ArrayList<ContentInfo> mContentInfos;
	

	public ChannelInfo() {
	}

	public ChannelInfo(Parcel in) {
		mId = in.readString();
		mSequ = in.readInt();
		mTotal = in.readInt();
		mName = in.readString();
		mContentInfos = new ArrayList<ContentInfo>();
		in.readList(mContentInfos, ContentInfo.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the ID, sequence, total, name and contents are parceled. show_style and
		// property_style come back null, so the three style checks return false on a restored
		// copy.
		dest.writeString(mId);
		dest.writeInt(mSequ);
		dest.writeInt(mTotal);
		dest.writeString(mName);
		dest.writeList(mContentInfos);
	}

	public static final Creator<ChannelInfo> CREATOR = new Creator<ChannelInfo>() {
		@Override
		public ChannelInfo createFromParcel(Parcel in) {
			return new ChannelInfo(in);
		}

		@Override
		public ChannelInfo[] newArray(int size) {
			return new ChannelInfo[size];
		}
	};
}
