/* Stand-in for the Yuntongxun IM SDK (not served): a message notification (read/revoke) from the server; the stand-in relay sends none. */
package com.yuntongxun.ecsdk.im;

import android.os.Parcel;
import android.os.Parcelable;

public class ECMessageNotify implements Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public static final Creator<ECMessageNotify> CREATOR = new Creator<ECMessageNotify>() {
		@Override
		public ECMessageNotify createFromParcel(Parcel in) {
			return new ECMessageNotify();
		}

		@Override
		public ECMessageNotify[] newArray(int size) {
			return new ECMessageNotify[size];
		}
	};
}
