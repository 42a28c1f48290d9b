/*
 * Shows a group notice in an edit field that only the owner may change, with a live "n/150"
 * counter and, when this fragment's own bar is shown, a save button. Arguments set by actionStart
 * are read in onCreate, and the view steps apply them. save() checks the length and returns the
 * text only when it differs from the one passed in.
 */
package com.welmerex.mobileark.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.pad.BasePadFragment;

/**
 * The group notice: read-only for members, editable (150 characters) for the owner. On a phone
 * IMGroupNoticeActivity hosts it and saves from its own title bar (hideStatusBar hides this
 * fragment's bar); on a pad it sits in the right pane and saving hands "groupNotice" back.
 */
public class ImGroupNoticeFragment extends BasePadFragment {

	private static final int MAX_LENGTH = 150;

	public EditText im_group_notice_edit;
	private TextView countText;
	private boolean isOwner;
	private String groupNotice;
	private boolean hideBar;

	/**
	 * onCreate reads the arguments without a null check, so a fragment made any other way must
	 * carry the same "isowner" and "groupNotice" keys.
	 */
	public static ImGroupNoticeFragment actionStart(boolean isOwner, String groupNotice) {
		ImGroupNoticeFragment fragment = new ImGroupNoticeFragment();
		Bundle args = new Bundle();
		args.putBoolean("isowner", isOwner);
		args.putString("groupNotice", groupNotice);
		fragment.setArguments(args);
		return fragment;
	}

	/** The host shows its own title bar; may be called before the view exists. */
	public void hideStatusBar() {
		hideBar = true;
		if (mobark_topbar_layout != null) {
			mobark_topbar_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isOwner = getArguments().getBoolean("isowner");
		groupNotice = getArguments().getString("groupNotice");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ui_fragment_group_notice, container, false);
		im_group_notice_edit = (EditText) view.findViewById(R.id.ui_group_notice_edit);
		countText = (TextView) view.findViewById(R.id.ui_group_notice_count);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(R.string.ui_group_notice_title);
		setLeftOnClose(true);
		// Applies a hideStatusBar call that arrived before the bar existed.
		if (hideBar) {
			mobark_topbar_layout.setVisibility(View.GONE);
		}
		im_group_notice_edit.setText(groupNotice);
		im_group_notice_edit.setEnabled(isOwner);
		countText.setVisibility(isOwner ? View.VISIBLE : View.GONE);
		// Sets the counter before the watcher is added, so a 12-character notice opens at
		// "12/150"; after that each edit refreshes it.
		showCount();
		im_group_notice_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showCount();
			}
		});
		// When the host's bar is in use the host saves, so no second save button is shown here.
		if (isOwner && !hideBar) {
			mobark_img_first.setImageResource(R.drawable.mobark_navbar_save_selector);
			mobark_img_first.setVisibility(View.VISIBLE);
			mobark_img_first.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					save();
				}
			});
		}
	}

	private void showCount() {
		countText.setText(im_group_notice_edit.length() + "/" + MAX_LENGTH);
	}

	private void save() {
		String text = im_group_notice_edit.getText().toString();
		// The counter may pass the limit while typing, for example "162/150". Saving then shows a
		// toast and keeps the screen open.
		if (text.length() > MAX_LENGTH) {
			showToast(R.string.ui_group_notice_max);
			return;
		}
		// Unchanged text closes with no result. A null original notice makes any text, even empty,
		// count as changed.
		if (!text.equals(groupNotice)) {
			Bundle bundle = new Bundle();
			bundle.putString("groupNotice", text);
			putResultBundle(bundle);
		}
		finish();
	}
}
