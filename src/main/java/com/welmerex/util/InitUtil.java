/*
 * Runs the start-up steps after login. It reads a server response to offer, force or skip a client
 * update, then sends the user to phone binding, phone validation or the main screen, and carries
 * the launch extras over to that screen. It also logs in to the contact sync framework and starts
 * the IM SDK when contact login reaches status 2 and the IM module is licensed. Results go to the
 * caller's handlers and out as package-prefixed broadcasts. Update dialogs need a live Activity,
 * and each routing path finishes that Activity after it starts the next screen.
 */
package com.welmerex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.DbQueue;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.yuntx.YuntxCoreHelper;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.net.rsp.LoginRsp;
import com.welmerex.mobileark.net.rsp.more.GetLatestClientRsp;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.pad.PhoneBindPadActivity;
import com.welmerex.mobileark.pad.PhoneValidatePadActivity;
import com.welmerex.mobileark.ui.activity.LoginActivity;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.PhoneBindActivity;
import com.welmerex.mobileark.ui.activity.PhoneValidateActivity;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.ui.widget.MessageDialog;
import com.gzcentaline.mobileark.R;
import com.yuntongxun.ecsdk.ECDevice;

import org.apache.commons.lang.StringUtils;

public class InitUtil {
	
	/**
	 * Log tag used by the contact login callbacks below.
	 */
	protected static final String TAG = InitUtil.class.getSimpleName();
	
	public static void doUpdateClient(LoginRsp loginRsp ,Activity context, boolean isforward,AlertDialog downloadDialog,ProgressBar mProgress,TextView mtxtprogress){
		String updateurl = loginRsp.getUpdateurl();
		final String releasenotes = loginRsp.getReleasenotes();
		final String needBindPhone = loginRsp.getNeedBindPhone();
		final String needIdentifyCode = loginRsp.getNeedIdentifyCode();
		if (StringUtils.isNotEmpty(updateurl) && !updateurl.startsWith("http")) {
			updateurl = Global.getInstance().getFileDownloadUrl(updateurl);
		}
		if (loginRsp.isNotUpdate()) { 
			noUpdate(context, isforward, needBindPhone, needIdentifyCode);
		} else if (loginRsp.isForceUpdate()) {
			//强制更新
			forceUpdate(context, downloadDialog, mProgress, mtxtprogress, updateurl, releasenotes);
		}else if (loginRsp.isNotForceUpdate()) {
			normalUpdate(context, isforward, updateurl, releasenotes, needBindPhone,
					needIdentifyCode);
		}
	}
	
	/**
	 * The version-check response has no phone-check flags, so "0" is passed for both. With
	 * isforward, routing therefore always ends on the main screen. Codes other than 0, 1 and 2 do
	 * nothing.
	 */
	public static void doUpdateClient(GetLatestClientRsp version, Activity context, boolean isforward,
			final AlertDialog downloadDialog,final ProgressBar mProgress,final TextView mtxtprogress) {
		String updateurl = version.getUpdateurl();
		final String releasenotes = version.getReleasenotes();
		if (StringUtils.isNotEmpty(updateurl) && !updateurl.startsWith("http")) {
			updateurl = Global.getInstance().getFileDownloadUrl(updateurl);
		}
		switch (version.getIsupdateclient()) {
			case 0:  //有最新的版本
				normalUpdate(context, isforward, updateurl, releasenotes, "0",
						"0");
				break;
			case 1:  //强制更新
				forceUpdate(context, downloadDialog, mProgress, mtxtprogress, updateurl, releasenotes);
				break;
			case 2:  //没有需要更新
				noUpdate(context, isforward, "0", "0");
				break;
		}
	}

	/**
	 * With isforward, needBindPhone "1" opens phone binding, and "2" with needIdentifyCode "1"
	 * opens double validation. Any other pair, null included, goes to the main screen; for example
	 * ("2","0") goes to main. The pad or phone screen is chosen by ActivityUtil.isPad. Without
	 * isforward, the method only shows a short toast, and skips it if the Activity is finishing.
	 */
	private static void noUpdate(Activity context, boolean isforward,
			final String needBindPhone, final String needIdentifyCode) {
		if (isforward) {
		
			if("1".equals(needBindPhone)){
				if(ActivityUtil.isPad(context)){
					PhoneBindPadActivity.actionStart(context, Utils.getString(R.string.more_phone_bind_title1),
							"phone_bind", "");
				}else{
					PhoneBindActivity.actionStart(context, Utils.getString(R.string.more_phone_bind_title1),
							"phone_bind", "");
				}
				// Finishing takes the current screen off the back stack, so Back does not return
				// to it.
				context.finish();
			} else if("2".equals(needBindPhone) && "1".equals(needIdentifyCode)){
				if(ActivityUtil.isPad(context)){
					PhoneValidatePadActivity.actionStart(context, Utils.getString(R.string.more_phone_bind_title2),
							"double_validate");
				}else{
					PhoneValidateActivity.actionStart(context, Utils.getString(R.string.more_phone_bind_title2),
							"double_validate");
				}
				context.finish();
			}else{
				// goMainActivity finishes this Activity itself, through setIntentExtras.
				goMainActivity(context);
			}

		} else {
			if(!context.isFinishing()) {
				Toast.makeText(context, Utils.getString(R.string.update_no), Toast.LENGTH_SHORT)
						.show();

			}
		}
	}

	/**
	 * Offers only an install button, so no path from here leads on to the phone or main screens.
	 * Unlike normalUpdate, it does not check isFinishing before showing the dialog. The download
	 * reports progress through the passed dialog widgets and gets no notification.
	 */
	private static void forceUpdate(final Activity context, final AlertDialog downloadDialog,final ProgressBar mProgress,final TextView mtxtprogress,final String updateurl, final String releasenotes){

	
		// Empty or null release notes fall back to the generic new-version text.
		String content = (TextUtils.isEmpty(releasenotes))?Utils.getString(R.string.update_new):releasenotes;
		new MessageDialog.Builder(context)
		.setTitle(R.string.update_title)
		.setContent(content)
		.setOKButton(R.string.update_install,
				new MessageDialog.Builder.OnOKClickListener() {
					public void onOKClick(View v) {
						// The progress bar is hidden only when the caller is the login screen;
						// other Activities skip the cast.
						if (context instanceof LoginActivity) {
							LoginActivity loginAct = (LoginActivity) context;
							loginAct.hideProgressBar();
						}
						Utils.doDownLoadApk(context, updateurl,
								downloadDialog, mProgress, mtxtprogress, null,
								null);

					}
				}).create().show();
	
	}
	
	/**
	 * Shows install and cancel buttons, and only while the Activity is not finishing. Install
	 * starts the download with a status-bar notification (the dialog widgets are passed as null),
	 * then routes by the same rules as noUpdate's forward branch. Cancel routes the same way
	 * without downloading. When isforward is false, neither button leads to another screen.
	 */
	private static void normalUpdate(final Activity context,
			final boolean isforward, final String updateurl,
			final String releasenotes, final String needBindPhone,
			final String needIdentifyCode) {
		if (!context.isFinishing()) {
			
			String content = (TextUtils.isEmpty(releasenotes))?Utils.getString(R.string.update_new):releasenotes;
			new MessageDialog.Builder(context)
					.setTitle(R.string.update_title)
					.setContent(content)
					.setPositiveButton(R.string.update_install,
							new MessageDialog.Builder.OnPositiveClickListener() {
								public void onPositiveClick(View v) {
									// The notification and its manager are created before the
									// download call, so the downloader receives both.
									Notification setUpNotification = InitUtil
											.setUpNotification(context);
									NotificationManager mNotificationManager = (NotificationManager) context
											.getSystemService(Context.NOTIFICATION_SERVICE);
									Utils.doDownLoadApk(context, updateurl,
											null, null, null,
											setUpNotification,
											mNotificationManager);
									// Routing runs right after doDownLoadApk returns, not when the
									// download ends.
									if (isforward) {
										if ("1".equals(needBindPhone)) {
											if (ActivityUtil.isPad(context)) {
												PhoneBindPadActivity.actionStart(
														context,
														Utils.getString(R.string.more_phone_bind_title1),
														"phone_bind", "");
											} else {
												PhoneBindActivity.actionStart(
														context,
														Utils.getString(R.string.more_phone_bind_title1),
														"phone_bind", "");
											}
											context.finish();
										} else if ("2".equals(needBindPhone)
												&& "1"
														.equals(needIdentifyCode)) {
											if (ActivityUtil.isPad(context)) {
												PhoneValidatePadActivity.actionStart(
														context,
														Utils.getString(R.string.more_phone_bind_title2),
														"double_validate");
											} else {
												PhoneValidateActivity.actionStart(
														context,
														Utils.getString(R.string.more_phone_bind_title2),
														"double_validate");
											}
											context.finish();
										} else {
											goMainActivity(context);
										}
									}

								}
							}).setNegativeButton(R.string.update_cancel,
							new MessageDialog.Builder.OnNegativeClickListener() {

								@Override
								public void onNegativeClick(View v) {
									// Same rules as the install branch, minus the download.
									if (isforward) {
										if ("1".equals(needBindPhone)) {
											if (ActivityUtil.isPad(context)) {
												PhoneBindPadActivity.actionStart(
														context,
														Utils.getString(R.string.more_phone_bind_title1),
														"phone_bind", "");
											} else {
												PhoneBindActivity.actionStart(
														context,
														Utils.getString(R.string.more_phone_bind_title1),
														"phone_bind", "");
											}
											context.finish();
										} else if ("2".equals(needBindPhone)
												&& "1"
														.equals(needIdentifyCode)) {
											if (ActivityUtil.isPad(context)) {
												PhoneValidatePadActivity.actionStart(
														context,
														Utils.getString(R.string.more_phone_bind_title2),
														"double_validate");
											} else {
												PhoneValidateActivity.actionStart(
														context,
														Utils.getString(R.string.more_phone_bind_title2),
														"double_validate");
											}
											context.finish();
										} else {
											goMainActivity(context);
										}
									}
								}
							}).create().show();
		}
	}
	
	/**
	 * Builds a download notification but does not post it; the caller passes it with a
	 * NotificationManager to the downloader. It uses the app icon, a ticker text, the current time
	 * and a custom RemoteViews layout whose name field reads as downloading. Its content intent
	 * wraps an empty Intent with no component.
	 */
	public static Notification setUpNotification(Context context) {
		int icon = R.drawable.icon;
		CharSequence mTickerText = Utils
				.getString(R.string.update_download);
		long when = System.currentTimeMillis();
		Notification mNotification = new Notification();
		mNotification.icon = icon;
		mNotification.tickerText = mTickerText;
		mNotification.when = when;
		// FLAG_ONGOING_EVENT marks the entry as ongoing, so it stays in place for the length of
		// the download.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		Intent notificationIntent = new Intent();
		PendingIntent pendingintent = PendingIntent.getActivity(context, 0,
				notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
		mNotification.contentIntent = pendingintent;

		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.mobark_download_notification_layout);
		contentView.setTextViewText(
				R.id.name,Utils.getString(R.string.update_downloading));
		mNotification.contentView = contentView;
		return mNotification;
	}
	
	/**
	 * Only picks the pad or phone main screen. setIntentExtras then starts it, finishes this
	 * Activity and plays the transition.
	 */
	private static void startMainAct(Activity context) {
		if(ActivityUtil.isPad(context)){
			final Intent it = new Intent(context, MainPadActivity.class);
			setIntentExtras(it, context);
		}else{
			final Intent it = new Intent(context, MainActivity.class);
			setIntentExtras(it, context);
		}
	}
	
	/**
	 * Copies all launch extras to the target and adds mobilearkPushInstallapp=true, but only when
	 * extras exist. It then sets each push or start-page flag that is true on the caller's intent,
	 * and adds folderid when the document-list flag is set. It also starts the target, finishes
	 * the caller and plays a slide-left animation, so callers must not start the intent
	 * themselves.
	 */
	public static void setIntentExtras(Intent it ,Activity context){
		Bundle extras = context.getIntent().getExtras();
		if (extras != null) {
			it.putExtras(extras);
			it.putExtra("mobilearkPushInstallapp", true);
		}
		
		//推送页面跳快速入口
		Intent intent = context.getIntent();
		// A flag is written only when it is true, so flags that are absent or false stay unset on
		// the target.
		if(intent !=null && intent.getBooleanExtra("mobileark_pushlist", false)){
			it.putExtra("mobileark_pushlist", true);
			
		}
		if(intent !=null && intent.getBooleanExtra("mobileark_pusheventlist", false)){
			it.putExtra("mobileark_pusheventlist", true);
			
		}
		//判断启动页是否是推送消息列表页面
		if(intent !=null && intent.getBooleanExtra("mobilearkstartPushlist", false)){
			it.putExtra("mobilearkstartPushlist", true);
			
		}
		
		//判断启动页是否是文档查看页面
		if(intent !=null && intent.getBooleanExtra("mobilearkstartDoclist", false)){
			it.putExtra("mobilearkstartDoclist", true);
			//文件ID
			it.putExtra("folderid", intent.getStringExtra("folderid"));
			
		}
	
		// overridePendingTransition comes after startActivity and finish so the animation applies
		// to this switch of screens.
		context.startActivity(it);
		context.finish();
		context.overridePendingTransition(R.anim.mobark_slide_left_in, R.anim.mobark_slide_left_out);
	}
	/**
	 * 进行im初始化操作
	 */
	private static void initIm(final Context context) {
		//启动IM
		ImCoreHelperManger.getInstance().initImsdk();
	}
	/**
	 * 创建im数据表
	 * @param context
	 */
	public static void createImDb(final Context context){
		// Bound to the calling thread's Looper; its dispatchMessage override does nothing, so the
		// worker's message signals nothing further.
		Handler handler= new Handler(){
			public void dispatchMessage(android.os.Message msg) {
			};
		};
		//初始化数据库
		new Thread(){ 
			public void run() {
				// Looper.prepare gives the worker thread its own message queue before the IM calls
				// run. Looper.loop at the end blocks, so the thread keeps serving that queue
				// instead of exiting.
				Looper.prepare();
				// If either init throws, the error is printed and the thread still sends its
				// message and starts looping.
				try {
					YuntxMsgManger.getInstance(context).initDB();
					YuntxMsgManger.getInstance(context).initIM(0, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				handler.sendEmptyMessage(0);
			     Looper.loop();
			};
			
		}.start();
		
		//启动数据库操作线程
		DbQueue dbQueue=DbQueue.getDbQueueInstance();
		// The shared DbQueue runs on its own thread, named "imdbthread".
		Thread threadimdb=new Thread(dbQueue,"imdbthread");
		threadimdb.start();
	}
	/**
	 * 跳转到主页面
	 */
	public static void goMainActivity(Activity context) {
		// Also finishes the given Activity, through setIntentExtras.
		startMainAct(context);
	}
	
	
	/**
	 * Logs in to the contact framework. The callback treats status 2 or 4 as success and only
	 * logs. On any other status it hides the login progress bar and shows a dialog whose title
	 * includes msg.obj. Cancel clears notifications and activities, then exits the process; OK
	 * goes on to the main screen anyway.
	 */
	public static void initContact(final Activity context) {
		ContactFrameworkManager.getContactInstance();
		Handler contactlogincallback = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// The status is read from the framework when the message arrives; msg.what is not
				// used.
				if (ContactFrameworkManager.getContactInstance()
						.getLoginstatus() == 2|| ContactFrameworkManager.getContactInstance().getLoginstatus()==4) {
					L.e(TAG, "Contact login ok");
				} else {
					L.d(TAG, "Contact login failure");
					if (context instanceof LoginActivity) {
						LoginActivity loginAct = (LoginActivity) context;
						loginAct.hideProgressBar();
					}
					// 弹出提示

					CustomDialog.Builder customBuilder = new CustomDialog.Builder(
							context);
					customBuilder
							.setIcon(context.getResources().getDrawable(
									R.drawable.icon))
							.setTitle(Utils.getString(R.string.init_contact_fail_title1)+msg.obj+Utils.getString(R.string.init_contact_fail_title2))
							.setMessage(R.string.init_contact_fail_message)
							.setNegativeButton(
									R.string.init_contact_fail_cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										
											// Cleanup errors are only logged; the finally block
											// calls System.exit(0) whether or not cleanup threw.
											try {
												NotificationManager notificationManager = (NotificationManager) context
														.getSystemService(Context.NOTIFICATION_SERVICE);
												notificationManager
														.cancel(1001);
												ActivityUtil
														.cancelNotification(context);
												ActivityManager
														.getScreenManager()
														.popAllActivity();
												ActivityUtil
														.exitProgram(context);
											} catch (Exception e) {
												L.e(
														getClass().getName(),
														"", e);
											} finally {
												System.exit(0);
											}
											dialog.dismiss();
										}
									})
							.setPositiveButton(
									R.string.init_contact_fail_ok,
									new android.content.DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Continues to the main screen even though contact
											// login failed.
											startMainAct(context);
											dialog.dismiss();
										}
									}).create().show();

				}
			}
		};
		PersonInfo personInfo = Global.getInstance().getPersonInfo();
		OaSetInfo settinfo = Global.getInstance().getSettinfo();
		// The login identity is "account@ecid"; for example, account "li" with ecid "ent1" gives
		// "li@ent1". init is called before initSyncFramework, which gets the callback.
		ContactFrameworkManager.getContactInstance().init(
				context, personInfo.getAccount() + "@"
						+ settinfo.getEcid(), GlobalSet.MOSSSL_URL);
		ContactFrameworkManager.getContactInstance().initSyncFramework(
				contactlogincallback, true);
	}

	/**
	 * 重新登录通讯服务器和IM
	 */
	public static void reLonginContactandIM(final Context context,final Handler contacthandler,Handler imhandler) {
		// If the contact module is unlicensed, sends what=3 first, but still goes on to check the
		// status. Status 1 or 5 sends what=1. Status 2 sends what=2, broadcasts
		// "<package>.contactloginok" and starts IM when licensed. Status 3 or 4 runs contact login
		// again. Any other status does nothing.
		if (!MenuUtil.isLicensePage(context,
				"contact")) {

			Message msgerro = new Message();
			msgerro.what = 3;
			contacthandler.sendMessage(msgerro);
		}
		ContactFrameworkManager contactLoginManager = ContactFrameworkManager
				.getContactInstance();
		L.d("reLonginContactandIM getLoginstatus()="+contactLoginManager
				.getLoginstatus());
		switch (contactLoginManager
				.getLoginstatus()) {
		case 1:
		case 5:{
			contacthandler.sendEmptyMessage(1);
		}
			break;
		case 2: {
			Message msg = new Message();
			msg.what = 2;
			contacthandler.sendMessage(msg);
			//发送广播
			context.sendBroadcast(new Intent(context
			.getApplicationContext().getPackageName()
			+ ".contactloginok"));
			if (MenuUtil.isLicensePage(context,
					"im")){
				L.debugIMMessage("initIm 在联系人位置2");
				initIm(context);
			}
		}
			break;
		case 3:
		case 4: {
			// MyHandler later sends 1224 or 1225 here. This handler ignores that code, reads the
			// status again and forwards it as what. For example, status 2 sends what 2 plus
			// "contactloginok", and status 4 sends what 4 plus "contactloginfail".
			Handler ch = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Message msgerro = new Message();
					msgerro.what = ContactFrameworkManager.getContactInstance()
							.getLoginstatus();
					if(msgerro.what==2){
					
					context.sendBroadcast(new Intent(context
							.getApplicationContext().getPackageName()
							+ ".contactloginok"));
					}else{
						context.sendBroadcast(new Intent(context
								.getApplicationContext().getPackageName()
								+ ".contactloginfail"));
							
					}
					contacthandler.sendMessage(msgerro);
				}

			};
			initContact(context, ch);
		}
			break;
		default:
			break;
		}
	}


	/**
	 * Uses the same login identity as the Activity overload. Instead of showing dialogs, it
	 * reports through MyHandler to the given handler: 1224 on success, 1225 on failure.
	 */
	public static void initContact(final Context context, Handler contacthandler) {
		ContactFrameworkManager contactFrameworkManager = ContactFrameworkManager
				.getContactInstance();
		Handler contactlogincallback = new MyHandler(context, contacthandler);
		PersonInfo personInfo = Global.getInstance().getPersonInfo();
		OaSetInfo settinfo = Global.getInstance().getSettinfo();
		contactFrameworkManager.init(context,
				personInfo.getAccount() + "@" + settinfo.getEcid(),
				GlobalSet.MOSSSL_URL);
		contactFrameworkManager.initSyncFramework(contactlogincallback, true);
	}
	
	
	
	
	/**
	 * Contact login callback that keeps the given Context and caller handler. Only status 2 counts
	 * as success here, while the Activity overload also accepts 4. On success it starts IM when
	 * the module is licensed.
	 */
	private static class MyHandler extends Handler {
		private Context mContext;
		private Handler mHandler;

		public MyHandler(Context context, Handler contacthandler) {
			mContext = context;
			mHandler = contacthandler;
		}

		@Override
		public void handleMessage(Message msg) {
			if (ContactFrameworkManager.getContactInstance().getLoginstatus() == 2) {
				L.e(TAG, "Contact login ok");
				// 短暂延时后通知登录成功
				Thread dummyContactRunnable = new Thread() 
				{ 
					public void run() 
					{	
						try {
							// sleep(5) pauses this worker for 5 ms; the message is then queued on
							// the wrapped handler's own Looper.
							this.sleep(5);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mHandler.sendEmptyMessage(1224);
					} 
				}; 
				dummyContactRunnable.start(); 
				
				if (MenuUtil.isLicenseModule(mContext,
						"im")) {
					L.debugIMMessage("initIm 在联系人位置1");
					InitUtil.initIm(mContext);
					
				}
			} else {
				L.e(TAG, "Contact login erro");
				// 短暂延时后通知登录失败
				Thread dummyContactRunnable = new Thread() 
				{ 
					public void run() 
					{	
						try {
							this.sleep(5);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mHandler.sendEmptyMessage(1225);
					} 
				}; 
				dummyContactRunnable.start(); 
			}
			// 更新im用户在线状态
			IMUtil.changeContactTypeOnlne();
		}
	};
	
	
	/**
	 * Reconnects only when a main Activity is registered, the IM SDK is uninitialized or has no
	 * chat manager, and the IM module is licensed. It passes new, empty Handlers, so no one sees
	 * the results. new Handler() binds to the calling thread's Looper, so the caller needs a
	 * Looper thread, such as the main thread.
	 */
	public static void reloadInitIm(){
		Activity mainAct=ActivityManager.getScreenManager().getMainActivity();
		if(mainAct !=null){
			//如果im在线就不再重连了
			if (!ECDevice.isInitialized()
					||YuntxCoreHelper.getECChatManager()==null) {
				if(MenuUtil.isLicenseModule(Global.getInstance().getContext(),
						"im")){
					reLonginContactandIM(Global.getInstance().getContext(), new Handler(), new Handler());	
				}
			}
		}

		
	}
}
