package com.welmerex.mobileark.pad.fragment.contact;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.mobileark.pad.IFragmentCallbackEvent;
import com.welmerex.mobileark.pad.fragment.message.MessageChatPadFragment;
import com.welmerex.mobileark.ui.activity.FragmentHostActivity;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.widget.CircleView;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;

/**
 * A contact's card on the right pane: name, title, department, phone and mail, with "send
 * message" (opens the chat on the pane), "call" and "SMS".
 */
public class PersonalInfoPadFragment extends BasePadFragment {
	private EnterDetailInfo info;
	private int type;

	/** info: the contact; type: where the card was opened from (1: the message search). */
	public void setPersonalParams(EnterDetailInfo info, int type, IFragmentCallbackEvent listener) {
		this.info = info;
		this.type = type;
		setResultListener(listener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
		addLine(body, info.mTitle);
		addLine(body, info.mDepartment);
		addLine(body, info.mMobile);
		if (info.mEmails != null && !info.mEmails.isEmpty()) {
			addLine(body, info.mEmails.get(0));
		}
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
					MessageChatPadFragment fragment = new MessageChatPadFragment();
					fragment.setImUserParams(chatInfo);
					addToRightFrame2(fragment, true);
				}
			});
			body.addView(chat);
		}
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
		content.addView(body);
		return root;
	}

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
