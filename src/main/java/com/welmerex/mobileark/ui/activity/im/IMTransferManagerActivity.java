/*
 * Lists a group's members, except the signed-in user, so that one can be picked as the new owner.
 * The group comes from the GoMessageChatActivityInfo passed in as "msgChatInfo", and the members
 * come from IMUtil. The chosen EnterDetailInfo goes back to the starting activity with RESULT_OK.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gzcentaline.mobileark.R;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.util.IMUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the new owner of a group among its other members; returns him as "transferManager"
 * (request 4 of the group info screen, which then changes the owner).
 */
public class IMTransferManagerActivity extends BaseActivity {

	/**
	 * The request code the caller receives in onActivityResult.
	 */
	private static final int REQUEST_TRANSFER = 4;

	/**
	 * Kept parallel to the names shown, so a row's position is also its index here.
	 */
	private final ArrayList<EnterDetailInfo> members = new ArrayList<EnterDetailInfo>();

	public static void startThisForResult(Activity activity, GoMessageChatActivityInfo chatInfo) {
		Intent intent = new Intent(activity, IMTransferManagerActivity.class);
		intent.putExtra("msgChatInfo", chatInfo);
		activity.startActivityForResult(intent, REQUEST_TRANSFER);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.ui_activity_simple);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();
		setTitle(R.string.ui_transfer_title);
		GoMessageChatActivityInfo chatInfo = (GoMessageChatActivityInfo) getIntent()
				.getSerializableExtra("msgChatInfo");
		ArrayList<IMGroupMemberInfo> all = IMUtil.getAllIMGroupMemberByGroupId(
				getApplicationContext(), chatInfo.getGroupID());
		List<String> names = new ArrayList<String>();
		// A null member list leaves the list empty.
		if (all != null) {
			for (IMGroupMemberInfo member : all) {
				// Members without details are left out, and so is the current user, matched by IM
				// account.
				if (member.info != null && !GlobalConfig.im_account.equals(member.info.im_account)) {
					members.add(member.info);
					names.add(member.info.mName);
				}
			}
		}
		ListView listView = (ListView) findViewById(R.id.ui_list);
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header, so the position indexes members directly.
				setResult(RESULT_OK, new Intent().putExtra("transferManager", members.get(position)));
				finish();
			}
		});
	}

	@Override
	public void initHandler(Message msg) {
	}
}
