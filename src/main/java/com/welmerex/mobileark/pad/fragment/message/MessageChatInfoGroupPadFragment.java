/*
 * Shows the info pane of a group chat, created through actionStart with the chat's
 * GoMessageChatActivityInfo as argument. onCreateView loads the group and its members, works out
 * whether the signed-in user owns the group, and builds the members grid, the notice, the
 * do-not-disturb switch and the clear and exit buttons. Each action writes a result bundle through
 * putResultBundle, always starting from result() so "notNotify" is present in every bundle.
 * Do-not-disturb, dissolve and quit requests report through getmHandler; initHandler finishes the
 * exit once dissolve or quit answers.
 */
package com.welmerex.mobileark.pad.fragment.message;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imgroup.YuntxGroupChange;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.mobileark.pad.adapter.message.IMGroupInfoPadAdapter;
import com.welmerex.mobileark.ui.widget.FHGridView;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.util.IMUtil;

import java.util.ArrayList;

/**
 * The info pane of a group chat (the pad IMGroupInfoActivity): members (tapping one mentions
 * them in the chat), the notice (the owner may change it), do-not-disturb, clearing the history,
 * and leaving (or, for the owner of a group, dissolving) it. Results for the chat: "notNotify"
 * always; "select"/"selectReply", "groupNotice", "deletehistory", "exitGroup" after those
 * actions.
 */
public class MessageChatInfoGroupPadFragment extends BasePadFragment {
	/**
	 * Argument key for the chat info; actionStart stores it, and onCreateView requires it.
	 */
	private static final String ARG_INFO = "msgChatInfo";
	private GoMessageChatActivityInfo chatInfo;
	private GetIMGroupResponse.IMGroupInfo groupInfo;
	/**
	 * True only when the group record exists, its owner is non-empty and the owner is the
	 * signed-in user's IM account.
	 */
	private boolean isOwner;
	/**
	 * Kept as a field so result() can read its state; before the view is built it is null, and
	 * result() then reports false.
	 */
	private Switch disturb;

	public static MessageChatInfoGroupPadFragment actionStart(GoMessageChatActivityInfo info) {
		MessageChatInfoGroupPadFragment fragment = new MessageChatInfoGroupPadFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_INFO, info);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Base of every result bundle, carrying the switch's current do-not-disturb state under
	 * "notNotify".
	 */
	private Bundle result() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("notNotify", disturb != null && disturb.isChecked());
		return bundle;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.w_pad_pane, container, false);
		FrameLayout content = (FrameLayout) root.findViewById(R.id.w_pane_content);
		chatInfo = (GoMessageChatActivityInfo) getArguments().getSerializable(ARG_INFO);
		final String groupId = chatInfo.getGroupID();
		groupInfo = IMUtil.getIMGroupByIMGroupId(mActivity, groupId);
		isOwner = groupInfo != null && !TextUtils.isEmpty(groupInfo.owner) && IMUtil.isSelfimAcount(groupInfo.owner);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);

		ScrollView scroll = new ScrollView(inflater.getContext());
		LinearLayout body = new LinearLayout(inflater.getContext());
		body.setOrientation(LinearLayout.VERTICAL);
		body.setPadding(pad, pad, pad, pad);
		scroll.addView(body);

		final ArrayList<IMGroupMemberInfo> members = IMUtil.getAllIMGroupMemberByGroupId(mActivity, groupId);
		FHGridView grid = new FHGridView(inflater.getContext());
		grid.setNumColumns(5);
		final IMGroupInfoPadAdapter adapter = new IMGroupInfoPadAdapter(mActivity, members);
		adapter.setIsOwner(isOwner, groupInfo);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps past the end of the member list and taps on the user's own cell do nothing;
				// any other member is returned for mentioning and the pane closes.
				if (position < members.size() && !IMUtil.isSelfimAcount(members.get(position).info.im_account)) {
					Bundle bundle = result();
					bundle.putBoolean("select", true);
					bundle.putSerializable("selectReply", members.get(position).info);
					putResultBundle(bundle);
					finish();
				}
			}
		});
		body.addView(grid);

		TextView noticeLabel = new TextView(inflater.getContext());
		noticeLabel.setText(R.string.w_groupinfo_notice);
		noticeLabel.setPadding(0, pad, 0, 0);
		body.addView(noticeLabel);
		final EditText notice = new EditText(inflater.getContext());
		notice.setText(groupInfo == null ? "" : groupInfo.declared);
		// Only the owner can edit the notice, and only the owner gets the save button.
		notice.setEnabled(isOwner);
		body.addView(notice);
		if (isOwner) {
			Button saveNotice = new Button(inflater.getContext());
			saveNotice.setText(R.string.w_groupinfo_notice_save);
			saveNotice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = result();
					bundle.putString("groupNotice", notice.getText().toString());
					putResultBundle(bundle);
					finish();
				}
			});
			body.addView(saveNotice);
		}

		disturb = new Switch(inflater.getContext());
		disturb.setText(R.string.w_chatinfo_disturb);
		disturb.setPadding(0, pad, 0, pad);
		// The stored state is set before the listener is attached, so this initial set sends no
		// change.
		disturb.setChecked(IMUtil.getImGroupIsDisturb(mActivity, groupId));
		disturb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A change is saved locally and sent to the server, and the result bundle is
				// refreshed without closing the pane.
				IMUtil.setImGroupIsDisturb(mActivity, chatInfo.getUserOrGroupName(), groupId, isChecked ? "1" : "0",
						getmHandler());
				ImCoreHelperManger.getInstance().changeNoDisturb(groupId, isChecked ? 1 : 0, getmHandler());
				putResultBundle(result());
			}
		});
		body.addView(disturb);

		Button clear = new Button(inflater.getContext());
		clear.setText(R.string.w_chatinfo_clear);
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// History is deleted locally first, then the chat is told through "deletehistory"
				// and the pane closes.
				IMUtil.delImGroupChatHistory(mActivity, chatInfo.getUserOrGroupName(), groupId);
				Bundle bundle = result();
				bundle.putBoolean("deletehistory", true);
				putResultBundle(bundle);
				finish();
			}
		});
		body.addView(clear);

		// Only the owner of a group whose isdiscuss is not "1" dissolves it, and everyone else
		// quits; groupInfo is non-null here whenever isOwner is true, since isOwner tests it
		// first.
		final boolean dissolve = isOwner && !"1".equals(groupInfo.isdiscuss);
		Button exit = new Button(inflater.getContext());
		exit.setText(dissolve ? R.string.w_groupinfo_dissolve : R.string.w_groupinfo_exit);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress bar stays until initHandler receives the success or error code for
				// the request.
				showProgressBar();
				if (dissolve) {
					ImCoreHelperManger.getInstance().delGroup(groupId, getmHandler());
				} else {
					ImCoreHelperManger.getInstance().quitTheGroup(groupId, getmHandler());
				}
			}
		});
		body.addView(exit);
		content.addView(scroll);
		// An initial result is put so the chat receives "notNotify" even when the pane is closed
		// without any action.
		putResultBundle(result());
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setLeftOnClose(true);
		setTitle(chatInfo.getUserOrGroupName());
	}

	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		// Dissolve and quit succeed the same way: the group is removed locally through
		// exitImGroup, "exitGroup" is returned and the pane closes.
		case YuntxConstant.DELETE_IMGROUP_OK:
		case YuntxConstant.LOGOUT_IMGROUPMEMBER_OK:
			hideProgressBar();
			YuntxGroupChange.exitImGroup(mActivity.getApplicationContext(), chatInfo.getUserOrGroupName(),
					chatInfo.getGroupID(), 0, null);
			Bundle bundle = result();
			bundle.putBoolean("exitGroup", true);
			putResultBundle(bundle);
			finish();
			break;
		// On failure the progress bar is hidden, a toast is shown and the pane stays open.
		case YuntxConstant.DELETE_IMGROUP_ERROR:
		case YuntxConstant.LOGOUT_IMGROUPMEMBER_ERROR:
			hideProgressBar();
			showToast(R.string.w_groupinfo_exit_fail);
			break;
		default:
			break;
		}
	}
}
