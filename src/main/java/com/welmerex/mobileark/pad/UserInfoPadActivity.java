package com.welmerex.mobileark.pad;

import android.content.Context;
import android.content.Intent;

import com.welmerex.mobileark.ui.activity.more.MinePersonInfoActivity;

/**
 * The user's own information on a pad (the phone MinePersonInfoActivity).
 */
public class UserInfoPadActivity extends MinePersonInfoActivity {

	public static void actionStart(Context context) {
		context.startActivity(new Intent(context, UserInfoPadActivity.class));
	}
}
