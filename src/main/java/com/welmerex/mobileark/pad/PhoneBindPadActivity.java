package com.welmerex.mobileark.pad;

import android.content.Context;
import android.content.Intent;

import com.welmerex.mobileark.ui.activity.PhoneBindActivity;

/**
 * Phone binding on a pad: the phone binding screen (PhoneBindPadFragment), in landscape.
 */
public class PhoneBindPadActivity extends PhoneBindActivity {

	public static void actionStart(Context context, String title, String type, String checkCode) {
		Intent intent = new Intent(context, PhoneBindPadActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("type", type);
		intent.putExtra("checkCode", checkCode);
		context.startActivity(intent);
	}
}
