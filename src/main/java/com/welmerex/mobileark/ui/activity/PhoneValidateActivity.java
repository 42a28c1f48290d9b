package com.welmerex.mobileark.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.welmerex.mobileark.net.rsp.CheckIdentifyCodeResponse;
import com.welmerex.mobileark.pad.fragment.more.PhoneBindPadFragment;
import com.welmerex.util.InitUtil;

/**
 * Double validation after sign-in (type "double_validate"): the phone binding screen asking
 * for the code sent to the bound phone; a confirmed code goes on to the main screen.
 */
public class PhoneValidateActivity extends PhoneBindActivity {

	public static void actionStart(Context context, String title, String type) {
		Intent intent = new Intent(context, PhoneValidateActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("type", type);
		intent.putExtra("checkCode", "");
		context.startActivity(intent);
	}

	@Override
	protected Fragment createFragment() {
		Fragment fragment = new ValidateFragment();
		fragment.setArguments(super.createFragment().getArguments());
		return fragment;
	}

	/** The binding screen, whose code check has no step of its own for this type. */
	public static class ValidateFragment extends PhoneBindPadFragment {
		@Override
		public void initHandler(Message msg) {
			super.initHandler(msg);
			if (msg.what == 1070 && msg.obj instanceof CheckIdentifyCodeResponse
					&& ((CheckIdentifyCodeResponse) msg.obj).isOK()) {
				InitUtil.goMainActivity(mActivity);
			}
		}
	}
}
