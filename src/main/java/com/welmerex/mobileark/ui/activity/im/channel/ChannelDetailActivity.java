package com.welmerex.mobileark.ui.activity.im.channel;

import android.support.v4.app.Fragment;

import com.welmerex.mobileark.pad.fragment.message.ChannelDetailPadFragment;
import com.welmerex.mobileark.ui.activity.FragmentHostActivity;

/**
 * Channel detail on a phone: the pad's ChannelDetailPadFragment (follow / unfollow, history)
 * with the intent's extras (channelCode, channelName, logoUrl, description, channelType,
 * isAttention, summary). Unfollowing answers RESULT_OK.
 */
public class ChannelDetailActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment() {
		ChannelDetailPadFragment fragment = new ChannelDetailPadFragment();
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}
}
