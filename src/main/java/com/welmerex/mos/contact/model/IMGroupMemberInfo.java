package com.welmerex.mos.contact.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One member of an IM group, with the member's contact card. Travels in intents either
 * serialized or as a parcel.
 */
public class IMGroupMemberInfo implements Serializable, Parcelable {
	private static final long serialVersionUID = 3516436287317520384L;

	public EnterDetailInfo info;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(info);
	}

	public static final Parcelable.Creator<IMGroupMemberInfo> CREATOR = new Parcelable.Creator<IMGroupMemberInfo>() {
		@Override
		public IMGroupMemberInfo createFromParcel(Parcel source) {
			IMGroupMemberInfo member = new IMGroupMemberInfo();
			member.info = (EnterDetailInfo) source.readSerializable();
			return member;
		}

		@Override
		public IMGroupMemberInfo[] newArray(int size) {
			return new IMGroupMemberInfo[size];
		}
	};
}
