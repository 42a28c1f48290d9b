package com.welmerex.mobileark.ui.activity.im;

import android.support.v4.app.Fragment;

import com.welmerex.mobileark.pad.fragment.message.PadNoNetTipFragment;
import com.welmerex.mobileark.ui.activity.FragmentHostActivity;

/** Help for a broken network on a phone: the pad's PadNoNetTipFragment as a whole screen. */
public class NoNetTipActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment() {
		return new PadNoNetTipFragment();
	}
}
