package com.welmerex.mobileark.model.setting;

/**
 * How a push notification alerts the user.
 */
public enum PushNotiManner {
	RingAndVibrate, Ring, Vibrate, Mute
}
