/*
 * Builds its layout in code: a padded vertical column holding a text field of at least three lines
 * and a send button, and asks for the soft keyboard when it opens. Send returns RESULT_OK with the
 * text and finishes. Leaving with back sets no result, so the caller sees RESULT_CANCELED.
 */
package com.welmerex.mobileark.pad.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gzcentaline.mobileark.R;

/**
 * The comment input of a channel content on a pad, shown as a dialog: a new comment, or, with
 * "isReply", a reply to "accepterName". Returns the text as "input", and "isReply".
 */
public class ChannelCommentInputPadActivity extends Activity {
	/** Longest comment accepted. */
	private static final int MAX_LENGTH = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 12dp converted to pixels, for example 36 px at density 3.0.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		final EditText input = new EditText(this);
		input.setMinLines(3);
		// The length filter stops input at 200 characters; pasted text is cut to fit.
		input.setFilters(new android.text.InputFilter[] { new android.text.InputFilter.LengthFilter(MAX_LENGTH) });
		if (getIntent().getBooleanExtra("isReply", false)) {
			// Only replies get a hint, the format string filled with the accepter's name; a new
			// comment shows no hint.
			input.setHint(getString(R.string.w_comment_reply_hint, getIntent().getStringExtra("accepterName")));
		}
		root.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Button send = new Button(this);
		send.setText(R.string.w_msg_send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString();
				// Text made only of spaces does nothing and the dialog stays open. Only this check
				// trims, so the text sent keeps its spaces.
				if (TextUtils.isEmpty(text.trim())) {
					return;
				}
				Intent data = new Intent();
				data.putExtra("input", text);
				data.putExtra("isReply", getIntent().getBooleanExtra("isReply", false));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		root.addView(send);
		setContentView(root);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
}
