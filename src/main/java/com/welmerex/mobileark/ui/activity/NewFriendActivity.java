package com.welmerex.mobileark.ui.activity;

import android.support.v4.app.Fragment;

import com.welmerex.mobileark.pad.fragment.message.NewFriendsPadFragment;

/** Friend requests on a phone: the pad's NewFriendsPadFragment as a whole screen. */
public class NewFriendActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment() {
		return new NewFriendsPadFragment();
	}
}
