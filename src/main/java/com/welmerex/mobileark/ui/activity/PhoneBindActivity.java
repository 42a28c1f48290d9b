package com.welmerex.mobileark.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.welmerex.mobileark.pad.fragment.more.PhoneBindPadFragment;

/**
 * Phone binding on a phone: the pad's PhoneBindPadFragment as a whole screen; it sends the
 * codes and goes on to the main screen. Types: phone_bind, phone_modify, msg_login, forget_pwd.
 */
public class PhoneBindActivity extends FragmentHostActivity {

	public static void actionStart(Context context, String title, String type, String checkCode) {
		Intent intent = new Intent(context, PhoneBindActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("type", type);
		intent.putExtra("checkCode", checkCode);
		context.startActivity(intent);
	}

	@Override
	protected Fragment createFragment() {
		return PhoneBindPadFragment.actionStart(getIntent().getStringExtra("title"),
				getIntent().getStringExtra("type"), getIntent().getStringExtra("checkCode"));
	}
}
