/*
 * Base activity for the app's screens: it builds the shared title bar and progress dialog, runs
 * network requests on worker threads and sends their responses back to `handler` by message
 * number, and hosts the login-time setup in `initBiz`. `initBiz` starts push, location, device
 * management, the screen-lock service and a broadcast receiver that is given `handler`. Every
 * message first goes to the subclass hook `initHandler(Message)` and then to shared cases such as
 * page jumps, logout, app download and startup-image sync. Startup images are synced by comparing
 * ids in a local `loading_img` table with the server lists, deleting stale files, downloading new
 * ones and inserting rows through `mHandler` once each download succeeds.
 */
package com.welmerex.mobileark.ui.activity;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.LoadingImageDbHelper;
import com.welmerex.loc.broadcast.LocalService;
import com.welmerex.loc.model.XLocConfig;
import com.welmerex.mobiark.mdm.MDMAdminReceiver;
import com.welmerex.mobiark.mdm.OutCallbackListener;
import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.exception.CusHttpException;
import com.welmerex.mobileark.export.LoginResultInfo;
import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.export.MdmAgent;
import com.welmerex.mobileark.export.SettingInfo;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.ImageInfo;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.event.app.GetAppDownloadUrlEvent;
import com.welmerex.mobileark.net.event.more.LocationReportEvent;
import com.welmerex.mobileark.net.event.more.LogoutReqEvent;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.obj.LocationInfo;
import com.welmerex.mobileark.net.obj.LocationPolicy;
import com.welmerex.mobileark.net.obj.Policy;
import com.welmerex.mobileark.net.rsp.GetStartupImageRsp;
import com.welmerex.mobileark.net.rsp.ResponseMsg;
import com.welmerex.mobileark.net.rsp.app.GetAppDownloadUrlRsp;
import com.welmerex.mobileark.net.rsp.more.LocationReportRsp;
import com.welmerex.mobileark.net.rsp.more.LogoutRsp;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.receiver.MyBroadCastReceiver;
import com.welmerex.mobileark.ui.activity.im.SysMsgActivity;
import com.welmerex.mobileark.ui.activity.im.channel.ContentListActivity;
import com.welmerex.mobileark.ui.activity.im.notice.NoticeActivity;
import com.welmerex.mobileark.ui.activity.im.remind.RemindUndoActivity;
import com.welmerex.mobileark.ui.activity.more.MineFeedbackActivity;
import com.welmerex.mobileark.ui.widget.FhProgressDialog;
import com.welmerex.mobileark.watchdog.service.GetUserStatesService;
import com.welmerex.mobileark.watchdog.service.LockService;
import com.welmerex.mobileark.watchdog.service.LockTask;
import com.welmerex.mobileark.watchdog.service.ScreenObserver;
import com.welmerex.mobileark.watchdog.service.ScreenObserver.observerScreenStateUpdateListener;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mobileark.watchdog.service.WatchDogMySelfActivity;
import com.welmerex.push.PushAppInstall;
import com.welmerex.push.PushBiz;
import com.welmerex.pushsdk.PushManager;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.FileUtils;
import com.welmerex.util.L;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;
import com.nostra13_.universalimageloader.core.ImageLoader;
import com.sangfor.ssl.SangforAuth;
import com.yuntongxun.ecsdk.ECDevice;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;

/**
 * 所有Activity的父类， 用户封装程序大多公用方法， 并处理一般请求的返回消息。
 **/
public abstract class BaseFragmentActivity extends FragmentActivity {
	/**
	 * Request code for `onActivityResult`; a `RESULT_OK` answer to it sets `isDoReLogin` and sends
	 * `LOGOUT_MSGNO`, so the exit step re-logs in instead of going to the home screen.
	 */
	public static final int CLOSE_MAINACTIVITY = 999;
	/**
	 * Message number handled by `handler`; its object must be a `PushAppInstall` for a
	 * download-URL request to be sent.
	 */
	public static final int GETAPPDOWNURL_MSGNO = 0x0086;
	/**
	 * Request code passed with the device-admin activation intent in `initMdm`; a `RESULT_OK`
	 * reply starts the lock service and reads the user states.
	 */
	public static final int RESAULT_ENABLE = 4;

	private static final String TAG = BaseFragmentActivity.class
			.getSimpleName();
	
	// 默认加载界面
	public FhProgressDialog mProgressBar = null;

	/**
	 * Holds only the handle of the most recent download started in the 1071 case; each new
	 * download overwrites it.
	 */
	private HttpHandler<File> downHandler;
	/**
	 * Chooses the `EXIT_MSGNO` branch: false sends the user to the home screen, true calls
	 * `Utils.doRelogin`.
	 */
	boolean isDoReLogin = false;
	/**
	 * Set in `checkScreenLock`, which must run before `initMdm` and the screen callbacks read it.
	 */
	SharedPreferencesHelper sph = null;
	// 定义全局变量
	private static final int EXIT_MSGNO = 200;
	/**
	 * Handled by `handler`: it starts a logout request on another thread and at once queues
	 * `EXIT_MSGNO` without waiting for the reply.
	 */
	private static final int LOGOUT_MSGNO = 130;
	// 通知栏的相关操作
	private static final int GOPUSHLIST_MSGNO = 131;
	// 查看安装应用的相关操作
	private static final int OPENALERT_APPINSTALL_MSGNO = 132;
	// 事件提醒进入
	private static final int GOEVENTLIST_MSGNO = 133;

	private static final int GONOTICELIST_MSGNO = 135;
	private static final int GOCHANNELLIST_MSGNO = 136;
	// 通过消息的启动
	private static final int GOMESSAGETAB_MSGNO = 137;
	/**
	 * Carries a `StartPageCache` built by `reDoOtherAction`.
	 */
	private static final int RESTARTPAGEBYID_MSGNO = 256;

	/**
	 * Its object must be a `LocationInfo`; it is wrapped in a one-item list and reported to the
	 * server.
	 */
	private static final int BAIDULOC_EVE = 129;
	/**
	 * Has the same value, 144, as `INSERT_DB`. This one is handled by `handler` and `INSERT_DB` by
	 * `mHandler`, so the two do not meet on the same handler.
	 */
	private static final int GOSUGGESTION_MSGNO = 144;
	// 启动图下载完成后写入数据库
	private static final int INSERT_DB = 144;
	/**
	 * Second handler, bound to the looper of the thread that builds the activity. It serves the
	 * usage-state check from `getUserStates` and the database inserts after a startup image
	 * finishes downloading, so both happen off the worker threads.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == GOMESSAGETAB_MSGNO) {
				// `getUserStates` fills the fields that `isEmpty` reads before it sends this
				// message. When no top package could be read but a black or white app list exists,
				// the watcher service starts and the usage-access settings screen opens.
				if (isEmpty()) {
					Intent intent = new Intent(BaseFragmentActivity.this,
							GetUserStatesService.class);
					startService(intent);
					Intent intent1 = new Intent(
							Settings.ACTION_USAGE_ACCESS_SETTINGS);
					startActivity(intent1);
				}
			}else if(msg.what==INSERT_DB){
				// The object is the `ContentValues` stored for the downloaded file's path; it may
				// be null if the path lookup in `onSuccess` missed.
				ContentValues contentValues=(ContentValues) msg.obj;
				Log.e("defaultImage==insert","============================="+contentValues);
				// `db` is opened only by the 1071 case and is closed and set to null in
				// `onDestroy`, so inserts that arrive later are dropped.
				if (db != null)
					db.insert("loading_img", null, (ContentValues)msg.obj);
			}
		};

	};

	public TextView titleText;
	public ImageView backImage;
	/**
	 * Looked up in `findAllButton`; they stay null when the subclass layout lacks these ids, and
	 * the show/hide helpers below would then throw.
	 */
	protected ImageView mobark_img_first, mobark_img_second, mobark_img_third;
	protected TextView mobark_img_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Pads are locked to landscape and phones to portrait for every activity that derives from
		// this class.
		ActivityUtil.setNoTitle(this);
		// pad横屏，手机竖屏
		if (ActivityUtil.isPad(this)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Kept so that `checkLogin` can move an SSO-started task to the back once, and so that
		// `initBiz` can pass it to `LockTask`.
		this.isSso = getIntent().getBooleanExtra("isSso", false);

		AppConstant.isNeedUpdateFace = false;
		// Created before any request can be sent; `HttpMsgThread` reaches it through
		// `getHttpMsgHandler`.
		httpMsgHandler = new com.welmerex.mobileark.net.HttpHandler(this);
		// Order matters: the layout must be set before `findAllButton` looks up views, and
		// `handler` must exist before any subclass code or receiver posts to it.
		initLayout();
		initHandler();
		findAllButton();
		initButtonCallBack();
		// Pushes this activity onto the shared stack that `popActivityOut` and
		// `popAllActivityExceptOne` work on.
		ActivityManager.getScreenManager().pushActivity(this);
		// Only fetches the `NotificationManager`; `onResume` relies on it being set here.
		cancelNotity();

		// Only builds the helper; the database itself is opened when a startup-image response
		// arrives.
		loadingImageDbHelper = new LoadingImageDbHelper("LoadingImg.db", null,
				2);

	}

	@Override
	protected void onStart() {

		// Global context is refreshed on each start so helpers that read it get the application
		// context, not a finished activity.
		Global.getInstance().setContext(this.getApplicationContext());

		super.onStart();
	}

	@Override
	protected void onResume() {

		// Clears every notification this app has posted whenever any of its screens comes to the
		// front.
		mNotificationManager.cancelAll();
		// Tells the lock task this app is in front; `onPause` reports the opposite, so the pair
		// must stay balanced.
		LockTask.onFront(this, true);

		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		LockTask.onFront(this, false);
	}

	/**
	 * Writes to the custom title bar view and does nothing when the layout has no title view.
	 */
	protected void setTitle(String title) {
		if (titleText != null) {
			titleText.setText(title);
		}
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getResources().getString(titleId));
	}

	/**
	 * Requires `findAllButton` to have found both views; it does not check for null.
	 */
	protected void showRightBtnLayout() {
		mobark_img_first.setVisibility(View.VISIBLE);
		mobark_img_second.setVisibility(View.VISIBLE);
	}

	
	protected void showLeftBtnLayout() {
		backImage.setVisibility(View.VISIBLE);
	}

	protected void hideRightBtnLayout() {
		mobark_img_first.setVisibility(View.GONE);
		mobark_img_second.setVisibility(View.GONE);
	}

	protected void showThirdBtnLayout() {
		mobark_img_third.setVisibility(View.VISIBLE);
	}
	/**
	 * Sets the drawable before showing the view, so the icon never appears with a stale image.
	 */
	protected void showThirdBtnLayout(int drawable) {
		mobark_img_third.setImageResource(drawable);
		mobark_img_third.setVisibility(View.VISIBLE);
	}
	protected void hideThirdTtnLayout() {
		mobark_img_third.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Looks up the shared title-bar views by id; a missing id leaves the field null.
	 */
	public void findAllButton() {
		backImage = (ImageView) findViewById(R.id.mobark_img_backmenu);
		titleText = (TextView) findViewById(R.id.mobark_maintitle);
		mobark_img_first = (ImageView) findViewById(R.id.mobark_img_first);
		mobark_img_second = (ImageView) findViewById(R.id.mobark_img_second);
		mobark_img_third = (ImageView) findViewById(R.id.mobark_img_third);
		mobark_img_num = (TextView) findViewById(R.id.mobark_img_num);
	}

	/**
	 * The back icon dismisses any progress dialog before finishing, so no dialog is left attached
	 * to a closing window.
	 */
	public void initButtonCallBack() {
		if (backImage != null) {
			backImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					hideProgressBar();
					finish();
				}
			});
		}
	}

	/**
	 * False when the dialog was never created.
	 */
	public boolean isProgressBarShown() {
		return mProgressBar != null && mProgressBar.isShowing();
	}

	/**
	 * Dismissing can throw when the window is already gone, so the error is caught and printed.
	 */
	public void hideProgressBar() {
		try {
			if (mProgressBar != null && mProgressBar.isShowing()) {
				mProgressBar.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog is created lazily once and reused; calling this twice does not stack dialogs.
	 */
	public void showProgressBar() {
		if (mProgressBar == null) {
			mProgressBar = new FhProgressDialog(BaseFragmentActivity.this);
		}
		if (!mProgressBar.isShowing()) {
			mProgressBar.show();
		}
	}

	/**
	 * 显示提示语
	 * 
	 * @param tip
	 */
	protected void showToast(String tip) {
		// Skips the toast while the activity is finishing or when the text is null or empty.
		if (!isFinishing() && StringUtils.isNotEmpty(tip))
			Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
	}

	/**
	 * For example, 3 shows the badge with "3"; 0 or any negative count hides it.
	 */
	protected void showNumTxt(int num) {
		if (num > 0) {
			mobark_img_num.setText(num + "");
			mobark_img_num.setVisibility(View.VISIBLE);
		} else {
			mobark_img_num.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// Teardown order: dialog, activity stack, Exmobi exit, receiver, screen observer, then the
		// database.
		hideProgressBar();
		ActivityManager.getScreenManager().popActivityOut(this);
		ExmobiUtil.exit(getApplicationContext());

		try {
			// The receiver is registered only in `initBiz`; unregistering one that was never
			// registered throws, so the error is caught here.
			unregisterReceiver(noticeBroadcastReciver);

		} catch (Exception e) {
			e.printStackTrace();
		} // 程序结束时调用解除广播
		// The observer exists only after `checkScreenLock` has run.
		if (mScreenObserver != null)
			mScreenObserver.stopScreenStateUpdate();
		// Setting `db` to null makes any late `INSERT_DB` message skip its insert.
		if (db != null) {
			db.close();
			db = null;
		}
		// An exception from the framework's `onDestroy` is caught and printed so this teardown
		// does not crash the app.
		try {
			super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does not show a dialog; it goes straight to `ExitApp`.
	 */
	public void QuitAppDialog() {
		ExitApp();
	}

	/**
	 * Sends the user to the launcher with a home intent; no activity is finished.
	 */
	private  void ExitApp() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		this.startActivity(intent);
	}

	public com.welmerex.mobileark.net.HttpHandler getHttpMsgHandler() {
		return httpMsgHandler;
	}

	/**
	 * Runs one request and response pair off the main thread, then posts the response to `handler`
	 * with the response's own message number.
	 */
	public class HttpMsgThread extends Thread {
		private BaseRequest request;
		private ResponseMsg response;

		public HttpMsgThread(BaseRequest request, ResponseMsg response) {
			this.request = request;
			this.response = response;
		}

		@Override
        public void run() {
			try {
				try {
					// The request is sent through the activity's `HttpHandler`; any failure from
					// it lands in the catch below.
					getHttpMsgHandler().sendMessage(request, response);
					Log.d(getClass().getSimpleName(), "sendhttp over...");
				} catch (Exception e) {
					e.printStackTrace();

					if (e instanceof CusHttpException) {
						CusHttpException cEx = (CusHttpException) e;
						int exNo = cEx.getExNo();
						// Exception number 800 opens `WelcomeActivity` with auto-login on and then
						// clears the activity stack except `LoginActivity`.
						if (exNo == 800) {
							Log.d("BaseActivity", BaseFragmentActivity.this.getClass().getSimpleName());
							Intent intent = new Intent(BaseFragmentActivity.this,
									WelcomeActivity.class);
							intent.putExtra("needAutoLogin", true);
							startActivity(intent);
							ActivityManager.getScreenManager()
									.popAllActivityExceptOne(
											LoginActivity.class);
						} else if (exNo == 900) {
							Log.d("BaseActivity", BaseFragmentActivity.this.getClass().getSimpleName());
							// Exception number 900 clears the saved password first, so the login
							// screen opens with `needAutoLogin` false.
							Utils.savePasswordInfo("");
							Intent intent = new Intent(BaseFragmentActivity.this,
									LoginActivity.class);
							intent.putExtra("needAutoLogin", false);
							startActivity(intent);
							ActivityManager.getScreenManager()
									.popAllActivityExceptOne(
											LoginActivity.class);
						}
					}
				}
			}  finally {

			}
			// Runs after both success and failure, so the subclass hook and the shared cases
			// always get the response object, possibly unfilled after an error.
			Message msg = new Message();
			msg.what = response.getMsgno();
			msg.obj = response;
			handler.sendMessage(msg);

		}
	}

	/**
	 * Each call starts a new thread; there is no queue and no limit, so several requests can run
	 * at once.
	 */
	public void sendHttpMsg(BaseRequest request, ResponseMsg response) {
		try {
			HttpMsgThread httpthread = new HttpMsgThread(request, response);
			httpthread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from `onCreate` before the view lookups, so it is where a subclass sets its content
	 * view.
	 */
	public abstract void initLayout();

	// 初始化handler
	public abstract void initHandler(Message msg);

	@Override
	public void finish() {
		closeKeybord();
		ActivityManager.getScreenManager().popActivityOut(this);
		super.finish();
	}

	/**
	 * Does nothing when no view has focus, because there is no window token to pass.
	 */
	protected void closeKeybord() {
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * The request sender used by `HttpMsgThread`, created once in `onCreate`.
	 */
	private com.welmerex.mobileark.net.HttpHandler httpMsgHandler;

	/**
	 * Main message handler, set in `initHandler()` during `onCreate`; responses, receiver events
	 * and delayed page jumps all arrive here.
	 */
	protected Handler handler = null;

	/**
	 * Builds `handler`; the subclass hook runs for every message before the shared cases.
	 */
	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// The subclass sees each message first, including the shared ones, and the shared
				// switch still runs after it.
				initHandler(msg);
				// 这些是所有Activity都有的消息
				switch (msg.what) {
				// 重启页面的
				case RESTARTPAGEBYID_MSGNO:
					// The page id and argument come from `reDoOtherAction` after a 500 ms delay.
					StartPageCache cache = (StartPageCache) msg.obj;
					ActivityUtil.startPageById(BaseFragmentActivity.this,
							cache.flag, cache.arg);
					break;
				// 通知进入消息界面
				case GOMESSAGETAB_MSGNO:
					// The cast requires the activity to be a `MainPadActivity` on pads and a
					// `MainActivity` on phones.
					if (ActivityUtil.isPad(BaseFragmentActivity.this)) {
						((MainPadActivity) BaseFragmentActivity.this)
								.selectTab("message");
					} else {
						((MainActivity) BaseFragmentActivity.this)
								.selectTab("message");
					}
					break;
				case GOCHANNELLIST_MSGNO:
					// On pads the page opens by id inside the main screen; on phones
					// `ContentListActivity` opens in a new task. Both read the channel code from
					// this activity's intent.
					if (ActivityUtil.isPad(BaseFragmentActivity.this)) {
						ActivityUtil.startPageById(BaseFragmentActivity.this,
								"mobileark_channelnoticelist", getIntent()
										.getStringExtra("channelcode"));
					} else {
						Intent it = new Intent(BaseFragmentActivity.this,
								ContentListActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						it.putExtra("channelcode",
								getIntent().getStringExtra("channelcode"));
						startActivity(it);
					}
					break;
				case GONOTICELIST_MSGNO:
					if (ActivityUtil.isPad(BaseFragmentActivity.this)) {
						ActivityUtil.startPageById(BaseFragmentActivity.this,
								"mobileark_pushnoticelist", null);
					} else {
						NoticeActivity.startThis(BaseFragmentActivity.this,
								"push");
					}
					break;

				case BAIDULOC_EVE:
					// The object is checked before the cast, so a message without a `LocationInfo`
					// is ignored.
					if (msg.obj != null && (msg.obj instanceof LocationInfo)) {
						LocationInfo obj = (LocationInfo) msg.obj;
						LocationReportEvent localReq;
						LocationReportRsp localRsp;
						try {
							ArrayList<LocationInfo> mLocationInfos = new ArrayList<LocationInfo>();
							mLocationInfos.add(obj);
							localReq = new LocationReportEvent(mLocationInfos,
									BaseFragmentActivity.this);
							localRsp = new LocationReportRsp();
							sendHttpMsg(localReq, localRsp);

						} catch (Exception e1) {
							e1.printStackTrace();
						}

					}

					break;

				case LOGOUT_MSGNO:
					// Logout runs on a spare thread that starts another thread through
					// `sendHttpMsg`; `EXIT_MSGNO` is queued in `finally` without waiting for
					// either.
					try {
						new Thread() {
							public void run() {
								try {
									LogoutReqEvent event = new LogoutReqEvent();
									LogoutRsp logoutrsp = new LogoutRsp();
									sendHttpMsg(event, logoutrsp);
								} catch (Exception e) {
									e.printStackTrace();
								}
							};
						}.start();
					} catch (Exception e1) {
						e1.printStackTrace();
					} finally {
						// Queued even when the thread cannot start, so the exit or re-login step
						// always follows a logout.
						handler.sendEmptyMessage(EXIT_MSGNO);
					}
					break;
				case GOPUSHLIST_MSGNO:
					if (ActivityUtil.isPad(BaseFragmentActivity.this)) {
						ActivityUtil.startPageById(BaseFragmentActivity.this,
								"mobileark_pushlist", null);
					} else {
						Intent it = new Intent(BaseFragmentActivity.this,
								SysMsgActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(it);
					}
					break;
				case GOEVENTLIST_MSGNO:
					if (ActivityUtil.isPad(BaseFragmentActivity.this)) {
						ActivityUtil.startPageById(BaseFragmentActivity.this,
								"mobileark_pusheventlist", null);
					} else {
						Intent it = new Intent(BaseFragmentActivity.this,
								RemindUndoActivity.class);
						it.putExtra("from", "broadcast");
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(it);
					}
					break;
				case GOSUGGESTION_MSGNO:
					if (ActivityUtil.isPad(BaseFragmentActivity.this)) {
						ActivityUtil.startPageById(BaseFragmentActivity.this,
								"mobileark_suggestion", null);
					} else {
						Intent it = new Intent(BaseFragmentActivity.this,
								MineFeedbackActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(it);
					}
					break;
				// App下载地址
				case GETAPPDOWNURL_MSGNO:
					Object ob = msg.obj;
					// The push object is kept in the `appPush` field because the 1028 case reads
					// it later to fill in the app id and version.
					if (ob instanceof PushAppInstall) {
						appPush = (PushAppInstall) ob;
						if (appPush != null) {
							new Thread() {
								@Override
								public void run() {
									try {
										GetAppDownloadUrlEvent appReq = new GetAppDownloadUrlEvent();
										GetAppDownloadUrlRsp appRsp = new GetAppDownloadUrlRsp();
										AppDataInfo localapp = AppManager
												.getInstance()
												.getApp(appPush.getAppid(),
														appPush.getAppType());
										appReq.appid_ = appPush.getAppid();
										// Asks with the installed version when `AppManager` knows
										// the app, and with the version in the push otherwise.
										appReq.appVersion = (localapp != null) ? localapp.version_
												: appPush.getAppVersion();
										appReq.type = appPush.getAppType();
										sendHttpMsg(appReq, appRsp);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}.start();
						}
					}
					break;

				// 通知应用安装
				case OPENALERT_APPINSTALL_MSGNO:
					// Shows the install prompt for a pushed app; objects of other types are
					// ignored.
					Object obj = msg.obj;
					if (obj instanceof PushAppInstall) {
						PushAppInstall app = (PushAppInstall) obj;
						PushBiz.showDialog(BaseFragmentActivity.this, app);
					}
					break;

				case EXIT_MSGNO:
					// After a server-settings change `isDoReLogin` is true and the app logs in
					// again; otherwise the user lands on the home screen.
					if (!isDoReLogin) {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addCategory(Intent.CATEGORY_HOME);
						BaseFragmentActivity.this.startActivity(intent);
					} else {
						Utils.doRelogin(BaseFragmentActivity.this);
					}
					break;

				// 获取应用下载地址的返回
				case 1028:
					// Handles a `GetAppDownloadUrlRsp`: on success it builds an `AppDataInfo` from
					// the response and `appPush`, then starts the download; on failure it toasts
					// the server message if there is one.
					if (msg.obj instanceof GetAppDownloadUrlRsp) {
						GetAppDownloadUrlRsp cir = (GetAppDownloadUrlRsp) msg.obj;

						if (cir.isOK()) {
							if (cir.downloadurl != null) {
								AppDataInfo item = new AppDataInfo();

								if (appPush != null) {
									item.appid_ = appPush.getAppid();
									item.serversion_ = appPush.getAppVersion();
								}
								String filesize = cir.filesize;
								// For example, "0.0" leaves the description empty and `appSize_`
								// 0. "12.5" gives an `appSize_` of 12 and a description formatted
								// by `parseNetSize`, while the raw "12.5" is kept in `filesize`.
								if (filesize.equals("0.0")) {
									item.appSizeDescription_ = "";
								} else {
									item.appSizeDescription_ = filesize;
								}
								if (StringUtils
										.isNotEmpty(item.appSizeDescription_)) {
									float appSize = Utils.parseToFloat(
											item.appSizeDescription_, 0);
									item.appSize_ = (int) appSize;
									String netSize = Utils.parseNetSize(
											appSize);
									item.appSizeDescription_ = netSize;
								}
								item.filesize = filesize;
								item.appSize_ = (int) Utils.parseToFloat(
										filesize, 0);

								item.name_ = cir.appName;
								item.artworkurl = cir.artworkurl;
								item.downloadurl = cir.downloadurl;
								item.apptype = cir.apptype;
								item.update_State = cir.update_State;
								item.difffilesize = cir.difffilesize;
								// The four boolean flags are passed through unchanged to `AppBiz`.
								AppBiz.doDownloadApp(BaseFragmentActivity.this,
										item, true, false, true, true);
							}
						} else {
							String resultmessage = cir.getResultmessage();
							if (StringUtils.isNotEmpty(resultmessage))
								Toast.makeText(BaseFragmentActivity.this,
										resultmessage, Toast.LENGTH_SHORT)
										.show();
						}

					}
					break;
				// 获取启动图的返回
				case 1071:
					// Syncs the startup images with the server: it collects the local and server
					// ids, removes local entries missing on the server, then downloads entries the
					// server has that are not stored locally.
					if (msg.obj instanceof GetStartupImageRsp) {
						GetStartupImageRsp rsp = (GetStartupImageRsp) msg.obj;
						if (rsp.isOK()) {

							Log.e("ImageId", "StartupImage********==========="
									+ rsp.getImageList().size());
							imageLists = rsp.getImageList();
							defaultImageLists = rsp.getDefaultImageLists();
							Log.e("defaultImage",
									"StartupImage********==========="
											+ defaultImageLists.size());
							// Opens the local image database here, on first need; it stays open
							// until `onDestroy`.
							db = loadingImageDbHelper.getWritableDatabase("");
							if (db != null) {
								ArrayList<String> loadingImageIdList = getLoadingImageId();
								ArrayList<String> loadingImageIdNet = new ArrayList<String>();
								// Server ids come from both the normal and the default image
								// lists, so an id in either list keeps its local file.
								for (int i = 0; i < imageLists.size(); i++) {
									loadingImageIdNet.add(imageLists.get(i)
											.getImageId());
								}
								for (int i = 0; i < defaultImageLists.size(); i++) {
									loadingImageIdNet
											.add(defaultImageLists.get(i)
													.getImageId());
								}
								// Each local id missing from the server lists has its `.jpg`
								// deleted, when that file lies inside the image directory, and its
								// row removed.
								for (int i = 0; i < loadingImageIdList.size(); i++) {
									if (!loadingImageIdNet
											.contains(loadingImageIdList.get(i))) {
										StringBuilder path = new StringBuilder();
										path.append(
												Utils.getSysDirectory("loading_img_files"))
												.append("/")
												.append(loadingImageIdList
														.get(i))
												.append(".jpg");
										String fileSaveUrl = path.toString();
										File f = new File(fileSaveUrl);
										// The file is deleted only when its path stays inside the
										// image directory and exists; the database row is removed
										// either way.
										if (isInLoadingImageDir(fileSaveUrl) && f.exists()) {
											f.delete();
										}

										db.delete("loading_img",
												"imageId = ?",
												new String[] { loadingImageIdList
														.get(i) });
									}
								}
								// Only images whose id is not already a row are downloaded; images
								// the table already holds are not fetched again.
								for (int i = 0; i < imageLists.size(); i++) {
									final ImageInfo image = imageLists.get(i);
									if (!loadingImageIdList.contains(image
											.getImageId())) {
										FinalHttp fh = new FinalHttp();

										StringBuilder path = new StringBuilder();
										final ContentValues contentValues = new ContentValues();
										contentValues.clear();
										if (StringUtils.isNotEmpty(image
												.getImageId())) {
											contentValues.put("imageId",
													image.getImageId());
										}
										if (StringUtils.isNotEmpty(image
												.getImageId())) {
											contentValues.put("imageType",
													image.getType());
										}
										if (StringUtils.isNotEmpty(image
												.getStartTime())) {
											contentValues.put("startTime",
													image.getStartTime());
										}
										if (StringUtils.isNotEmpty(image
												.getEndTime())) {
											contentValues.put("endTime",
													image.getEndTime());
										}
										path.append(
												Utils.getSysDirectory("loading_img_files"))
												.append("/")
												.append(image.getImageId())
												.append(".jpg");
										String fileSaveUrl = path.toString();
										// An id whose path resolves outside the image directory is
										// skipped, so nothing is written for it.
										if (!isInLoadingImageDir(fileSaveUrl)) {
											continue;
										}
										File f = new File(fileSaveUrl);
										// Creates an empty file first when none exists, then
										// records the absolute path as the row's `imagePath`.
										if (!f.exists())
											FileUtils.createFile(fileSaveUrl,
													BaseFragmentActivity.this);
										contentValues.put("imagePath",
												f.getAbsolutePath());
										// Keyed by the path string also passed to `download`;
										// `onSuccess` finds the row again by the downloaded file's
										// absolute path.
										defaultImage.put(fileSaveUrl, contentValues);
										downHandler = fh.download(Global
												.getInstance().getImageUrl(
														image.getImageUrl()),
												fileSaveUrl,
												false,
												new AjaxCallBack<File>() {
													@Override
													public void onStart() {

														super.onStart();
													}

													@Override
													public void onLoading(
															long count,
															long current) {

													}

													@Override
													public void onSuccess(
															File t,Header[] headers) {
														// The lookup matches only when `t.getAbsolutePath()`
														// equals the `fileSaveUrl` key; otherwise null is
														// sent and no insert happens.
														ContentValues contentValuesInsert=defaultImage.get(t.getAbsolutePath());
														Log.e("defaultImage==onSuccess","onSuccess============================="+contentValuesInsert);
														Message msg = Message
																.obtain();
														msg.what = INSERT_DB;
														msg.obj = contentValuesInsert;
														// The insert is posted to `mHandler` instead of
														// being done in the callback, so database writes
														// happen on that handler's thread.
														mHandler.sendMessage(msg);
													}

													@Override
													public void onFailure(
															Throwable t,
															String strMsg) {

													}
												});
									}
								}
								// Same steps as the loop above, but for the default images; both
								// lists share the `defaultImage` map and the `loading_img` table.
								for (int i = 0; i < defaultImageLists.size(); i++) {
									final ImageInfo image = defaultImageLists
											.get(i);
									if (!loadingImageIdList.contains(image
											.getImageId())) {
										FinalHttp fh = new FinalHttp();
										
										StringBuilder path = new StringBuilder();
										final ContentValues defaultContentValues = new ContentValues();
										if (StringUtils.isNotEmpty(image
												.getImageId())) {
											defaultContentValues.put("imageId",
													image.getImageId());
										}
										if (StringUtils.isNotEmpty(image
												.getImageId())) {
											defaultContentValues.put(
													"imageType",
													image.getType());
										}
										if (StringUtils.isNotEmpty(image
												.getStartTime())) {
											defaultContentValues.put("startTime",
													image.getStartTime());
										}
										if (StringUtils.isNotEmpty(image
												.getEndTime())) {
											defaultContentValues.put("endTime",
													image.getEndTime());
										}
										path.append(
												Utils.getSysDirectory("loading_img_files"))
												.append("/")
												.append(image.getImageId())
												.append(".jpg");
										String fileSaveUrl = path.toString();
										if (!isInLoadingImageDir(fileSaveUrl)) {
											continue;
										}
										File f = new File(fileSaveUrl);
										if (!f.exists())
											FileUtils.createFile(fileSaveUrl,
													BaseFragmentActivity.this);
										defaultContentValues.put("imagePath",
												f.getAbsolutePath());
										defaultImage.put(fileSaveUrl, defaultContentValues);
										downHandler = fh.download(Global
												.getInstance().getImageUrl(
														image.getImageUrl()),
												fileSaveUrl,
												false,
												new AjaxCallBack<File>() {
													@Override
													public void onStart() {

														super.onStart();
													}

													@Override
													public void onLoading(
															long count,
															long current) {

													}

													@Override
													public void onSuccess(
															File t,Header[] headers) {
														Log.e("defaultImage==onSuccess","onSuccess============================="+t.getAbsolutePath());
														ContentValues contentValuesInsert=defaultImage.get(t.getAbsolutePath());
														Log.e("defaultImage==onSuccess","onSuccess============================="+contentValuesInsert);
														Message msg = Message
																.obtain();
														msg.what = INSERT_DB;
														msg.obj = contentValuesInsert;
														mHandler.sendMessage(msg);
													}

													@Override
													public void onFailure(
															Throwable t,
															String strMsg) {

													}
												});
									}
								}
							}
						}
					}
					break;
				}
			}
		};
	}

	/**
	 * Replaced by each successful startup-image response.
	 */
	ArrayList<ImageInfo> imageLists = new ArrayList<ImageInfo>();
	ArrayList<ImageInfo> defaultImageLists = new ArrayList<ImageInfo>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	LoadingImageDbHelper loadingImageDbHelper = null;
	/**
	 * Null until the 1071 case opens it and again after `onDestroy`; `getLoadingImageId` and
	 * `INSERT_DB` both depend on it.
	 */
	SQLiteDatabase db = null;
	/**
	 * Maps each download's target path to the row to insert once it succeeds; entries are never
	 * removed.
	 */
	private HashMap<String, ContentValues> defaultImage=new HashMap<String, ContentValues>();

	/**
	 * Set in `cancelNotity` during `onCreate`.
	 */
	private NotificationManager mNotificationManager;

	private PushAppInstall appPush;

	/**
	 * Holds the page id and argument between `reDoOtherAction` and the delayed
	 * `RESTARTPAGEBYID_MSGNO` message.
	 */
	private class StartPageCache {
		String flag;
		Object arg;
	}

	/**
	 * 其它的初始化 去应用授权、登陆验证、注册页等来的数据 加到这里
	 */
	protected void initBiz() {

		// Not called from this class itself. `checkScreenLock` must run before `initMdm`, because
		// it sets `sph` and `intentService`, which `initMdm` uses.
		initOtherAction();
		// 关系页面是否加上锁屏，加了启动服务，未加销毁服务
		checkScreenLock();
		// 传值正在运行的Activity否要disable mdm 按钮
		LockTask.isSso = isSso;

		// 初始化应用的
		if (MenuUtil.isLicensePage(this, "worktable")) {
			// Exmobi starts only when the "worktable" page is licensed; an init failure is logged
			// and setup goes on.
			try {
				ExmobiUtil.init(this, GlobalSet.BCS_URL, GlobalSet.BCSSSL_URL,
						ActivityUtil.isPad(this));
			} catch (Exception e) {
				L.d("Exmobi init", e.getMessage());
			}
		}
		// MDM and push are each wrapped so that a failure in one still lets location, the receiver
		// and IM cleanup run.
		try {
			initMdm();
			L.d("initMdm()", "初始化initMdm");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			initPush();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Location setup returns early when there is no policy or location is turned off.
		initLoc();
		// The receiver is registered before the delayed notice broadcast is sent, so that
		// broadcast can reach it.
		initBrocastReceiver();
		sendBrocastReceiver();
		// When the IM module is not licensed, the `ECDevice` SDK is uninitialized; errors from it
		// are ignored.
		if (!MenuUtil.isLicenseModule(Global.getInstance().getContext(), "im")) {
			try {
				ECDevice.unInitial();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

	}

	/**
	 * Sends the "com.fh.im.notice" broadcast one second later, on the calling thread's looper.
	 */
	private void sendBrocastReceiver() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				Intent intent = new Intent();
				intent.setAction("com.fh.im.notice");
				sendBroadcast(intent);
			}
		}, 1000);
	}

	/**
	 * Listens for the IM notice, new-notify and package-scoped app-install actions, and gives the
	 * receiver `handler` so it can post to this activity.
	 */
	private void initBrocastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.fh.im.notice");
		intentFilter.addAction("com.fh.notify.new");
		intentFilter.addAction(getApplicationInfo().packageName
				+ ".com.fh.mobileark.appinstall");
		noticeBroadcastReciver = new MyBroadCastReceiver();
		noticeBroadcastReciver.setmHander(handler);
		registerReceiver(noticeBroadcastReciver, intentFilter);

	}

	/**
	 * The launch extras are checked in a fixed order and only the first true flag is acted on,
	 * after a one-second delay. For example, an intent with both "mobileark_pushlist" and
	 * "mobileark_suggestion" opens only the push list.
	 */
	private void initOtherAction() {
		Intent intent = getIntent();
		if (null != intent
				&& intent.getBooleanExtra("mobileark_pushlist", false)) {
			// 进入系统消息
			handler.sendEmptyMessageDelayed(GOPUSHLIST_MSGNO, 1000);

		} else if (null != intent
				&& intent.getBooleanExtra("mobileark_pusheventlist", false)) {
			// 进入事件提醒
			handler.sendEmptyMessageDelayed(GOEVENTLIST_MSGNO, 1000);
		} else if (null != intent
				&& intent.getBooleanExtra("mobileark_pushnoticelist", false)) {
			// 进入公告
			handler.sendEmptyMessageDelayed(GONOTICELIST_MSGNO, 1000);
		} else if (null != intent
				&& intent.getBooleanExtra("mobileark_channelnoticelist", false)) {
			// 通知频道
			handler.sendEmptyMessageDelayed(GOCHANNELLIST_MSGNO, 1000);
		} else if (null != intent
				&& intent.getBooleanExtra("mobileark_messagechat", false)) {
			// 通过消息的启动
			handler.sendEmptyMessageDelayed(GOMESSAGETAB_MSGNO, 1000);
		} else if (null != intent
				&& intent.getBooleanExtra("mobileark_suggestion", false)) {
			// 进入建议反馈
			handler.sendEmptyMessageDelayed(GOSUGGESTION_MSGNO, 1000);
		} else if (null != intent
				&& intent.getBooleanExtra("mobileark_pushinstallapp", false)) {
			// 推荐安装应用的消息处理
			Serializable serializableExtra = intent
					.getSerializableExtra("data");
			// The install prompt is queued only when the "data" extra is a `PushAppInstall`; any
			// other value is ignored.
			if (serializableExtra != null
					&& serializableExtra instanceof PushAppInstall) {
				PushAppInstall app = (PushAppInstall) serializableExtra;
				Message msg = new Message();
				msg.what = BaseFragmentActivity.OPENALERT_APPINSTALL_MSGNO;
				msg.obj = app;
				handler.sendMessageDelayed(msg, 1000);
			}
		}
	}

	/**
	 * 延时按页面标识重新打开页面
	 */
	public void reDoOtherAction(String flag, Object arg) {
		// Waits 500 ms before `handler` opens the page by id.
		StartPageCache cache = new StartPageCache();
		cache.flag = flag;
		cache.arg = arg;
		Message msg = new Message();
		msg.what = BaseFragmentActivity.RESTARTPAGEBYID_MSGNO;
		msg.obj = cache;
		handler.sendMessageDelayed(msg, 500);
	}

	/**
	 * Created in `initScreenObserver` and stopped in `onDestroy`.
	 */
	private ScreenObserver mScreenObserver;

	// 锁屏服务
	Intent intentService;
	/**
	 * Read from the launch intent in `onCreate`; `checkLogin` clears it after moving the task to
	 * the back once.
	 */
	protected boolean isSso;
	/**
	 * Registered in `initBrocastReceiver` and unregistered in `onDestroy`.
	 */
	private MyBroadCastReceiver noticeBroadcastReciver;

	/**
	 * Builds the lock-service intent shared by `initMdm`, the screen callbacks and
	 * `onActivityResult`, and starts the service when the gesture lock is on.
	 */
	private void checkScreenLock() {
		sph = SharedPreferencesHelper.getInstance(getApplicationContext());
		intentService = new Intent(this, LockService.class);
		intentService
				.setAction("com.welmerex.mobileark.watchdog.service.FIRST_SERVICE");
		// The screen observer is set up on every call, whether or not the gesture lock is on.
		initScreenObserver();

		// Sets `LockTask.flag` only on this branch; when the lock is off the flag keeps its
		// previous value.
		if (sph.getBoolean("isOpenHandLock", false)) {
			startService(intentService);
			L.d(TAG,
					"=======================checkScreenLock 服务启动==============================");
			LockTask.flag = true;
			L.d("LockTask.flag",
					"LockTask.flag on checkScreenLock() is " + LockTask.flag);
		}

	}

	/**
	 * Needs both `GlobalSet.policy` and a location policy with location turned on; otherwise no
	 * location service starts.
	 */
	private void initLoc() {

		Policy policy = GlobalSet.policy;
		if (policy == null) {
			return;
		}

		LocationPolicy mLocationPolicy = policy.mLocationPolicy;

		if (mLocationPolicy == null || !mLocationPolicy.isLocation()) {
			return;
		}
		OaSetInfo oaSet_ = Global.getInstance().getSettinfo();
		// Writes the location config using the server IP and port from the saved settings before
		// the service starts.
		XLocConfig.genConfigFile(mLocationPolicy, oaSet_.getIp(), oaSet_.getPort() + "", this);
		Intent intent = new Intent("android.intent.action.RUN");
		intent.setClass(this, LocalService.class);
		// When the policy asks for immediate location, the service gets the `immediateLoc` extra
		// and a one-shot fix is also requested here.
		if (mLocationPolicy.isImmediatelyLocation()) {
			L.d(TAG, "启动百度地图定位");
			intent.putExtra("immediateLoc", true);
			locateNow();
		}

		startService(intent);
		L.d(TAG,
				"=======================initLoc 服务启动==============================");
	}

	/** The immediate fix of the location policy, handed to BAIDULOC_EVE to be reported. */
	private void locateNow() {
		// A new client is created for each call and is kept alive only by its own listener.
		final LocationClient client = new LocationClient(this);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// The listener removes itself and stops the client on the first fix, so each call
				// reports at most one location.
				client.unRegisterLocationListener(this);
				client.stop();
				LocationInfo info = new LocationInfo();
				info.latitude = String.valueOf(location.getLatitude());
				info.longitude = String.valueOf(location.getLongitude());
				info.locDesc = location.getAddrStr();
				// Uses `Locale.US` so the timestamp digits and pattern do not change with the
				// device language.
				info.locationtime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date());
				// Sends the fix to `handler`'s `BAIDULOC_EVE` case, which reports it to the
				// server.
				handler.obtainMessage(BAIDULOC_EVE, info).sendToTarget();
			}
		});
		client.start();
	}

	/**
	 * 初始化push相关的操作
	 */
	private void initPush() {

		// The direct server is used when `PNS_URL` or `PNSSSL_URL` is set and `PNSTCP_URL` is set.
		// Otherwise the VPN addresses are tried, and push starts only if the VPN is shown and
		// enabled in the settings.
		if (!StringUtils.isNotEmpty(GlobalSet.PNS_URL)
				&& !StringUtils.isNotEmpty(GlobalSet.PNSSSL_URL)
				|| !StringUtils.isNotEmpty(GlobalSet.PNSTCP_URL)) {
			// 启动push服务之前有登录了判断一下pns地址是否为空

			if (!StringUtils.isNotEmpty(GlobalSet.PNS_URL_VPN)
					&& (!StringUtils.isNotEmpty(GlobalSet.PNSSSL_URL_VPN)
					|| !StringUtils.isNotEmpty(GlobalSet.PNSTCP_URL))) {
				// The "server is null" toast appears only for a logged-in session; before login
				// nothing is shown.
				if (StringUtils.isNotEmpty(GlobalSet.getSESSIONID())) {
					Toast.makeText(this, R.string.pns_server_is_null,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// Both VPN conditions are checked here and again in `startPush`, which then
				// chooses the VPN addresses.
				OaSetInfo oaSet_ = Global.getInstance().getSettinfo();
				if ("false".equalsIgnoreCase(Global.getInstance().getContext()
						.getResources()
						.getString(R.string.vpn_ishidden))
						&& "true".equals(oaSet_.getVpnsangforis())) {
					startPush();
				} else {
					if (StringUtils.isNotEmpty(GlobalSet.getSESSIONID())) {
						Toast.makeText(this, R.string.pns_server_is_null,
								Toast.LENGTH_SHORT).show();
					}
				}

			}
		} else {
			// Reached when a direct HTTP or SSL address and the TCP address are both present.
			startPush();
		}
	}

	/**
	 * 启动push服务
	 * 
	 */
	private void startPush() {
		// The same VPN test as in `initPush` picks the VPN address pair or the direct pair; in
		// each pair the HTTP address wins over the SSL one when both are set.
		OaSetInfo oaSet_ = Global.getInstance().getSettinfo();
		if ("false".equalsIgnoreCase(Global.getInstance().getContext()
				.getResources()
				.getString(R.string.vpn_ishidden))
				&& "true".equals(oaSet_.getVpnsangforis())) {
			PushManager.getPushInstance().initPush(
					this,
					StringUtils.isNotEmpty(GlobalSet.PNS_URL_VPN) ? GlobalSet.PNS_URL_VPN
							: GlobalSet.PNSSSL_URL_VPN, GlobalSet.PNSTCP_URL,
					false, true);
		} else {
			PushManager.getPushInstance().initPush(
					this,
					StringUtils.isNotEmpty(GlobalSet.PNS_URL) ? GlobalSet.PNS_URL
							: GlobalSet.PNSSSL_URL, GlobalSet.PNSTCP_URL,
					false, true);
		}

		// Callback for the push service: message 1 with a non-null object toasts that string; any
		// other message saves the direct push URL under "pushPNSUrl".
		android.os.Handler callbackhandler = new android.os.Handler() {
			@Override
			public void handleMessage(Message msg) {
				Object obj = msg.obj;
				if (msg.what == 1 && obj != null) {
					String str = (String) obj;
					Toast.makeText(BaseFragmentActivity.this, str,
							Toast.LENGTH_SHORT).show();
				} else {

					// Always saves the direct `PNS_URL` or `PNSSSL_URL`, even when push was
					// started with the VPN addresses.
					com.welmerex.pushsdk.utils.Utils.savePreference(Global
							.getInstance().getContext(),
							"pushPNSUrl",
							StringUtils.isNotEmpty(GlobalSet.PNS_URL) ? GlobalSet.PNS_URL
									: GlobalSet.PNSSSL_URL);
				}
			}
		};
		PushManager.getPushInstance().startPushService(this, callbackhandler);
	}

	private void stopPush() {
		PushManager.getPushInstance().stopPushService(this);

	}

	/**
	 * Starts the MDM engine with the server settings, passes the login policy, and registers the
	 * wipe callbacks. It then stops MDM when the policy needs no management, or otherwise starts
	 * protection or asks for device-admin rights.
	 */
	private void initMdm() {
		OaSetInfo settinfo = Global.getInstance().getSettinfo();
		SettingInfo setting = new SettingInfo();
		setting.setIp(settinfo.getIp());
		setting.setPort(settinfo.getPort() + "");
		setting.setOrganization(settinfo.getEcid());
		MAEngineManager instance = MAEngineManager.getInstance();
		instance.init(this, setting);

		Policy policy = GlobalSet.policy;
		if (policy != null) {
			// Without a location policy, immediate location is passed as false.
			LoginResultInfo loginResultInfo = new LoginResultInfo(
					policy.mobileconfigurl, policy.mobileconfigmd5,
					policy.mLocationPolicy != null
							&& policy.mLocationPolicy.mImmediatelyLocation);
			instance.setLoginResultInfo(loginResultInfo);
		}

		// The "something" callback wipes the user data only; the other also clears the saved
		// server settings first.
		MAEngineManager.getInstance().getMdmAgent()
				.doBombSync(new OutCallbackListener() {

					@Override
					public void doSomething() {
						delDataFile();
					}

					@Override
					public void doclearIncludeSetting() {
						delSysDataFile();
						delDataFile();
					}
				});

		/**
		 * 2、登录后，根据返回的数据判断是否注释锁屏服务和MDM服务
		 */
		if (policy != null) {
			// When the policy needs no management, an MDM session that is still active is stopped.
			if (policy.isNoNeedMdmManager()) {
				boolean isDeviceManaged = MAEngineManager.getInstance()
						.getMdmAgent().isDeviceManaged();
				L.d(TAG, "=============无需管控状态=============  "
						+ "当前Mdm状态：" + isDeviceManaged);
				if (isDeviceManaged) {
					MAEngineManager.getInstance().getMdmAgent().stopMDM();
				}
			} else {
				boolean isDeviceManaged = MAEngineManager.getInstance()
						.getMdmAgent().isDeviceManaged();
				L.d(TAG, "=============非 无需管控状态=============  "
						+ "当前Mdm状态：" + isDeviceManaged);
				// A managed device starts the lock service, checks usage state, reports its MDM
				// status if the policy asks, then applies the password policy and installs the
				// basic apps.
				if (isDeviceManaged) {
					startService(intentService);
					Log.e(TAG,
							"=======================initMdm 服务启动==============================");
					L.e(TAG, "\tisDeviceManaged:startService");
					getUserStates();
					// 上报Mdm状态
					if (policy.isNeedUpdateMdmStatus())
						MAEngineManager.getInstance().getMdmAgent()
								.ReportmdmControl(true);

					// 安装Mdm基础软件
					try {

						MAEngineManager.getInstance().getMdmAgent()
								.checkAndExecutePasswordPolicy();

						MAEngineManager.getInstance().getMdmAgent()
								.installMdmBasicApp();
					} catch (Exception e3) {
						e3.printStackTrace();
					}
				} else if (!sph.getBoolean("isOpenHandLock", false)) {
					// The lock service stops only when the device is unmanaged and the gesture
					// lock is off.
					stopService(intentService);
					L.d(TAG,
							"=======================initMdm 屏幕关闭===============================");

					// 判断是不是从语言设置界面过来的
					Intent it = getIntent();
					// Device-admin activation is not requested when the activity was opened from
					// the language settings, so that flow does not prompt again.
					if (it == null
							|| !it.getBooleanExtra("languageSet", false)) {
						// 请求激活设备管理器
						Intent intent = new Intent(
								DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
						intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
								new ComponentName(this, MDMAdminReceiver.class));
						// The answer comes back in `onActivityResult` under `RESAULT_ENABLE`.
						startActivityForResult(intent, RESAULT_ENABLE);
					}
				}
			}
		}

	}

	/**
	 * Registers screen on/off callbacks that start or stop the lock service and update the
	 * `LockTask` flags, then may open the gesture-lock setup screen.
	 */
	private void initScreenObserver() {
		mScreenObserver = new ScreenObserver(this);
		mScreenObserver
				.observerScreenStateUpdate(new observerScreenStateUpdateListener() {
					@Override
					public void onScreenOn() {
						// Screen on: the lock service restarts for managed devices or when the
						// gesture lock is on, and `LockTask.flag` is cleared.
						LockService.screenFlag = true;
						if (MAEngineManager.getInstance().getMdmAgent()
								.isDeviceManaged()
								|| sph.getBoolean("isOpenHandLock",
										false)) {
							startService(intentService);
							L.d(TAG,
									"=======================onScreenOn 服务启动==============================");
						}
						LockTask.flag = false;
						L.d("LockTask.flag",
								"LockTask.flag on onScreenOn() is "
										+ LockTask.flag);
						L.d(TAG,
								"=======================onScreenOn 屏幕打开==============================");
						// `dogFlag` is set only when `screemFlag` is false and `Flag` is true.
						if (!LockTask.screemFlag && LockTask.Flag) {
							LockTask.dogFlag = true;
						} else {
							LockTask.dogFlag = false;
						}
					}

					@Override
					public void onScreenOff() {
						LockService.screenFlag = false;
						// The screen-off time is stored in `BaseActivity.time` only when both
						// `LockTask.Flag` and `screemFlag` are set; otherwise `dogFlag` is
						// cleared.
						if (LockTask.Flag && LockTask.screemFlag) {
							BaseActivity.time = Calendar.getInstance().getTimeInMillis();
						} else {
							LockTask.dogFlag = false;
						}
						LockTask.screemFlag = false;
						// The lock service is stopped on every screen-off, whatever the flags are.
						stopService(intentService);
						L.d(TAG,
								"=======================onScreenOff 屏幕关闭===============================");
					}
				});

		// 第一次登录进去了锁屏app和SharedPreferencesHelper的变量“isloginshow”、“isOPenHandLock”的值进行初始化处理.

		if (!GlobalSet.ISPWDFORCED) {
			// Without a forced password, only the first login resets the gesture-lock preferences
			// and opens the setup screen.
			if (LockTask.isFirstLogin) {
				// 手势锁
				SharedPreferencesHelper.getInstance(this).putBoolean("isOpenHandLock", false);
				// 手势密码是否第一次登录
				SharedPreferencesHelper.getInstance(this).putBoolean("isloginshow", false);
				SharedPreferencesHelper.getInstance(this).putString("password", "");
				Intent intent = new Intent(this,
						WatchDogMySelfActivity.class);
				intent.putExtra("IsFirstLogin", true);
				startActivity(intent);
			}
		} else {
			// With a forced password, the setup screen opens whenever the gesture lock is not yet
			// turned on.
			if (!SharedPreferencesHelper.getInstance(this).getBoolean("isOpenHandLock", false)) {
				// 手势锁
				SharedPreferencesHelper.getInstance(this).putBoolean("isOpenHandLock", false);
				SharedPreferencesHelper.getInstance(this).putBoolean("isloginshow", false);
				SharedPreferencesHelper.getInstance(this).putString("password", "");
				Intent intent = new Intent(this, WatchDogMySelfActivity.class);
				intent.putExtra("IsFirstLogin", true);
				startActivity(intent);
			}
		}
	}

	/**
	 * An empty session id sends the user through `WelcomeActivity` with auto-login and drops every
	 * other activity.
	 */
	protected void checkLogin() {

		if (StringUtils.isEmpty(GlobalSet.getSESSIONID())) {
			Intent intent = new Intent(BaseFragmentActivity.this,
					WelcomeActivity.class);
			intent.putExtra("needAutoLogin", true);
			startActivity(intent);
			ActivityManager.getScreenManager().popAllActivityExceptOne(
					WelcomeActivity.class);
		} else {
			// An SSO start is sent to the back only once, because the flag is cleared right after.
			if (isSso) {
				this.moveTaskToBack(true);
				isSso = false;
				L.e(TAG, "==========onResume is SSO  ?  ====" + isSso
						+ "==========");
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.d(getClass().getSimpleName(), "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// Handles the server-settings request and the device-admin request; other request codes
		// only reach `super`.
		switch (requestCode) {
		case CLOSE_MAINACTIVITY:
			if (resultCode == RESULT_OK) {
				L.d(getClass().getSimpleName(),
						"server set changed,go to loginActivity");

				// Must be set before `LOGOUT_MSGNO`, because `EXIT_MSGNO` reads it to choose
				// re-login.
				isDoReLogin = true;
				handler.sendEmptyMessage(LOGOUT_MSGNO);

			}

			break;
		case RESAULT_ENABLE:
			// Once device admin is granted, this does the same start-up as `initMdm` does for an
			// already managed device, minus the status report and app install.
			if (resultCode == RESULT_OK) {
				startService(intentService);
				getUserStates();
				L.d(TAG,
						"======================resultCode 回调:startService==============================");

				L.d(getClass().getSimpleName(), "mdm manager callback");
			}
			break;
		}
	}

	/**
	 * Only fetches the service; no notification is cancelled here.
	 */
	private void cancelNotity() {
		mNotificationManager = (NotificationManager) getApplication()
				.getSystemService(NOTIFICATION_SERVICE);
	}

	/**
	 * Resolves both paths to canonical form, so ".." parts and symbolic links cannot move a file
	 * outside the image directory; an I/O error gives false.
	 */
	private boolean isInLoadingImageDir(String filePath) {
		try {
			String base = new File(Utils.getSysDirectory("loading_img_files"))
					.getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			// Comparing against the base plus a separator rejects sibling names that share the
			// prefix. For example, with base /data/img, /data/img/a.jpg passes while
			// /data/img2/a.jpg and /data/img/../x.jpg do not.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Lists the imageId of every row in `loading_img`; any error, including a null `db`, yields an
	 * empty list.
	 */
	private ArrayList<String> getLoadingImageId() {
		ArrayList<String> imageList = new ArrayList<String>();
		try {
			Cursor cursor = db.query("loading_img", null, null, null, null,
					null, null);
			if (cursor.moveToFirst()) {
				do {
					String imageId = cursor.getString(cursor
							.getColumnIndex("imageId"));
					Log.e("ImageId", "mainActivity********===========" + imageId);
					imageList.add(imageId);
				} while (cursor.moveToNext());
			}
			// Reached only when the query succeeds; the cursor is not closed on the exception
			// path.
			cursor.close();
		} catch (Exception e) {

		}

		return imageList;
	}

	/**
	 * Written by the worker thread in `getUserStates` and read by `isEmpty` on `mHandler`'s
	 * thread.
	 */
	private String TopActivity = "";
	private String backapp = "";
	private String whiteApp = "";

	// 获取当前运行的Activity

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void getUserStates() {
		// Runs only on Lollipop or later. A worker thread reads the top package and, when the MDM
		// agent flag is on, the black and white app lists, then asks `mHandler` to run the check.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			new Thread() {
				@Override
				public void run() {
					TopActivity = Utils.getTopActivePackages();
					boolean mobiDMAgent = MAEngineManager.getInstance()
							.getMdmAgent().getMobiDMAgent();
					if (mobiDMAgent) {
						backapp = MAEngineManager.getInstance().getMdmAgent()
								.getBlackAppName();
						whiteApp = MAEngineManager.getInstance().getMdmAgent()
								.getWhiteAppName();
					}

					// This `GOMESSAGETAB_MSGNO` goes to `mHandler`, not `handler`, so it starts
					// the usage check instead of switching tabs.
					mHandler.sendEmptyMessage(GOMESSAGETAB_MSGNO);
				}
			}.start();
		}

	}

	/**
	 * True when no top package was read, at least one app list is non-empty, and the white list is
	 * not the "empty" marker text. For example, "" for the top package with a black list of "x"
	 * gives true.
	 */
	private boolean isEmpty() {
		return TextUtils.isEmpty(TopActivity)
				&& (!TextUtils.isEmpty(backapp) || !TextUtils.isEmpty(whiteApp))
				&& !"application white list is empty".equals(whiteApp);
	}

	// 删除Mdm的数据（保留应用设置数据）
	public void delDataFile() {

		// 2、app安装的数据清理
		MdmAgent instance2 = MAEngineManager.getInstance().getMdmAgent();
		// When the agent reports `safeCanUsed`, every installed widget app is uninstalled before
		// the personal data is cleared.
		boolean supportSamsungsafe = instance2.safeCanUsed(this);
		if (supportSamsungsafe) {
			ArrayList<AppDataInfo> arrayUnload = AppManager.getInstance()
					.getInstalledWidgets();
			if (arrayUnload != null && arrayUnload.size() > 0) {
				for (int i = 0; i < arrayUnload.size(); i++) {

					instance2.mdmUnInstallApplication(arrayUnload.get(i).appid_);
				}
			}
		}

		// 3、清除关于登录信息的一些数据
		// 母应用存储数据的清理
		Utils.clearPersonData(this);
		// The VPN is logged out only when the VPN option is shown and turned on; errors from it,
		// and from the IM logout, are ignored.
		if ("false".equalsIgnoreCase(getResources().getString(
				R.string.vpn_ishidden))
				&& "true".equals(Global.getInstance().getSettinfo()
						.getVpnsangforis())) {
			try {
				SangforAuth.getInstance().vpnLogout();
			} catch (Exception e) {
			}
		}
		try {
			ImCoreHelperManger.getInstance().imLogout();
		} catch (Exception e) {
		}

		// 登录退出到登录界面
		Intent it = new Intent(this, LoginActivity.class);
		// Opens the login screen and drops every other activity, so after a wipe only the login
		// screen remains.
		startActivity(it);
		ActivityManager.getScreenManager().popAllActivityExceptOne(
				LoginActivity.class);

		// Sets "isloginshow" to true after deleting the gesture password.
		Utils.deleteGestruePwd(this);// 删除手势密码
		// 手势密码是否第一次登录
		SharedPreferencesHelper.getInstance(this).putBoolean("isloginshow", true);
	}

	/**
	 * Clears the saved server settings; the "clear including settings" callback runs this before
	 * `delDataFile`.
	 */
	public void delSysDataFile() {

		Utils.deleteSetingData();
		Global.getInstance().clearSettingInfo();

	}
	
}
