/*
 * Collects the account and password and sends sign-in through the activity's handler, so the
 * request itself goes out from initHandler. The login reply (1001) and the data-auth reply (1034)
 * come back to the same switch. usernameText and passwordText carry the credentials from doLogin
 * or auto-login to the request, and then on to the saved user info when the reply arrives. The
 * download dialog is built once in findAllButton and handed to InitUtil after a successful
 * sign-in.
 */
package com.welmerex.mobileark.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.net.event.DataAuthEvent;
import com.welmerex.mobileark.net.event.LoginEvent;
import com.welmerex.mobileark.net.rsp.DataAuthRsp;
import com.welmerex.mobileark.net.rsp.LoginRsp;
import com.welmerex.sso_v2.utils.SSOLoginEvents;
import com.welmerex.mobileark.ui.activity.more.SettingActivity;
import com.welmerex.util.InitUtil;
import com.welmerex.util.Utils;

import org.apache.commons.lang.StringUtils;

/**
 * Sign-in screen: account and password -> LoginEvent (1001) -> data auth (1034), then
 * InitUtil.doUpdateClient decides between update, phone binding and the main screen.
 * Extras: isFromWelcomAct opens the server settings first (the splash could not connect),
 * needAutoLogin signs in at once with the stored account and password.
 */
public class LoginActivity extends BaseActivity {

	/**
	 * Local message numbers; they must not collide with the reply numbers 1001 and 1034, because
	 * all four share one switch in initHandler.
	 */
	private static final int LOGIN_MSGNO = 1;
	private static final int GET_DATAAUTH = 2;

	private EditText accountEdit, passwordEdit;
	private Button loginBtn;
	private TextView settingText;

	/**
	 * Empty until doLogin or auto-login fills them, which always happens before LOGIN_MSGNO is
	 * sent; the 1001 branch reads them again to save the user.
	 */
	private String usernameText = "";
	private String passwordText = "";

	AlertDialog downloadDialog;
	ProgressBar mProgress;
	TextView mtxtprogress;

	@Override
	public void initLayout() {
		setContentView(R.layout.ui_activity_login);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		accountEdit = (EditText) findViewById(R.id.ui_login_account);
		passwordEdit = (EditText) findViewById(R.id.ui_login_password);
		loginBtn = (Button) findViewById(R.id.ui_login_btn);
		settingText = (TextView) findViewById(R.id.ui_login_setting);
		// No back arrow on the sign-in screen; onKeyDown turns the Back key into the quit dialog
		// instead.
		backImage.setVisibility(View.GONE);
		setTitle(R.string.ui_login_title);
		setSwipeBackEnable(false);

		PersonInfo personInfo = Global.getInstance().getPersonInfo();
		accountEdit.setText(personInfo.getAccount());
		// Built before any auto-login starts, so the dialog already exists when the login reply
		// reaches InitUtil.
		buildDownloadDialog();

		// isFromWelcomAct wins: when it is set, auto-login is skipped even if needAutoLogin is
		// also true.
		if (getIntent().getBooleanExtra("isFromWelcomAct", false)) {
			goSetting();
		} else if (getIntent().getBooleanExtra("needAutoLogin", false)
				&& StringUtils.isNotEmpty(personInfo.getAccount())
				&& StringUtils.isNotEmpty(personInfo.getPassword())) {
			// Auto-login runs only when both the stored account and the stored password are
			// non-empty; otherwise the screen just waits with the account filled in.
			usernameText = personInfo.getAccount();
			passwordText = personInfo.getPassword();
			passwordEdit.setText(passwordText);
			showProgressBar();
			getmHandler().sendEmptyMessage(LOGIN_MSGNO);
		}
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doLogin();
			}
		});
		settingText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goSetting();
			}
		});
	}

	private void goSetting() {
		startActivity(new Intent(this, SettingActivity.class));
	}

	private void doLogin() {
		// Only the account is trimmed, so spaces typed in the password are kept and sent.
		usernameText = accountEdit.getText().toString().trim();
		passwordText = passwordEdit.getText().toString();
		if (StringUtils.isEmpty(usernameText) || StringUtils.isEmpty(passwordText)) {
			showToast(R.string.ui_login_empty);
			return;
		}
		OaSetInfo setInfo = Global.getInstance().getSettinfo();
		// A port of 0 or below counts as no server, so the user gets a toast and is sent to
		// settings before any request is made.
		if (StringUtils.isEmpty(setInfo.getIp()) || setInfo.getPort() <= 0) {
			showToast(R.string.ui_login_no_server);
			goSetting();
			return;
		}
		// The progress bar stays up through a successful sign-in; only the page-error and failure
		// branches hide it.
		closeKeybord();
		showProgressBar();
		getmHandler().sendEmptyMessage(LOGIN_MSGNO);
	}

	/** Built as in WelcomeActivity; InitUtil shows it for a forced client update. */
	private void buildDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(Utils.getString(R.string.login_version_update));
		View v = LayoutInflater.from(this).inflate(R.layout.mobark_download_diglog, null);
		mProgress = (ProgressBar) v.findViewById(R.id.mobark_progress_bar);
		mtxtprogress = (TextView) v.findViewById(R.id.mobark_progress_text);
		builder.setView(v);
		builder.setCancelable(false);
		downloadDialog = builder.create();
		downloadDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		case LOGIN_MSGNO: {
			LoginEvent loginE = new LoginEvent(this);
			loginE.setLoginName(usernameText);
			loginE.setPassword(passwordText);
			sendHttpMsg(loginE, new LoginRsp());
			break;
		}
		case GET_DATAAUTH:
			sendHttpMsg(new DataAuthEvent(), new DataAuthRsp());
			break;
		case 1001:
			if (msg.obj instanceof LoginRsp) {
				LoginRsp loginRsp = (LoginRsp) msg.obj;
				if (loginRsp.isOK()) {
					// An OK reply flagged as a page error stops here with the version toast, and
					// nothing is saved.
					if (loginRsp.isPageError()) {
						hideProgressBar();
						showToast(R.string.login_version_error);
					} else {
						// The user info and password are saved before the data-auth request and
						// the InitUtil call, so both see the new user.
						Utils.saveUserInfo(loginRsp, usernameText, this);
						Utils.savePasswordInfo(passwordText);
						getmHandler().sendEmptyMessage(GET_DATAAUTH);
						// InitUtil runs only when SSOLoginEvents.loginSuccess returns false.
						if (!SSOLoginEvents.loginSuccess(this)) {
							InitUtil.doUpdateClient(loginRsp, this, true,
									downloadDialog, mProgress, mtxtprogress);
						}
					}
				} else {
					hideProgressBar();
					// The SSO failure hook runs on every failed reply. After it, bomb sync is
					// checked first, then logout, and any other failure just shows the server's
					// message.
					SSOLoginEvents.loginFailed(this, loginRsp.getResultmessage());
					if (loginRsp.isBombSync()) {
						Utils.doBombSync(this);
					} else if (loginRsp.isLogout()) {
						Utils.doLogout(this);
					} else {
						showToast(loginRsp.getResultmessage());
					}
				}
			}
			break;
		case 1034:
			// The encryption key is saved only for an OK data-auth reply; any other reply is
			// ignored.
			if (msg.obj instanceof DataAuthRsp && ((DataAuthRsp) msg.obj).isOK()) {
				Utils.saveEncryKey();
			}
			break;
		}
	}

	@Override
	public void hideProgressBar() {
		super.hideProgressBar();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			QuitAppDialog();
			// Returning true consumes Back, so this screen never closes on it directly.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
