/*
 * Turns the shared simple layout into a multi-line feedback form and, on send, hands the text to a
 * mail app through a mailto intent. The signature is read from the global person and settings info
 * at the moment of sending.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.BaseActivity;

import org.apache.commons.lang.StringUtils;

/**
 * Feedback: the user writes a note and sends it with the mail app, signed with the account and
 * company id.
 */
public class MineFeedbackActivity extends BaseActivity {

	private EditText feedbackEdit;
	private Button sendBtn;

	@Override
	public void initLayout() {
		setContentView(R.layout.ui_activity_simple);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();
		setTitle(R.string.ui_feedback_title);
		feedbackEdit = (EditText) findViewById(R.id.ui_edit);
		feedbackEdit.setVisibility(View.VISIBLE);
		// Multi-line with at least six lines, so that longer notes can be typed.
		feedbackEdit.setSingleLine(false);
		feedbackEdit.setMinLines(6);
		feedbackEdit.setHint(R.string.ui_feedback_hint);
		sendBtn = (Button) findViewById(R.id.ui_button);
		sendBtn.setText(R.string.ui_feedback_send);
		sendBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = feedbackEdit.getText().toString().trim();
				// Blank or whitespace-only text is rejected before any mail app is asked.
				if (StringUtils.isEmpty(text)) {
					showToast(R.string.ui_feedback_empty);
					return;
				}
				// For account "user1" and company id "100" the signature is "user1@100".
				String sign = Global.getInstance().getPersonInfo().getAccount() + "@"
						+ Global.getInstance().getSettinfo().getEcid();
				// SENDTO with a bare "mailto:" lets only mail apps answer and sets no recipient;
				// only the subject and body are filled in.
				Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
				mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ui_feedback_mail_subject));
				mail.putExtra(Intent.EXTRA_TEXT, text + "\n\n" + sign);
				try {
					startActivity(mail);
					// The screen closes only once a mail app has started, so the text is kept when
					// no mail app is found.
					finish();
				} catch (ActivityNotFoundException e) {
					showToast(R.string.ui_feedback_no_mail);
				}
			}
		});
	}

	/** A push told of a reply to the user's feedback; this screen holds no list to reload. */
	public void refresh() {
	}

	@Override
	public void initHandler(Message msg) {
	}
}
