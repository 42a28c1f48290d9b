/*
 * Holds one channel comment with its replies and two view flags, and moves it between components
 * as a Parcel. The nested ChannelCommentReply carries a single reply and has its own CREATOR. In
 * both classes the Parcel constructor reads fields in exactly the order writeToParcel writes them.
 * A new field must therefore be added at the same position on both sides.
 */
package com.welmerex.mobileark.net.obj;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

@SuppressLint("ParcelCreator")
public class ChannelCommentInfo implements Parcelable {
	public String commid;
	public String commcontent;
	public String creator;
	public String photo;
	public String commtime;
	public String jianpin;
	public String userId;// 采集该评论的用户的ID
	public String replyTimeStamp;// 回复时间戳
	public boolean clicked = false;// 用于判断此评论是否已经被点击过
	public boolean hasMore = false;// 用于判断评论是否需要展开更多内容
	
	public ArrayList<ChannelCommentReply> replys;
	
	@SuppressLint("ParcelCreator")
	public static class ChannelCommentReply implements Parcelable{
		public String commid;
		public String commcontent;
		public String creator;
		public String cuserid; // 评论人
		public String acceptor; // 被评论人
		public String auserid; // 被评论人id
		public String commtime;
		
		/**
		 * The platform uses this to rebuild replies, including those restored from a parceled
		 * list.
		 */
		public static final Parcelable.Creator<ChannelCommentReply> CREATOR = new Parcelable.Creator<ChannelCommentReply>() {
			@Override
			public ChannelCommentReply createFromParcel(Parcel in) {
				return new ChannelCommentReply(in);
			}

			@Override
			public ChannelCommentReply[] newArray(int size) {
				return new ChannelCommentReply[size];
			}
		};
		
		public ChannelCommentReply() {
		}
		
		public ChannelCommentReply(Parcel in) {	
			commid = in.readString();
			commcontent = in.readString();
			creator = in.readString();
			cuserid = in.readString();
			acceptor = in.readString();
			auserid = in.readString();
			commtime = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(commid);
			dest.writeString(commcontent);
			dest.writeString(creator);
			dest.writeString(cuserid);
			dest.writeString(acceptor);
			dest.writeString(auserid);
			dest.writeString(commtime);
		}
	}
	
	public ChannelCommentInfo() {
	}
	
	public ChannelCommentInfo(Parcel in) {	
		commid = in.readString();
		commcontent = in.readString();
		creator = in.readString();
		photo = in.readString();
		commtime = in.readString();
		jianpin = in.readString();
		userId = in.readString();
		replyTimeStamp = in.readString();
		// Each boolean travels as one byte, 1 for true and 0 for false, matching the writeByte
		// calls.
		clicked = in.readByte() == 1;
		hasMore = in.readByte() == 1;
		// A fresh list is filled here, so replys is never null after unparceling, even if it was
		// null when written.
		replys = new ArrayList<ChannelCommentReply>();
		in.readList(replys, ContentInfo.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(commid);
		dest.writeString(commcontent);
		dest.writeString(creator);
		dest.writeString(photo);
		dest.writeString(commtime);
		dest.writeString(jianpin);
		dest.writeString(userId);
		dest.writeString(replyTimeStamp);
		dest.writeByte((byte) (clicked ? 1 : 0));
		dest.writeByte((byte) (hasMore ? 1 : 0));
		// Replies go last; each element is a ChannelCommentReply written through its own
		// writeToParcel.
		dest.writeList(replys);
	}
}
