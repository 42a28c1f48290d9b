package com.welmerex.mobileark.ui.activity;

import android.support.v4.app.Fragment;

import com.welmerex.mobileark.pad.fragment.contact.PersonalInfoPadFragment;
import com.welmerex.mos.contact.model.EnterDetailInfo;

/**
 * A contact's card on a phone: the pad's PersonalInfoPadFragment for "personDetailInfo" (the
 * callers also pass "memberId", "photoUrl" and "isFriend"). Its result bundle comes back as
 * RESULT_OK data.
 */
public class PersonalInfoActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment() {
		PersonalInfoPadFragment fragment = new PersonalInfoPadFragment();
		fragment.setArguments(getIntent().getExtras());
		fragment.setPersonalParams((EnterDetailInfo) getIntent().getSerializableExtra("personDetailInfo"), 1, this);
		return fragment;
	}
}
