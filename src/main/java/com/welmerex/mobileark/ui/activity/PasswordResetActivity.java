/*
 * Checks the two entered passwords on the device, then sends ResetPasswordEvent with the
 * "reLoadId" extra and the new password. The reply comes back to initHandler under RESET_PASSWORD,
 * because the response object is tagged with that number before sending. On success the user is
 * sent back to LoginActivity and this screen finishes.
 */
package com.welmerex.mobileark.ui.activity;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.net.event.more.ResetPasswordEvent;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

/**
 * Forgotten password, last step: the new password is sent with the "reLoadId" that the
 * identify-code check answered, then the user signs in again.
 */
public class PasswordResetActivity extends BaseActivity {

	private static final int RESET_PASSWORD = 1073;

	private EditText mEtPassword;
	private EditText mEtConfirm;
	private Button mBtnOK;

	@Override
	public void initLayout() {
		setContentView(R.layout.bind_activity_password_reset);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		setTitle(R.string.bind_password_reset_title);
		mEtPassword = (EditText) findViewById(R.id.bind_password_new);
		mEtConfirm = (EditText) findViewById(R.id.bind_password_confirm);
		mBtnOK = (Button) findViewById(R.id.bind_password_ok);
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		mBtnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = mEtPassword.getText().toString();
				// The empty check comes first, so an empty password with an empty confirmation
				// shows the empty toast rather than the mismatch toast; only when both checks pass
				// does the request go out.
				if (TextUtils.isEmpty(password)) {
					showToast(R.string.bind_password_empty);
				} else if (!password.equals(mEtConfirm.getText().toString())) {
					showToast(R.string.bind_password_differ);
				} else {
					showProgressBar();
					BaseJsonResponseMsg rsp = new BaseJsonResponseMsg();
					// Tags the response with RESET_PASSWORD so the reply's msg.what matches the
					// check in initHandler.
					rsp.setMsgno(RESET_PASSWORD);
					sendHttpMsg(new ResetPasswordEvent(getIntent().getStringExtra("reLoadId"), password), rsp);
				}
			}
		});
	}

	@Override
	public void initHandler(Message msg) {
		if (msg.what == RESET_PASSWORD) {
			// Hidden before the result is checked, so the bar goes away on both success and
			// failure.
			hideProgressBar();
			BaseJsonResponseMsg rsp = (BaseJsonResponseMsg) msg.obj;
			if (rsp.isOK()) {
				showToast(R.string.bind_password_reset_ok);
				Intent intent = new Intent(this, LoginActivity.class);
				// If LoginActivity is already in the task, CLEAR_TOP drops the screens above it
				// instead of stacking a second sign-in screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				showToast(rsp.getResultmessage());
			}
		}
	}
}
