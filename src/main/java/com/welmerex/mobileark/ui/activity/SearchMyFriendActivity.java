package com.welmerex.mobileark.ui.activity;

/** Contact search of the contacts tab. */
public class SearchMyFriendActivity extends SearchActivity {

	@Override
	protected String defaultType() {
		return "contact";
	}
}
