package com.welmerex.mobileark.net.obj;

/**
 * Location reporting policy of the login reply: whether the device reports its location, whether
 * it locates at once at start, and the report interval in minutes.
 */
public class LocationPolicy {
	public boolean mLocation = false;
	public boolean mImmediatelyLocation = false;
	public String mInterval = "30";

	public boolean isLocation() {
		return mLocation;
	}

	public boolean isImmediatelyLocation() {
		return mImmediatelyLocation;
	}
}
