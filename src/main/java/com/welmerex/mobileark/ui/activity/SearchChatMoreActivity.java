package com.welmerex.mobileark.ui.activity;

/** The matching messages of one chat ("from", "isGroup", "title", "searchData"). */
public class SearchChatMoreActivity extends SearchActivity {

	@Override
	protected String defaultType() {
		return "chatMore";
	}
}
