package com.welmerex.mobileark.pad.activity.contact;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.welmerex.mobileark.ui.activity.AddContactActivity;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;

import java.util.ArrayList;

/**
 * Picking people on a pad (the phone AddContactActivity). Where the phone screen opens the new
 * group's chat, this one returns it to the caller instead: extra "GoMessageChatActivityInfo"
 * with RESULT_OK, under request code ADDCONTACT.
 */
public class AddContactActivityPad extends AddContactActivity {
	public static final int ADDCONTACT = 1201;

	/**
	 * type as for AddContactActivity ("group", "personal", "imgrouppersonal"...); members: the
	 * group's members; detailInfo: the person the group is started from.
	 */
	public static void startThisForResult(Activity activity, Fragment fragment, String type,
			ArrayList<IMGroupMemberInfo> members, EnterDetailInfo detailInfo) {
		Intent intent = new Intent(activity, AddContactActivityPad.class);
		intent.putExtra("type", type);
		intent.putExtra("imgrouppersonal", members);
		intent.putExtra("EnterDetailInfo", detailInfo);
		fragment.startActivityForResult(intent, ADDCONTACT);
	}

	@Override
	public void startActivity(Intent intent) {
		if (intent.getComponent() != null
				&& MessageChatActivity.class.getName().equals(intent.getComponent().getClassName())) {
			Intent result = new Intent();
			result.putExtra("GoMessageChatActivityInfo", intent.getSerializableExtra("msgChatInfo"));
			setResult(RESULT_OK, result);
			return;
		}
		super.startActivity(intent);
	}
}
