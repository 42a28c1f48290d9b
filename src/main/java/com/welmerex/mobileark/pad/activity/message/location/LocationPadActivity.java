package com.welmerex.mobileark.pad.activity.message.location;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.welmerex.mobileark.pad.fragment.message.MessageChatPadFragment;
import com.welmerex.mobileark.ui.activity.location.LocationActivity;

/**
 * Picking a location to send from the pad chat (the phone LocationActivity); the result comes
 * back to the chat pane under MessageChatPadFragment.REQUEST_LOCATION.
 */
public class LocationPadActivity extends LocationActivity {

	public static void startThisForResult(Fragment fragment, Context context) {
		fragment.startActivityForResult(new Intent(context, LocationPadActivity.class),
				MessageChatPadFragment.REQUEST_LOCATION);
	}
}
