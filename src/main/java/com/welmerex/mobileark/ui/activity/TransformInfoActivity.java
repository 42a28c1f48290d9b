package com.welmerex.mobileark.ui.activity;

import android.support.v4.app.Fragment;

import com.welmerex.mobileark.pad.fragment.contact.TransformInfoFragment;

/**
 * Forwards a message ("message", a YuntxBaseMsg; also "msgid", "isneedtransform") to a chat
 * the user picks: the pad's TransformInfoFragment as a whole screen.
 */
public class TransformInfoActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment() {
		TransformInfoFragment fragment = new TransformInfoFragment();
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}
}
