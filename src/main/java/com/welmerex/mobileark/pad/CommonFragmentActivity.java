package com.welmerex.mobileark.pad;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welmerex.mobileark.ui.activity.more.SettingActivity;

/**
 * Opens the common screen named by the "type_fragment" extra (an ordinal of
 * TYPE_FRAGMENT_ACTIVITY). The server settings are the SettingActivity screen, so
 * ACTIVITY_SETTING hands on to it.
 */
public class CommonFragmentActivity extends FragmentActivity {

	public enum TYPE_FRAGMENT_ACTIVITY {
		ACTIVITY_SETTING
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TYPE_FRAGMENT_ACTIVITY type = TYPE_FRAGMENT_ACTIVITY.values()[getIntent().getIntExtra("type_fragment", 0)];
		switch (type) {
		case ACTIVITY_SETTING:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		}
		finish();
	}
}
