package com.welmerex.mobileark.ui.activity.im.channel;

import android.support.v4.app.Fragment;

import com.welmerex.mobileark.net.obj.ContentInfo;
import com.welmerex.mobileark.pad.fragment.message.ChannelCommentPadFragment;
import com.welmerex.mobileark.ui.activity.FragmentHostActivity;

/**
 * Comments of a channel article on a phone: the pad's ChannelCommentPadFragment with the
 * intent's "contentinfo", "channeltitle" and "isAttended".
 */
public class ChannelCommentActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment() {
		return ChannelCommentPadFragment.getInstance(
				(ContentInfo) getIntent().getSerializableExtra("contentinfo"),
				getIntent().getStringExtra("channeltitle"),
				getIntent().getBooleanExtra("isAttended", false));
	}
}
