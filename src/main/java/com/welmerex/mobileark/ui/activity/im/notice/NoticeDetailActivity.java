/*
 * Shows one notice full screen, building NoticeDetailFragment from the notice passed in the
 * intent.
 */
package com.welmerex.mobileark.ui.activity.im.notice;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.welmerex.mobileark.net.obj.NotifyEventInfo;
import com.welmerex.mobileark.pad.fragment.message.NoticeDetailFragment;
import com.welmerex.mobileark.ui.activity.FragmentHostActivity;

/** One notice on a phone: the pad's NoticeDetailFragment as a whole screen. */
public class NoticeDetailActivity extends FragmentHostActivity {

	/**
	 * The notice travels as the serializable "notice" extra, which createFragment reads back.
	 */
	public static void startThis(Context context, NotifyEventInfo notice) {
		Intent intent = new Intent(context, NoticeDetailActivity.class);
		intent.putExtra("notice", notice);
		context.startActivity(intent);
	}

	@Override
	protected Fragment createFragment() {
		return NoticeDetailFragment.getInstance((NotifyEventInfo) getIntent().getSerializableExtra("notice"));
	}
}
