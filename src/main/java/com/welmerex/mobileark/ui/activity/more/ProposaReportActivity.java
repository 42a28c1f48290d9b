/*
 * Reads the mode from the extras, sends the typed text as a ProposalReportEvent and acts on the
 * response in initHandler. The mode flag and the proposal id are read once in findAllButton and
 * used both when sending and when the response arrives.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.net.event.more.ProposalReportEvent;
import com.welmerex.mobileark.net.rsp.more.ProposalReportRsp;
import com.welmerex.mobileark.ui.activity.BaseActivity;

import org.apache.commons.lang.StringUtils;

/**
 * Writes a feedback message. Opened from About it starts a new feedback item and then shows it
 * (FeedbackDetailActivity); opened from a feedback item ("isFromFeedbackDetail", "proposalid") it
 * replies there and goes back to it.
 */
public class ProposaReportActivity extends BaseActivity {

	private EditText reportEdit;
	private Button sendBtn;
	/**
	 * True when opened from a feedback item; it decides both which id is sent and where the screen
	 * goes after success.
	 */
	private boolean isFromFeedbackDetail;
	private String proposalid;

	@Override
	public void initLayout() {
		setContentView(R.layout.ui_activity_simple);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();
		setTitle(R.string.more_feedback_chat);
		isFromFeedbackDetail = getIntent().getBooleanExtra("isFromFeedbackDetail", false);
		proposalid = getIntent().getStringExtra("proposalid");
		reportEdit = (EditText) findViewById(R.id.ui_edit);
		reportEdit.setVisibility(View.VISIBLE);
		reportEdit.setSingleLine(false);
		reportEdit.setMinLines(4);
		reportEdit.setHint(R.string.userpage_report_hint);
		sendBtn = (Button) findViewById(R.id.ui_button);
		sendBtn.setText(R.string.userpage_report_send);
		sendBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = reportEdit.getText().toString().trim();
				if (StringUtils.isEmpty(text)) {
					showToast(R.string.userpage_report_empty);
					// Blank text is refused before any request is made.
					return;
				}
				showProgressBar();
				// An empty id is sent for a new item; reply mode sends the item's own id.
				sendHttpMsg(new ProposalReportEvent(isFromFeedbackDetail ? proposalid : "", text),
						new ProposalReportRsp());
			}
		});
	}

	@Override
	public void initHandler(Message msg) {
		// Only responses of this type are handled, and the progress bar shown on send is hidden
		// here.
		if (msg.what == 1045 && msg.obj instanceof ProposalReportRsp) {
			hideProgressBar();
			ProposalReportRsp rsp = (ProposalReportRsp) msg.obj;
			// On failure the server's message is shown and the text stays for another try.
			if (!rsp.isOK()) {
				showToast(rsp.getResultmessage());
				return;
			}
			showToast(R.string.userpage_report_sent);
			if (!isFromFeedbackDetail) {
				Intent intent = new Intent(this, FeedbackDetailActivity.class);
				// The new item is opened by the id the server returned for it.
				intent.putExtra("proposalid", rsp.getProposalid());
				startActivity(intent);
			}
			// Both modes close this screen after success; in reply mode that returns to the item
			// that opened it.
			finish();
		}
	}
}
