/* Stand-in for the Yuntongxun IM SDK (not served): the online state of one account. */
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class ECUserState implements Parcelable {
	private final String userId;
	private final boolean online;

	public ECUserState(String userId, boolean online) {
		this.userId = userId;
		this.online = online;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isOnline() {
		return online;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userId);
		dest.writeInt(online ? 1 : 0);
	}

	public static final Creator<ECUserState> CREATOR = new Creator<ECUserState>() {
		@Override
		public ECUserState createFromParcel(Parcel in) {
			return new ECUserState(in.readString(), in.readInt() == 1);
		}

		@Override
		public ECUserState[] newArray(int size) {
			return new ECUserState[size];
		}
	};
}
