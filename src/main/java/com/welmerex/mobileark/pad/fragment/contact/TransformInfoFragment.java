/*
 * Forwards the message passed in the "message" argument to a recent conversation the user picks.
 * onCreateView reads the session list, skips new-friend and notice rows, and keeps the remaining
 * sessions and their display names in two lists filled in step, so a tapped list position indexes
 * the session directly. A tap opens a confirmation dialog; confirming sends the message again by
 * its body type, shows a toast and closes the pane.
 */
package com.welmerex.mobileark.pad.fragment.contact;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.gzcentaline.mobileark.R;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.mobileark.ui.adapter.im.ImMessageListAdapter;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards a message (argument "message", a YuntxBaseMsg) to one of the recent conversations:
 * text as text, images and files as new image and file messages.
 */
public class TransformInfoFragment extends BasePadFragment {
	/**
	 * Body type codes compared with getMessagebodytype of the forwarded message in forward.
	 */
	private static final int TYPE_TEXT = 1, TYPE_IMAGE = 2, TYPE_FILE = 3;
	/**
	 * Filled in the same order as the names shown in the list, so list position i is
	 * sessions.get(i).
	 */
	private final List<YuntxNoticeMsg> sessions = new ArrayList<YuntxNoticeMsg>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.w_pad_pane, container, false);
		FrameLayout content = (FrameLayout) root.findViewById(R.id.w_pane_content);
		List<String> names = new ArrayList<String>();
		for (YuntxNoticeMsg session : YuntxMsgManger.getInstance(mActivity).getSessionNoticeList()) {
			// New-friend and notice rows are not conversations.
			if (session.getMessagebodytype() == 11 || session.getMessagebodytype() == 12) {
				continue;
			}
			sessions.add(session);
			names.add(nameOf(session));
		}
		ListView list = new ListView(inflater.getContext());
		list.setAdapter(new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				confirm(sessions.get(position));
			}
		});
		content.addView(list);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setLeftOnClose(true);
		setTitle(R.string.w_transform_title);
	}

	/**
	 * For one-to-one sessions it prefers the contact name cached in
	 * ImMessageListAdapter.persondetail under the session id; otherwise it uses the session name,
	 * or the session id when that name is empty.
	 */
	private static String nameOf(YuntxNoticeMsg session) {
		if (session.getIsgroup() != 1) {
			EnterDetailInfo info = ImMessageListAdapter.persondetail.get(session.getSessionid());
			if (info != null && !TextUtils.isEmpty(info.mName)) {
				return info.mName;
			}
		}
		return TextUtils.isEmpty(session.getSessionname()) ? session.getSessionid() : session.getSessionname();
	}

	private void confirm(final YuntxNoticeMsg session) {
		// The OK label sits on the negative button and starts the forward, while the positive
		// button carries the cancel label and only dismisses.
		new CustomDialog.Builder(mActivity).setIconVisible(false)
				.setMessage(getString(R.string.w_transform_confirm, nameOf(session)))
				.setNegativeButton(R.string.item_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						forward(session.getSessionid());
						showToast(R.string.w_transform_done);
						finish();
					}
				}).setPositiveButton(R.string.item_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * An image or file with a local path is sent again from that file as a new message; anything
	 * else, including an image or file without a local path, goes out as text from getText,
	 * carrying userdata only when the original was a text message.
	 */
	private void forward(String sessionId) {
		YuntxBaseMsg message = (YuntxBaseMsg) getArguments().getSerializable("message");
		ImCoreHelperManger im = ImCoreHelperManger.getInstance();
		String path = message.getLocalpath();
		if (message.getMessagebodytype() == TYPE_IMAGE && !TextUtils.isEmpty(path)) {
			im.sendMessage_Image(GlobalConfig.im_account, sessionId, path, false);
		} else if (message.getMessagebodytype() == TYPE_FILE && !TextUtils.isEmpty(path)) {
			im.sendMessage_File(GlobalConfig.im_account, sessionId, path);
		} else {
			im.sendMessage_Txt(GlobalConfig.im_account, sessionId, message.getText(),
					message.getMessagebodytype() == TYPE_TEXT ? message.getUserdata() : "");
		}
	}
}
