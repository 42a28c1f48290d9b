/*
 * Builds a contact's card on the right pane from an EnterDetailInfo, which is either handed in
 * through setPersonalParams before the view is created or, when that is missing or nameless, read
 * from the contact database by the "memberId" argument. onCreateView lays the card out in code
 * inside the w_pad_pane layout and adds each action button only when the contact has the data it
 * needs. The chat button opens MessageChatActivity when hosted by FragmentHostActivity and
 * otherwise pushes a MessageChatPadFragment onto the right pane. Friend move and delete requests
 * report back through getmHandler to initHandler, which re-reads the friend lists, shows a toast
 * and, after a delete, closes the card.
 */
package com.welmerex.mobileark.pad.fragment.contact;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import com.gzcentaline.mobileark.R;
import com.welmerex.im.friends.ImFriendsManger;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.mobileark.pad.IFragmentCallbackEvent;
import com.welmerex.mobileark.pad.fragment.message.MessageChatPadFragment;
import com.welmerex.mobileark.ui.activity.FragmentHostActivity;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.widget.CircleView;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse;
import com.welmerex.mos.contact.response.GetMyFriendResponse;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;

/**
 * A contact's card on the right pane: name, title, department, phone and mail, with "send
 * message" (opens the chat on the pane), "call" and "SMS".
 */
public class PersonalInfoPadFragment extends BasePadFragment {
	/**
	 * The contact shown; onCreateView reads its fields directly, so it must be set by
	 * setPersonalParams or filled from "memberId" before the view is built.
	 */
	private EnterDetailInfo info;
	/**
	 * Read only in onViewCreated: with 1, setLeftOnClose gets false, and with any other value it
	 * gets true.
	 */
	private int type;

	/** info: the contact; type: where the card was opened from (1: the message search). */
	public void setPersonalParams(EnterDetailInfo info, int type, IFragmentCallbackEvent listener) {
		// Must be called before the fragment's view is created, since both fields are read during
		// view creation.
		this.info = info;
		this.type = type;
		setResultListener(listener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The lookup runs only when info is missing or has an empty name and a "memberId" argument
		// exists; if the database has no such member, info keeps its previous value.
		if ((info == null || TextUtils.isEmpty(info.mName)) && getArguments() != null
				&& getArguments().getString("memberId") != null) {
			// The org tree passes only "memberId": the card reads the member from the contact database.
			EnterDetailInfo member = ContactFrameworkManager.getContactInstance()
					.getMemberByMemberID(getArguments().getString("memberId"));
			if (member != null) {
				info = member;
			}
		}
		View root = inflater.inflate(R.layout.w_pad_pane, container, false);
		FrameLayout content = (FrameLayout) root.findViewById(R.id.w_pane_content);
		// Sixteen density-independent pixels in real pixels, for example 32 at density 2, which
		// makes the head circle 4 × 32 = 128 pixels square.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout body = new LinearLayout(inflater.getContext());
		body.setOrientation(LinearLayout.VERTICAL);
		body.setGravity(Gravity.CENTER_HORIZONTAL);
		body.setPadding(pad, pad * 2, pad, pad);
		CircleView head = new CircleView(inflater.getContext());
		head.setGravity(Gravity.CENTER);
		head.setTextColor(0xFFFFFFFF);
		head.setTextSize(22);
		IMUtil.setIconText(head, info);
		body.addView(head, new LinearLayout.LayoutParams(pad * 4, pad * 4));
		TextView name = new TextView(inflater.getContext());
		name.setText(info.mName);
		name.setTextSize(20);
		name.setTypeface(Typeface.DEFAULT_BOLD);
		name.setPadding(0, pad, 0, pad);
		body.addView(name);
		// addLine skips empty values, so a contact without a title, department or mobile leaves no
		// blank row.
		addLine(body, info.mTitle);
		addLine(body, info.mDepartment);
		addLine(body, info.mMobile);
		// Only the first address of the mail list is shown.
		if (info.mEmails != null && !info.mEmails.isEmpty()) {
			addLine(body, info.mEmails.get(0));
		}
		// The chat button appears only for contacts with an IM account that is not the signed-in
		// user's own.
		if (!TextUtils.isEmpty(info.im_account) && !IMUtil.isSelfimAcount(info.im_account)) {
			Button chat = new Button(inflater.getContext());
			chat.setText(R.string.w_person_send_message);
			chat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GoMessageChatActivityInfo chatInfo = new GoMessageChatActivityInfo(false, "PersonalInfo",
							info.im_account, info.mName, "");
					if (mActivity instanceof FragmentHostActivity) {
						// A phone: the chat is its own screen, as the other phone screens open it.
						Intent intent = new Intent(mActivity, MessageChatActivity.class);
						intent.putExtra("msgChatInfo", chatInfo);
						startActivity(intent);
						return;
					}
					// Off the phone host, the chat is built as a pane with the same chat info and
					// handed to addToRightFrame2.
					MessageChatPadFragment fragment = new MessageChatPadFragment();
					fragment.setImUserParams(chatInfo);
					addToRightFrame2(fragment, true);
				}
			});
			body.addView(chat);
		}
		// Call and SMS both need the mobile number, so the two buttons appear together or not at
		// all.
		if (!TextUtils.isEmpty(info.mMobile)) {
			Button call = new Button(inflater.getContext());
			call.setText(R.string.w_person_call);
			call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.telPhone(mActivity, info.mMobile);
				}
			});
			body.addView(call);
			Button sms = new Button(inflater.getContext());
			sms.setText(R.string.contact_person_sms);
			sms.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.openSysSmsto(mActivity, new String[] { info.mMobile }, null);
				}
			});
			body.addView(sms);
		}
		// Friend management needs the "isFriend" argument and a username, because both actions
		// identify the friend by username.
		if (getArguments() != null && getArguments().getBoolean("isFriend") && !TextUtils.isEmpty(info.username)) {
			Button move = new Button(inflater.getContext());
			move.setText(R.string.contact_friend_move);
			move.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chooseGroup();
				}
			});
			body.addView(move);
			Button delete = new Button(inflater.getContext());
			delete.setText(R.string.contact_friend_delete);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The delete answer arrives in initHandler as 1099 or 1100.
					ImFriendsManger.getInstance(mActivity).deletFriend(getmHandler(), info.username, info.im_account);
				}
			});
			body.addView(delete);
		}
		content.addView(body);
		return root;
	}

	/** The friend groups to move the friend to; the chosen one is sent as changetype. */
	private void chooseGroup() {
		// The dialog items follow the order of getAllGroup, so the tapped index "which" selects
		// the matching entry of groups directly.
		final List<FriendtypeHandleResponse.TypeInfo> groups = ImFriendsManger.getInstance(mActivity).getAllGroup();
		final GetMyFriendResponse.FriendInfo friend = ContactFrameworkManager.getContactInstance()
				.queryIMFriendInfo(info.username);
		String[] names = new String[groups.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = groups.get(i).typename;
		}
		new AlertDialog.Builder(mActivity).setTitle(R.string.contact_friend_move)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sends the user's own account joined with the enterprise id by "@", the
						// friend's id, the chosen group's typeid and the friend's current typeid.
						ContactFrameworkManager.getContactInstance().changetypeFriend(getmHandler(),
								Global.getInstance().getPersonInfo().getAccount() + "@"
										+ Global.getInstance().getSettinfo().getEcid(),
								friend.friendid, groups.get(which).typeid, friend.typeid);
					}
				}).show();
	}

	/** The friend's delete (1099/1100) and move (1103/1104): the friend tree is read again. */
	@Override
	public void initHandler(Message msg) {
		// On success the three friend caches are refreshed and a toast is shown; only after a
		// delete does the card close, ending the whole host activity on a phone and only this pane
		// otherwise, while after a move the card stays open.
		if (msg.what == 1099 || msg.what == 1103) {
			Util.refreshMyFriendGroup();
			Util.refreshMyFriend();
			Util.refreshMyFriendPad();
			showToast(msg.what == 1099 ? R.string.contact_friend_deleted : R.string.contact_friend_moved);
			if (msg.what == 1099 && mActivity instanceof FragmentHostActivity) {
				mActivity.finish();
			} else if (msg.what == 1099) {
				finish();
			}
		} else if ((msg.what == 1100 || msg.what == 1104) && msg.obj instanceof String) {
			showToast((String) msg.obj);
		}
	}

	/**
	 * Adds a plain text row for a non-empty value and nothing for null or empty text.
	 */
	private void addLine(LinearLayout body, String text) {
		if (!TextUtils.isEmpty(text)) {
			TextView tv = new TextView(body.getContext());
			tv.setText(text);
			body.addView(tv);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(R.string.w_person_title);
		setLeftOnClose(type != 1);
	}
}
