package com.welmerex.mobileark.ui.activity;

import android.content.Context;
import android.content.Intent;

/**
 * Double validation after sign-in (type "double_validate"): the phone binding screen asking
 * for the code sent to the bound phone.
 */
public class PhoneValidateActivity extends PhoneBindActivity {

	public static void actionStart(Context context, String title, String type) {
		Intent intent = new Intent(context, PhoneValidateActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("type", type);
		intent.putExtra("checkCode", "");
		context.startActivity(intent);
	}
}
