/*
 * Builds the chat-info pane in code inside the shared w_pad_pane layout: a header with the
 * contact's icon and name, a do-not-disturb switch and a clear-history button. A switch change
 * goes to the contact framework with the fragment's handler, and the switch stays disabled until
 * initHandler receives the reply; any reply other than DISTURB_OK flips it back. The bundle from
 * result() is published when the view is built, after each reply and when the history is cleared.
 */
package com.welmerex.mobileark.pad.fragment.message;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.mobileark.ui.widget.CircleView;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.util.IMUtil;

/**
 * The info pane of a one-to-one chat (the pad ChatInfoActivity): the contact, do-not-disturb
 * and clearing the history. Results for the chat: "notNotify" always, "deletehistory" after
 * the history was cleared.
 */
public class MessageChatInfoPersonPadFragment extends BasePadFragment {
	/**
	 * Bundle key for the serialized chat info; actionStart writes it and onCreateView reads it
	 * back, so the fragment must be created through actionStart.
	 */
	private static final String ARG_INFO = "msgChatInfo";
	/**
	 * The only message code initHandler treats as success; any other what value rolls the switch
	 * back.
	 */
	private static final int DISTURB_OK = 1082;
	private GoMessageChatActivityInfo chatInfo;
	/**
	 * Contact record looked up by the chat's IM account; it may be null, and then the switch
	 * refuses changes and the header shows the chat's name.
	 */
	private EnterDetailInfo detailInfo;
	private Switch disturb;
	/**
	 * Kept in a field so the code can detach it, flip the switch itself and reattach it without
	 * that flip sending another request.
	 */
	private CompoundButton.OnCheckedChangeListener disturbListener;

	public static MessageChatInfoPersonPadFragment actionStart(GoMessageChatActivityInfo info) {
		MessageChatInfoPersonPadFragment fragment = new MessageChatInfoPersonPadFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_INFO, info);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.w_pad_pane, container, false);
		FrameLayout content = (FrameLayout) root.findViewById(R.id.w_pane_content);
		chatInfo = (GoMessageChatActivityInfo) getArguments().getSerializable(ARG_INFO);
		detailInfo = ContactFrameworkManager.getContactInstance().getMemberByIMAccountUNControl(chatInfo.getImAccount());
		// 16 dp in pixels, e.g. 32 px at density 2.0; the header icon is a square three times this
		// size, 48 dp.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout body = new LinearLayout(inflater.getContext());
		body.setOrientation(LinearLayout.VERTICAL);
		body.setPadding(pad, pad, pad, pad);

		LinearLayout person = new LinearLayout(inflater.getContext());
		person.setGravity(Gravity.CENTER_VERTICAL);
		CircleView head = new CircleView(inflater.getContext());
		head.setGravity(Gravity.CENTER);
		head.setTextColor(0xFFFFFFFF);
		IMUtil.setIconText(head, detailInfo);
		TextView name = new TextView(inflater.getContext());
		name.setText(detailInfo != null ? detailInfo.mName : chatInfo.getUserOrGroupName());
		name.setPadding(pad, 0, 0, 0);
		person.addView(head, new LinearLayout.LayoutParams(pad * 3, pad * 3));
		person.addView(name);
		body.addView(person);

		disturb = new Switch(inflater.getContext());
		disturb.setText(R.string.w_chatinfo_disturb);
		// The stored setting is applied before the listener is attached, so this setChecked sends
		// nothing.
		disturb.setChecked(IMUtil.getImSingleIsDisturb(mActivity, chatInfo.getImAccount()));
		disturb.setPadding(0, pad, 0, pad);
		disturbListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Without a contact record there is no username to send, so the toggle is silently
				// undone.
				if (detailInfo == null) {
					disturb.setOnCheckedChangeListener(null);
					disturb.setChecked(!isChecked);
					disturb.setOnCheckedChangeListener(disturbListener);
					return;
				}
				// Stays disabled until initHandler runs, so a second toggle cannot start while one
				// is pending.
				disturb.setEnabled(false);
				// The owner is the current account joined with "@" and the ecid; the contact's
				// username and "1" for on or "0" for off follow.
				ContactFrameworkManager.getContactInstance().setNotDisturb(getmHandler(),
						Global.getInstance().getPersonInfo().getAccount() + "@"
								+ Global.getInstance().getSettinfo().getEcid(), null, null,
						detailInfo.username, isChecked ? "1" : "0", "0");
			}
		};
		disturb.setOnCheckedChangeListener(disturbListener);
		body.addView(disturb);

		Button clear = new Button(inflater.getContext());
		clear.setText(R.string.w_chatinfo_clear);
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The history is deleted locally first, then the result carries deletehistory=true
				// alongside the current notNotify, and the pane closes.
				IMUtil.delImPersionChatHistory(mActivity, chatInfo.getImAccount(), chatInfo.getUserOrGroupName());
				Bundle result = result();
				result.putBoolean("deletehistory", true);
				putResultBundle(result);
				finish();
			}
		});
		body.addView(clear);
		content.addView(body);
		// Publishes the starting notNotify value at once, so a caller gets a result even if
		// nothing is changed.
		putResultBundle(result());
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setLeftOnClose(true);
		setTitle(R.string.w_chatinfo_title);
	}

	private Bundle result() {
		Bundle bundle = new Bundle();
		// The null check covers a call before onCreateView has made the switch; notNotify is then
		// false.
		bundle.putBoolean("notNotify", disturb != null && disturb.isChecked());
		return bundle;
	}

	@Override
	public void initHandler(Message msg) {
		// 1082: the server took the do-not-disturb change; otherwise the switch goes back.
		disturb.setEnabled(true);
		if (msg.what != DISTURB_OK) {
			disturb.setOnCheckedChangeListener(null);
			// The switch still shows the user's new value, so inverting it restores the old one;
			// the listener is detached meanwhile so the restore sends nothing.
			disturb.setChecked(!disturb.isChecked());
			disturb.setOnCheckedChangeListener(disturbListener);
			showToast(R.string.w_chatinfo_disturb_fail);
		}
		// Published after any rollback, so the result matches what the switch now shows.
		putResultBundle(result());
	}
}
