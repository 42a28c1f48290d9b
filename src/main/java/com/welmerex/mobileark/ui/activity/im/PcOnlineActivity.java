package com.welmerex.mobileark.ui.activity.im;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.welmerex.mobileark.pad.fragment.message.PcOnlineFragment;
import com.welmerex.mobileark.ui.activity.FragmentHostActivity;

/**
 * "Signed in on the PC" on a phone (phone notifications on or off while the PC is online): the
 * pad's PcOnlineFragment as a whole screen.
 */
public class PcOnlineActivity extends FragmentHostActivity {

	public static void actionStart(Activity activity) {
		activity.startActivity(new Intent(activity, PcOnlineActivity.class));
	}

	@Override
	protected Fragment createFragment() {
		return new PcOnlineFragment();
	}
}
