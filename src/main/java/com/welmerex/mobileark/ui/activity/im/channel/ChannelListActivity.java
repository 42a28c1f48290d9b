package com.welmerex.mobileark.ui.activity.im.channel;

import android.support.v4.app.Fragment;

import com.welmerex.mobileark.pad.fragment.message.ChannelPadFragment;
import com.welmerex.mobileark.ui.activity.FragmentHostActivity;

/**
 * The followed channels on a phone: the pad's ChannelPadFragment, whose channel content opens
 * in the same screen.
 */
public class ChannelListActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment() {
		return new ChannelPadFragment();
	}
}
