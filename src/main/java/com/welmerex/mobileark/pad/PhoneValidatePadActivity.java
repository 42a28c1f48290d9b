/*
 * Launches the pad validation screen with title and type extras, and always sets checkCode to an
 * empty string, so it sends the same three extras as PhoneBindPadActivity.actionStart.
 */
package com.welmerex.mobileark.pad;

import android.content.Context;
import android.content.Intent;

import com.welmerex.mobileark.ui.activity.PhoneValidateActivity;

/**
 * Double validation after sign-in on a pad (type "double_validate").
 */
public class PhoneValidatePadActivity extends PhoneValidateActivity {

	public static void actionStart(Context context, String title, String type) {
		Intent intent = new Intent(context, PhoneValidatePadActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("type", type);
		intent.putExtra("checkCode", "");
		context.startActivity(intent);
	}
}
