/*
 * Builds a numeric password screen in code and runs it in one of two modes chosen by the
 * IsFirstLogin extra. In set mode a non-empty entry is stored under "password", with
 * isOpenHandLock and isloginshow set true, and both OK and Skip clear LockTask.isFirstLogin before
 * closing. In check mode the entry must equal the stored password to close the screen; otherwise
 * the field is cleared and a toast is shown.
 */
package com.welmerex.mobileark.watchdog.service;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gzcentaline.mobileark.R;

/**
 * The app lock. With extra IsFirstLogin the user may set a lock password (the hand lock is then
 * on) or skip; otherwise the stored password must be entered to go on.
 */
public class WatchDogMySelfActivity extends Activity {

	private SharedPreferencesHelper sph;
	private boolean isFirstLogin;
	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sph = SharedPreferencesHelper.getInstance(this);
		// A missing extra gives check mode.
		isFirstLogin = getIntent().getBooleanExtra("IsFirstLogin", false);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(isFirstLogin ? R.string.watchdog_set_title : R.string.watchdog_enter_title);
		root.addView(title);
		password = new EditText(this);
		password.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		root.addView(password);
		Button ok = new Button(this);
		ok.setText(R.string.watchdog_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOk();
			}
		});
		root.addView(ok);
		if (isFirstLogin) {
			Button skip = new Button(this);
			skip.setText(R.string.watchdog_skip);
			skip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Skip stores nothing, so the stored password and hand-lock switch keep their
					// earlier values.
					LockTask.isFirstLogin = false;
					finish();
				}
			});
			root.addView(skip);
		}
		setContentView(root);
	}

	private void onOk() {
		String text = password.getText().toString();
		if (isFirstLogin) {
			// An empty entry is ignored in set mode and the screen stays open, so no empty
			// password is saved.
			if (text.length() == 0) {
				return;
			}
			sph.putString("password", text);
			sph.putBoolean("isOpenHandLock", true);
			sph.putBoolean("isloginshow", true);
			LockTask.isFirstLogin = false;
			finish();
		} else if (text.equals(sph.getString("password", ""))) {
			finish();
		} else {
			password.setText("");
			Toast.makeText(this, R.string.watchdog_wrong, Toast.LENGTH_SHORT).show();
		}
	}

	/** The lock cannot be left with Back. */
	@Override
	public void onBackPressed() {
		// Back in set mode closes the screen like Skip but leaves LockTask.isFirstLogin unchanged.
		if (isFirstLogin) {
			super.onBackPressed();
		} else {
			// In check mode Back sends the whole task to the background instead of finishing, so
			// the lock screen stays on top when the app returns.
			moveTaskToBack(true);
		}
	}
}
