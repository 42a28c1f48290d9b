/*
 * Acts as the startup splash screen and decides where the app goes next. When launched with an
 * "action_issso" extra it only re-broadcasts those extras and finishes. Otherwise it picks a
 * splash background from a local image table, applies an optional language override and prepares
 * the VPN client. onStart either schedules the guide or runs data cleanup on a HandlerThread,
 * which posts NEXTACTION_MSGNO back through getmHandler to initHandler. doGoNextAction then opens
 * settings or login, queries VPN status, or sends a login request; network replies and VPN results
 * return through initHandler and vpnCallback, with usernameText and passwordText carrying
 * credentials between these steps.
 */
package com.welmerex.mobileark.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.im.imdb.LoadingImageDbHelper;
import com.welmerex.mobileark.menu.MenuParser;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.net.event.DataAuthEvent;
import com.welmerex.mobileark.net.event.LoginEvent;
import com.welmerex.mobileark.net.rsp.DataAuthRsp;
import com.welmerex.mobileark.net.rsp.LoginRsp;
import com.welmerex.mobileark.ui.activity.more.SettingActivity;
import com.welmerex.sso_v2.utils.SSOLoginEvents;
import com.welmerex.util.AbilityUtil;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.InitUtil;
import com.welmerex.util.L;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;
import com.sangfor.ssl.IVpnDelegate;
import com.sangfor.ssl.SFException;
import com.sangfor.ssl.SangforAuth;
import com.sangfor.ssl.common.VpnCommon;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.commons.lang.StringUtils;

/**
 * Implements IVpnDelegate because initVpn passes this activity to SangforAuth.init, so VPN
 * progress arrives in vpnCallback.
 */
public class WelcomeActivity extends BaseActivity implements IVpnDelegate {
	private static final String TAG = WelcomeActivity.class.getSimpleName();

	/**
	 * Private message codes dispatched by initHandler; replies to sendHttpMsg arrive instead under
	 * the codes 1001 and 1034.
	 */
	private static final int LOGIN_MSGNO = 0x01;
	private static final int SSO_CHECKAPP_MSGNO = 0x02;
	private static final int NEXTACTION_MSGNO = 0x03;
	private static final int VPN_STATUS = 0x04;
	private static final int GUIDE_MSGNO = 0x05;
	private static final int GET_DATAAUTH = 0x06;

	/**
	 * onCreate sets this to true only on the normal startup path; nothing in this class clears it.
	 */
	public static boolean start = false;

	/**
	 * Filled from PersonInfo by doGoNextAction, doAutoLogin, doLogin or the VPN_STATUS case, then
	 * read by the LOGIN_MSGNO case when the request is built.
	 */
	private String usernameText = "";

	/**
	 * Sent with the login request and saved again by doLoginSuccess, so it must hold the value
	 * actually used to log in.
	 */
	private String passwordText = "";

	/**
	 * Pad-only flag that makes the guide appear once more on the next onStart after the guide
	 * setting is turned off; it survives recreation through onSaveInstanceState.
	 */
	private boolean reLoad = false;
	/**
	 * Written by the worker thread in initSslVpn and read only after that thread has been joined.
	 */
	private InetAddress m_iAddr = null;

	// sso v1
	private final String BROADCASE_SSOCONNECT = "com.welmerex.mobileark.sso.connect";
	// sso v2
	private final String BROADCASE_SSOCONNECT_V2 = "com.welmerex.mobileark.sso_v2.connect";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SSO launch: the extras are relayed as a broadcast on the v1 or v2 action, chosen by the
		// integer value, and the activity closes without showing the splash.
		if (getIntent() != null && getIntent().hasExtra("action_issso")) {
			if (getIntent().getIntExtra("action_issso", -1) == 0) { // 接受到sso广播
				Intent mIntent = new Intent(BROADCASE_SSOCONNECT);
				mIntent.putExtras(getIntent().getExtras());
				sendBroadcast(mIntent);
			} else if (getIntent().getIntExtra("action_issso", -1) == 1) { // 接受到sso_v2广播
				Intent mIntent = new Intent(BROADCASE_SSOCONNECT_V2);
				mIntent.putExtras(getIntent().getExtras());
				sendBroadcast(mIntent);
			}
			// Reached for any "action_issso" value, including ones that match neither action.
			finish();
		} else {
			// A third-party launch while the main activity exists just closes this screen,
			// returning before start is set.
			if(getIntent() != null && getIntent().hasExtra("thirdapp")){
				Activity mainActivity = ActivityManager.getScreenManager().getMainActivity();
				if(mainActivity != null){
					finish();
					return;
				}
			}

			if (savedInstanceState != null) {
				reLoad = savedInstanceState.getBoolean("reLoad");
			}
			// Must run before any login routing, because a matching image sets holidayImg, which
			// makes setNoAutoLogin wait three seconds so the image stays visible.
			setLaodImage();
			languageSet();
			startAnim();
			setSwipeBackEnable(false);
			MenuParser.getInstance().getLocalMenuList(this);
			ActivityUtil.saveClientApkDownloadState(this, false);
			init_status_txt.setTextColor(AppConstant.getSplashLoginstateTextColor(this));
			// Prepares SangforAuth early so that queryVpnStatus and initSslVpn, reached later from
			// doGoNextAction, talk to an initialized client.
			initVpn();
			start = true;
			Log.e("welcome", "welcome-----onCreate+++=====" + start);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		// Builds the update dialog up front so that downloadDialog, mProgress and mtxtprogress
		// exist before a login reply hands them to InitUtil.doUpdateClient.
		showDownloadDialog();
		init_status_txt = (TextView) findViewById(R.id.init_status_txt);
		exmobi_splashlayout = (RelativeLayout) findViewById(R.id.exmobi_splashlayout);
	}

	/*************************** 初始化 *********************************/

	private void startAnim() {
		Log.d(TAG, "start img animation method");
		Log.d(TAG, "end img animation method");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("reLoad", reLoad);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");

		Global.getInstance().getSettinfo();
		// Without an SD card only a notification is shown, and neither the guide nor
		// initialization starts.
		if (!Utils.isSdCardPresent()) {
			Utils.noSdNotify(this);
		} else {
			// On pads, a set guide flag raises reLoad; a later onStart with the flag off still
			// shows the guide once, clearing reLoad, and only the next start runs doExmobiInit.
			if (ActivityUtil.isPad(this)) {
				if (Global.getInstance().getSettinfo().isShowGuide()) {
					// 显示引导页
					reLoad = true;
					getmHandler().sendEmptyMessageDelayed(GUIDE_MSGNO, 2000);
				} else {
					if (reLoad) {
						reLoad = false;
						getmHandler().sendEmptyMessageDelayed(GUIDE_MSGNO, 2000);
					} else {
						doExmobiInit();
					}
				}
			} else {
				// Phones show the guide on every start while the flag is set and skip reLoad.
				if (Global.getInstance().getSettinfo().isShowGuide()) {
					// 显示引导页
					getmHandler().sendEmptyMessageDelayed(GUIDE_MSGNO, 2000);
				} else {
					doExmobiInit();
				}
			}
		}
	}

	private void doExmobiInit() {
		setStatusTxt(Utils.getString(R.string.login_init_exmobi));

		// The cleanup runs when the new thread's looper is ready; any exception is only printed,
		// and the next step is still posted after 100 ms, so startup never stalls on a cleanup
		// failure.
		HandlerThread ht = new HandlerThread("doExmobiInit") {
			@Override
			protected void onLooperPrepared() {
				try {
					Utils.mobileArkDataRemoval(getApplicationContext());
					Utils.exmobiAppDataRemoval(getApplicationContext());

					// 初始化excore参数
					ExmobiUtil.initExMobiFontSize(getApplicationContext());
				} catch (Exception e) {
					e.printStackTrace();
				}
				getmHandler().sendEmptyMessageDelayed(NEXTACTION_MSGNO, 100);
				super.onLooperPrepared();
			}
		};
		ht.start();
	}

	private void doGoNextAction() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Defaults to true on a fresh install; the stored flag is cleared at once, but the local
		// copy stays true for this run, so the branches below still wipe account data and show the
		// login screen.
		boolean firstTime = prefs.getBoolean("first_time", true);
		if (firstTime) {
			// Save the preference;
			SharedPreferences.Editor pEdit = prefs.edit();
			pEdit.putBoolean("first_time", false);
			pEdit.commit();
		}

		SQLiteDatabase.loadLibs(getApplicationContext());
		AppConstant.initData(this);

		// 是否需要vpn认证
		OaSetInfo oaSetInfo = Global.getInstance().getSettinfo();
		// The VPN path applies only when the vpn_ishidden resource is "false" and the Vpnsangforis
		// setting is exactly "true"; initVpn and onActivityResult use the same test.
		if ("false".equalsIgnoreCase(getResources().getString(R.string.vpn_ishidden))
				&& "true".equals(oaSetInfo.getVpnsangforis())) {
			// 启用sslvpn短信验证时不自动登录
			if ("true".equalsIgnoreCase(getResources().getString(R.string.vpnSMSIsEnabled))) {
				setNoAutoLogin();
			} else {
				// All four VPN settings must be non-empty, or phones are sent to SettingActivity
				// and pads to the login screen.
				if (!StringUtils.isEmpty(oaSetInfo.getVpnsangforIp())
						&& !StringUtils.isEmpty(oaSetInfo.getVpnsangforPort())
						&& !StringUtils.isEmpty(oaSetInfo.getVpnsangforUsername())
						&& !StringUtils.isEmpty(oaSetInfo.getVpnsangforKey())) {
					// VPN参数设置完成

					if (StringUtils.isEmpty(oaSetInfo.getIp())
							|| oaSetInfo.getPort() <= 0) {
						if (ActivityUtil.isPad(this)) {
							setNoAutoLogin();
						} else {
							// MA参数未设置
							Intent it = new Intent(this, SettingActivity.class);
							it.putExtra("isFromWelcomAct", true);

							startActivity(it);
							this.finish();
							overridePendingTransition(
									R.anim.mobark_slide_left_in,
									R.anim.mobark_slide_left_out);
						}
					} else if (firstTime) {
						Global.getInstance().clearAccountInfo();
						Utils.removeAppDataFile();
						Utils.removeExmobiAppDbDataFile();
						toLoginActivity();
					} else {
						// The VPN status is checked on a worker thread and comes back as a
						// VPN_STATUS message to initHandler.
						queryVpnStatus();
					}
				} else {
					if (ActivityUtil.isPad(this)) {
						setNoAutoLogin();
					} else {
						// VPN参数未设置，SET
						Intent it = new Intent(this, SettingActivity.class);
						it.putExtra("isFromWelcomAct", true);

						startActivity(it);
						this.finish();
						overridePendingTransition(R.anim.mobark_slide_left_in,
								R.anim.mobark_slide_left_out);
					}
				}
			}
		} else {
			if (StringUtils.isEmpty(oaSetInfo.getIp())
					|| oaSetInfo.getPort() <= 0) {
				if (ActivityUtil.isPad(this)) {
					setNoAutoLogin();
				} else {
					// OA参数未设置
					Intent it = new Intent(this, SettingActivity.class);
					it.putExtra("isFromWelcomAct", true);

					startActivity(it);
					this.finish();
					overridePendingTransition(R.anim.mobark_slide_left_in,
							R.anim.mobark_slide_left_out);
				}
			} else if (firstTime) {
				Global.getInstance().clearAccountInfo();
				Utils.removeAppDataFile();
				Utils.removeExmobiAppDbDataFile();
				toLoginActivity();
			} else {
				PersonInfo personInfo = Global.getInstance().getPersonInfo();
				usernameText = personInfo.getAccount();
				passwordText = personInfo.getPassword();
				// An explicit auto-login request wins over the saved preferences, but only when an
				// account and password are stored.
				boolean needAutoLogin = getIntent().getBooleanExtra("needAutoLogin",false);
				boolean doAutoLogin;
				if (needAutoLogin
						&& StringUtils.isNotEmpty(usernameText)
						&& StringUtils.isNotEmpty(passwordText)) {
					doAutoLogin = true;
				} else {
					doAutoLogin = false;
				}
				if (doAutoLogin) {
					L.d(TAG, "doGoNextAction doAutoLogin");
					doAutoLogin();
				} else {
					// Without that request, logging in directly needs both the auto-login and
					// remember-password flags; any other combination waits on setNoAutoLogin.
					if (StringUtils.isNotEmpty(usernameText)
							&& StringUtils.isNotEmpty(passwordText)) {
						boolean autoLogin = personInfo.isAutoLogin();
						boolean savePassword = personInfo.isAllowRememberPasswd();
						if (autoLogin && savePassword) {
							loginreq();
						} else {
							setNoAutoLogin();
						}
					} else {
						setNoAutoLogin();
					}
				}
			}
		}
	}

	/**
	 * Prefers the stored password and falls back to the hidden password; for example, an empty
	 * password with a non-empty hidden password logs in with the hidden one, and if both are empty
	 * the login screen opens.
	 */
	private void doAutoLogin() {
		PersonInfo personInfo = Global.getInstance().getPersonInfo();
		usernameText = personInfo.getAccount();
		String password = personInfo.getPassword();
		String hidePassword = personInfo.getHidePassword();
		if (StringUtils.isEmpty(password)) {
			if (StringUtils.isEmpty(hidePassword)) {
				toLoginActivity();
				return;
			} else {
				passwordText = hidePassword;
			}
		} else {
			passwordText = password;
		}
		loginreq();
	}

	/**
	 * Login
	 */
	private void loginreq() {
		// Both stored values are parsed as numbers; the validity window is in hours, and a value
		// of -1 or a last login time of 0 disables the expiry check.
		PersonInfo personInfo = Global.getInstance().getPersonInfo();
		int clientAutologinValidtime = Integer.parseInt(personInfo
				.getClientAutologinValidtime());
		long lastLoginTime = Long.parseLong(personInfo.getLastLoginTime());
		// Elapsed hours since the last login: 30 hours (108,000,000 ms) gives 30.0, which exceeds
		// a window of 24, so the saved password is cleared and the login screen opens.
		double interval = (System.currentTimeMillis() - lastLoginTime) / (1000.0 * 60 * 60);

		if (clientAutologinValidtime != -1 && lastLoginTime != 0
				&& interval > clientAutologinValidtime) {
			// 自动登陆因为超时
			Utils.savePasswordInfo("");
			toLoginActivity();
		} else {
			// Inside the window, the request itself is built and sent by the LOGIN_MSGNO case.
			getmHandler().sendEmptyMessage(LOGIN_MSGNO);
		}
	}

	/**
	 * Copies extras through InitUtil.setIntentExtras, then replaces the splash with LoginActivity
	 * using the slide animation.
	 */
	private void toLoginActivity() {
		L.d(TAG, "doGoNextAction toLoginActivity");
		Intent it = new Intent(this, LoginActivity.class);
		InitUtil.setIntentExtras(it, this);
		startActivity(it);
		this.finish();
		overridePendingTransition(R.anim.mobark_slide_left_in,
				R.anim.mobark_slide_left_out);
	}

	@Override
	public void initLayout() {
		// Pads and phones use different splash layouts.
		if (ActivityUtil.isPad(this)) {
			try {
				setContentView(R.layout.mobark_pad_activity_splashlayout);
			} catch (Exception e) {
				e.printStackTrace();
				setContentView(R.layout.mobark_pad_activity_splashlayout);
			}
		} else {
			setContentView(R.layout.mobark_activity_splashlayout);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back opens the quit dialog rather than leaving the splash screen.
		case KeyEvent.KEYCODE_BACK:
			QuitAppDialog();
			return false;
		default:
			return super.onKeyUp(keyCode, event);
		}
	}

	/* Status bar display Text */
	private TextView init_status_txt;
	private RelativeLayout exmobi_splashlayout;

	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		case LOGIN_MSGNO:

			setStatusTxt(Utils.getString(R.string.login_init));
			// Kept in a field so the request object stays reachable after this method returns.
			loginE = new LoginEvent(this);
			loginE.setLoginName(usernameText);
			loginE.setPassword(passwordText);

			LoginRsp rsp = new LoginRsp();
			sendHttpMsg(loginE, rsp);
			break;
		case GUIDE_MSGNO: {
			GuideActivity.actionStart(this);
			break;
		}
		case NEXTACTION_MSGNO:
			L.d(TAG, "----------------------------------------------------------------");
			doGoNextAction();
			break;
		case VPN_STATUS: // vpn认证
			// arg1 holds the value from vpnQueryStatus; 5 goes straight to the login decision, and
			// any other value starts VPN initialization through initSslVpn.
			if (msg.arg1 == 5) {
				boolean needAutoLogin = getIntent().getBooleanExtra("needAutoLogin",false);
				if (needAutoLogin) {
					L.d(TAG, "doGoNextAction doAutoLogin");
					doAutoLogin();
				} else {
					PersonInfo personInfo = Global.getInstance().getPersonInfo();
					usernameText = personInfo.getAccount();
					passwordText = personInfo.getPassword();
					if (StringUtils.isNotEmpty(usernameText)
							&& StringUtils.isNotEmpty(passwordText)) {
						boolean autoLogin = personInfo.isAutoLogin();
						boolean savePassword = personInfo.isAllowRememberPasswd();
						if (autoLogin && savePassword) {
							loginreq();
						} else {
							setNoAutoLogin();
						}
					} else {
						// Unlike doGoNextAction, missing credentials here skip the delayed
						// setNoAutoLogin and go to the login screen at once.
						toLoginActivity();
					}
				}
			} else {
				initSslVpn();
			}
			break;
		// Sent after a successful login; the reply arrives under code 1034.
		case GET_DATAAUTH: {
			DataAuthEvent req = new DataAuthEvent();
			DataAuthRsp rsp1 = new DataAuthRsp();
			sendHttpMsg(req, rsp1);
		}
			break;
		// Under this code msg.obj carries the reply to a sendHttpMsg call; only LoginRsp objects
		// are handled.
		case 1001:
			hideProgressBar();

			if (msg.obj instanceof LoginRsp) {
				LoginRsp loginRsp = (LoginRsp) msg.obj;

				if (loginRsp.isOK()) {
					// A response flagged as a page error is treated as a version mismatch: the
					// login screen opens with a version-error toast.
					if (loginRsp.isPageError()) {
						toLoginActivity();
						showToast(R.string.login_version_error);
					} else {
						doLoginSuccess(loginRsp);
						// Client update checking runs only when SSOLoginEvents.loginSuccess
						// returns false.
						if (!SSOLoginEvents.loginSuccess(this)) {
							InitUtil.doUpdateClient(loginRsp, this, true,
									downloadDialog, mProgress, mtxtprogress);
						}
					}
				} else {
					SSOLoginEvents.loginFailed(this,loginRsp.getResultmessage());
					// A failed login is reported to SSO first; remote lock and forced logout each
					// run their cleanup before the login screen, and any other failure goes to
					// doLoginFailure.
					if (loginRsp.isBombSync()) {
						// 远程锁定
						Utils.doBombSync(WelcomeActivity.this);
						toLoginActivity();
					} else if (loginRsp.isLogout()) {
						// 踢出登录
						Utils.doLogout(WelcomeActivity.this);
						toLoginActivity();

					} else {
						doLoginFailure(loginRsp);
					}
				}

			}

			break;
		case 1034:
			// A successful data-authorization reply causes Utils.saveEncryKey to be called.
			if (msg.obj instanceof DataAuthRsp) {
				DataAuthRsp resp = (DataAuthRsp) msg.obj;
				if (resp.isOK()) {
					Utils.saveEncryKey();
				}
			}
			break;
		}
	}

	LoginEvent loginE;
	AlertDialog downloadDialog;
	ProgressBar mProgress;
	TextView mtxtprogress;

	/**
	 * The dialog is built but not shown here; it cannot be dismissed by back or by touching
	 * outside it.
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(Utils.getString(R.string.login_version_update));

		final LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.mobark_download_diglog, null);
		mProgress = (ProgressBar) v
				.findViewById(R.id.mobark_progress_bar);
		mtxtprogress = (TextView) v
				.findViewById(R.id.mobark_progress_text);
		builder.setView(v);
		builder.setCancelable(false);
		downloadDialog = builder.create();
		downloadDialog.setCancelable(false);
		downloadDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Shows the server's message, then replaces the splash with the login screen through
	 * setIntentExtras.
	 */
	private void doLoginFailure(LoginRsp loginRsp) {
		Toast.makeText(this, loginRsp.getResultmessage(), Toast.LENGTH_SHORT).show();
		Intent it = new Intent(this, LoginActivity.class);
		setIntentExtras(it);
	}

	/**
	 * Order matters: user info and the password used are stored before the data-authorization
	 * request is queued.
	 */
	private void doLoginSuccess(LoginRsp loginRsp) {
		Utils.saveUserInfo(loginRsp, null, this);
		Utils.savePasswordInfo(passwordText);
		getmHandler().sendEmptyMessage(GET_DATAAUTH);
	}

	/**
	 * Starts the given intent and finishes this activity with the standard slide transition.
	 */
	private void setIntentExtras(Intent it) {

		startActivity(it);
		this.finish();
		overridePendingTransition(R.anim.mobark_slide_left_in,
				R.anim.mobark_slide_left_out);
	}

	public void setStatusTxt(String text) {
		init_status_txt.setText(text);
	}

	@Override
	public void reloginCallback(int code, int type) {

	}

	/**
	 * Negative results show an error and open the login screen; 1 starts username/password VPN
	 * authentication; 2 with authType 17, or 5, continue to doLogin only when getModuleUsed
	 * returns the module number checked, which are the same numbers initVpn passes to init.
	 */
	@Override
	public void vpnCallback(int vpnResult, int authType) {
		switch (vpnResult) {
		case -3: // l3vpn访问地址错误
			showToast(R.string.more_server_vpn_l3vpn_error);
			goSetting();
			break;
		case -2: // 初始化失败
			showToast(R.string.more_server_vpn_init_error);
			goSetting();
			break;
		case -1: // 认证失败
			showToast(R.string.more_server_vpn_validate_error);
			goSetting();
			break;
		case 1: // SSLVPN初始化成功，调用vpnLogin发起登录
			doVpnLogin(1);
			break;
		case 2:
			if (authType == 17) {
				if (SangforAuth.getInstance().getModuleUsed() == 1) {
					showToast(R.string.more_server_vpn_success);
					doLogin();
				}
			} else {
				showToast(R.string.more_server_vpn_validate_error);
				goSetting();
			}
			break;
		case 5:
			if (SangforAuth.getInstance().getModuleUsed() == 2) {
				showToast(R.string.more_server_vpn_success);
				doLogin();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void vpnRndCodeCallback(byte[] rndCode) {

	}

	/**
	 * Opens LoginActivity, not SettingActivity, marked with isFromWelcomAct.
	 */
	private void goSetting() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("isFromWelcomAct", true);

		startActivity(intent);
		this.finish();
		overridePendingTransition(R.anim.mobark_slide_left_in,
				R.anim.mobark_slide_left_out);
	}

	/**
	 * Same decision as the VPN_STATUS case, except that disabled auto-login flags also open the
	 * login screen at once instead of going through setNoAutoLogin.
	 */
	private void doLogin() {
		boolean needAutoLogin = getIntent().getBooleanExtra("needAutoLogin",false);
		if (needAutoLogin) {
			L.d(TAG, "doGoNextAction doAutoLogin");
			doAutoLogin();
		} else {
			PersonInfo personInfo = Global.getInstance().getPersonInfo();
			usernameText = personInfo.getAccount();
			passwordText = personInfo.getPassword();
			if (StringUtils.isNotEmpty(usernameText)
					&& StringUtils.isNotEmpty(passwordText)) {
				boolean autoLogin = personInfo.isAutoLogin();
				boolean savePassword = personInfo.isAllowRememberPasswd();
				if (autoLogin && savePassword) {
					loginreq();
				} else {
					toLoginActivity();
				}
			} else {
				toLoginActivity();
			}
		}
	}

	/**
	 * VPN初始化
	 */
	private void initVpn() {
		if ("false".equalsIgnoreCase(getResources().getString(R.string.vpn_ishidden))
				&& "true".equals(Global.getInstance().getSettinfo().getVpnsangforis())) {
			SangforAuth sfAuth = SangforAuth.getInstance();
			try {
				// The vpn_mode resource picks the module: "l3vpn" initializes with 2, anything
				// else with 1.
				if ("l3vpn".equalsIgnoreCase(getResources().getString(R.string.vpn_mode))) {
					sfAuth.init(this, this, 2);
				} else {
					sfAuth.init(this, this, 1);
				}
				// Connection timeout for VPN authentication, in seconds.
				sfAuth.setLoginParam("Auth.Connect.timeout",
						String.valueOf(25)); // 设置连接超时时间25S
			} catch (SFException e) {
				e.printStackTrace();
			}
		}
	}

	private void queryVpnStatus() {
		// vpnQueryStatus runs off the calling thread, and the result is handed back through the
		// handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				int status = SangforAuth.getInstance().vpnQueryStatus();
				Message msg = getmHandler().obtainMessage();
				msg.arg1 = status;
				msg.what = VPN_STATUS;
				getmHandler().sendMessage(msg);
			}
		}).start();
	}

	private void initSslVpn() {
		OaSetInfo oaSetInfo = Global.getInstance().getSettinfo();
		String sangfor_ip = oaSetInfo.getVpnsangforIp();
		String port = oaSetInfo.getVpnsangforPort();
		SangforAuth sfAuth = SangforAuth.getInstance();
		// Host name resolution runs on its own thread, but join makes the caller wait for it, so
		// m_iAddr is settled before it is checked.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					m_iAddr = InetAddress.getByName(sangfor_ip);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
			}

		});
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Failed resolution shows the init error and opens the login screen instead of attempting
		// vpnInit.
		if (m_iAddr == null || m_iAddr.getHostAddress() == null) {
			Log.d(TAG, "vpn host error");
			showToast(R.string.more_server_vpn_init_error);
			goSetting();
			return;
		}
		// Converts the resolved dotted address to the numeric form vpnInit expects; the port
		// setting is parsed as an integer.
		long host = VpnCommon.ipToLong(m_iAddr.getHostAddress());

		// A false return is only logged; further progress comes through vpnCallback.
		if (!sfAuth.vpnInit(host, Integer.valueOf(port))) {
			Log.d(TAG, "vpn init fail, errno is " + sfAuth.vpnGeterr());
		}
	}

	/**
	 * @brief 进行身份认证
	 * @param authType
	 *            认证类型，1为用户名密码认证
	 */
	private void doVpnLogin(int authType) {
		SangforAuth sfAuth = SangforAuth.getInstance();

		switch (authType) {
		case 1:
			String user;
			String passwd;
			// The ARK_VPN_SAME_ACCOUNT flag makes the VPN reuse the app's own account and password
			// instead of the VPN-specific credentials from settings.
			if (AbilityUtil.getInstance().ARK_VPN_SAME_ACCOUNT) {
				PersonInfo personInfo = Global.getInstance().getPersonInfo();
				user = personInfo.getAccount();
				passwd = personInfo.getPassword();
			} else {
				OaSetInfo oaSetInfo = Global.getInstance().getSettinfo();
				user = oaSetInfo.getVpnsangforUsername();
				passwd = oaSetInfo.getVpnsangforKey();
			}

			sfAuth.setLoginParam("NamePasswordAuth.name",
					user);
			sfAuth.setLoginParam("NamePasswordAuth.password",
					passwd);

			sfAuth.vpnLogin(1);
			break;
		default:
			Log.w(TAG, "default authType " + authType);
			break;
		}
	}

	/**
	 * l3vpn模式下将结果交给SangforAuth处理。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is forwarded to SangforAuth only when the VPN is enabled and in l3vpn mode;
		// the superclass always receives it afterwards.
		if ("false".equalsIgnoreCase(getResources().getString(R.string.vpn_ishidden))
				&& "true".equals(Global.getInstance().getSettinfo().getVpnsangforis())) {
			String vpnType = getResources().getString(R.string.vpn_mode);
			if ("l3vpn".equalsIgnoreCase(vpnType)) { // L3VPN
				SangforAuth.getInstance().onActivityResult(requestCode,
						resultCode);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void languageSet() {
		Intent intent = getIntent();
		// Runs only when the launching intent asks for it; the stored "language" preference "en"
		// switches the app resources to English, "cn" to simplified Chinese, and any other value
		// leaves the locale unchanged.
		if (intent != null && intent.getBooleanExtra("languageSet", false)) {
			String language = com.welmerex.mos.contact.utils.ActivityUtil.getPreference(
					getApplicationContext(), "language", "", false);
			Log.e("languagePreference", "" + language);
			if ("en".equals(language)) {
				Resources resources = getApplicationContext().getResources();
				Configuration confiObj = resources.getConfiguration();
				DisplayMetrics dm = resources.getDisplayMetrics();
				confiObj.locale = Locale.ENGLISH;
				resources.updateConfiguration(confiObj, dm);
				Log.e("language", "" + confiObj.locale);
			} else if ("cn".equals(language)) {
				Resources resources = getApplicationContext().getResources();
				Configuration confiObj = resources.getConfiguration();
				DisplayMetrics dm = resources.getDisplayMetrics();
				confiObj.locale = Locale.SIMPLIFIED_CHINESE;
				resources.updateConfiguration(confiObj, dm);
				Log.e("language", "" + confiObj.locale);
			}

		}
	}

	LoadingImageDbHelper loadingImageDbHelper = null;
	SQLiteDatabase db = null;

	@SuppressLint("NewApi")
	private void setLaodImage() {
		loadingImageDbHelper = new LoadingImageDbHelper("LoadingImg.db", null,2);
		db = loadingImageDbHelper.getReadableDatabase("");
		if (db == null) {
			Log.e(getPackageName(), "db open fail");
		} else {

			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			SimpleDateFormat simple = new SimpleDateFormat("yyyyMMdd");
			SimpleDateFormat defaultImageSimple = new SimpleDateFormat("HH:mm:ss");
			// Formatting the date as yyyyMMdd gives eight-digit numbers whose numeric order
			// matches calendar order, so plain integer comparison works for the range check.
			String currentTime = simple.format(curDate);
			String defaultCurrentTime = defaultImageSimple.format(curDate);
			
			Log.e("defaultCurrentTime", "**************" + defaultCurrentTime);
			try {
				Cursor cursor = db.query("loading_img", null, " imageType = 1", null,null, null, null);
				if (cursor.moveToFirst()) {
					do {
						int type = cursor.getInt(cursor.getColumnIndex("imageType"));
						String imageId = cursor.getString(cursor.getColumnIndex("imageId"));
						Log.e("ImageId", "===========" + imageId);
						String startTime = cursor.getString(cursor.getColumnIndex("startTime"));
						String endTime = cursor.getString(cursor.getColumnIndex("endTime"));
						String path = cursor.getString(cursor.getColumnIndex("imagePath"));
						// A value that is not numeric throws, and the outer catch then skips every
						// remaining row and the type 0 fallback.
						int currentTimeInt = Integer.parseInt(currentTime);
						int startTimeInt = Integer.parseInt(startTime);
						int endTimeInt = Integer.parseInt(endTime);
						if (type == 1) {
							if (currentTimeInt >= startTimeInt && currentTimeInt <= endTimeInt) {
								bmpout = BitmapFactory.decodeFile(path);
								Log.e("Bitmap", "===========bmpout======" + bmpout);
								if (bmpout != null) {
									BitmapDrawable bd = new BitmapDrawable(getResources(),bmpout); // 获取背景资源
									exmobi_splashlayout.setBackground(bd);
									holidayImg = true;
									// The first type 1 image that decodes wins and ends the method
									// at once.
									return;
								}
							} 
						}
					} while (cursor.moveToNext());
				}
				cursor = db.query("loading_img", null, " imageType = 0", null,null, null, null);
				if (cursor.moveToFirst()) {
					do {
						int type = cursor.getInt(cursor.getColumnIndex("imageType"));
						String imageId = cursor.getString(cursor.getColumnIndex("imageId"));
						Log.e("defaultSelect", "===========" + type + "******"+ imageId);
						String startTime = cursor.getString(cursor.getColumnIndex("startTime"));
						String endTime = cursor.getString(cursor.getColumnIndex("endTime"));
						String path = cursor.getString(cursor.getColumnIndex("imagePath"));
						// All three values are parsed with the same HH:mm:ss format, so they share
						// one base day and only the time of day is compared; for example, 12:30:00
						// lies between 08:00:00 and 18:00:00, so that row's image is applied.
						SimpleDateFormat DEFAULT_SDF = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
						// string2Milliseconds returns -1 for text it cannot parse, so an
						// unparsable start time always passes the lower-bound check.
						long startTimeInt = string2Milliseconds(startTime,DEFAULT_SDF);
						long endTimeInt = string2Milliseconds(endTime, DEFAULT_SDF);
						long currentTimeInt = string2Milliseconds(defaultCurrentTime, DEFAULT_SDF);
						Log.e("currentTimeInt", "===========" + currentTimeInt);
						Log.e("startTimeInt", "===========" + startTime + "******"+ startTimeInt + "###########" + endTimeInt);
						if (type == 0) {
							if (currentTimeInt >= startTimeInt && currentTimeInt <= endTimeInt) {
								bmpout = BitmapFactory.decodeFile(path);
								if (bmpout != null) {
									BitmapDrawable bd = new BitmapDrawable(getResources(), bmpout);
									exmobi_splashlayout.setBackground(bd);
									// There is no return here, so when several type 0 rows match,
									// the last row read sets the background.
									holidayImg = true;
								}
							}
						} 
					} while (cursor.moveToNext());
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			db.close();
		}
	}
	private Bitmap bmpout = null;
	private boolean holidayImg = false;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the decoded splash bitmap so its pixel memory is freed when the activity is
		// destroyed.
		if (bmpout != null && !bmpout.isRecycled()) {
			bmpout.recycle();
			bmpout = null;
			System.gc();
		}
	}
	
	/**
	 * When a special splash image is showing, the login screen opens after three seconds;
	 * otherwise it opens at once.
	 */
	private void setNoAutoLogin() {
		if(holidayImg){
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					toLoginActivity();
				}
			}, 3000);
		}else{
			toLoginActivity();
		}

	}
	/*
	 * 时间转化成毫秒
	 * **/
	public static long string2Milliseconds(String time, SimpleDateFormat format) {  
        // Returns -1 when parsing fails, so callers get -1 instead of an exception.
        long time1 = -1;  
        try {  
            time1 = format.parse(time).getTime();  
        } catch (ParseException e) {  
            e.printStackTrace();  
        }  
        return time1;  
    }  
}
