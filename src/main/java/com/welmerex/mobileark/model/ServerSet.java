package com.welmerex.mobileark.model;

import android.content.Context;

/**
 * Access to the stored server settings (the same ones Global holds).
 */
public class ServerSet {

	public static OaSetInfo getSettingInfo(Context context) {
		return new OaSetInfo(context);
	}
}
