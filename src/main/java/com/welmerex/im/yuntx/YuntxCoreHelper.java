/*
 * Drives the IM SDK lifecycle through a single shared instance. init stores the context, loads
 * friends and switches the server. It then either starts SDK initialisation or, if the SDK is
 * already initialised, goes straight to onInitialized, which asks ImCoreHelperManger to log in.
 * imLoginYun builds login parameters from GlobalConfig, falling back to stored preferences, and
 * calls ECDevice.login with this object as the connection listener. Connection callbacks update
 * the static flags on YuntxConstant and announce state changes through broadcasts such as
 * im_isloginsuccessed and im_isloginedfailed. Most methods read the static mContext, so
 * init(Context) must run before login, logout or any callback.
 */
package com.welmerex.im.yuntx;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.welmerex.im.friends.ImFriendsManger;
import com.welmerex.im.imManger.MessageManger;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.utils.ActivityUtil;
import com.welmerex.util.IMUtil;
import com.welmerex.util.L;
import com.welmerex.util.YuntxImUtil;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECDeviceType;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECMultiDeviceState;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

public class YuntxCoreHelper implements ECDevice.InitListener,
		ECDevice.OnECDeviceConnectListener, ECDevice.OnLogoutListener {
	private static final String TAG = YuntxCoreHelper.class.getSimpleName();

	/**
	 * Shared by static and instance methods alike; it stays null until init(Context) runs, yet
	 * every broadcast in the callbacks goes through it.
	 */
	private static Context mContext;
	private ECInitParams mInitParams;
	/**
	 * Passed to setMode in imLoginYun; init(Context, LoginMode) overwrites it, so after
	 * init(Context) it is AUTO rather than this FORCE_LOGIN default.
	 */
	private ECInitParams.LoginMode mMode = ECInitParams.LoginMode.FORCE_LOGIN;
	private ECDevice.ECConnectState mConnect = ECDevice.ECConnectState.CONNECT_FAILED;
	private static YuntxCoreHelper mYuntxCoreHelper;

	/**
	 * True once ECDevice.login has been requested and false after onLogout tears the SDK down;
	 * logoutYun calls ECDevice.logout only while it is true.
	 */
	public static boolean isYuntxSdkInit = false;
	/**
	 * Stays true after the first CONNECT_SUCCESS, so offline messages are fetched only on the
	 * first successful connection in the process.
	 */
	public static boolean isFirstLoginSuc = false;

	private YuntxCoreHelper() {

	}

	public static YuntxCoreHelper getInstance() {
		if (mYuntxCoreHelper == null) {
			mYuntxCoreHelper = new YuntxCoreHelper();
		}
		return mYuntxCoreHelper;
	}

	/**
	 * Order matters: mContext must be set before the friend loading and changeService, which both
	 * use it, and only then does the AUTO-mode init run.
	 */
	public static void init(Context ctx) {
		L.debugIMMessage(TAG + ":init");
		getInstance();
		mContext = ctx;
		ImFriendsManger.getInstance(mContext).getFriendAndFriendgroup();
		changeService();
		init(ctx, ECInitParams.LoginMode.AUTO);
	}

	public static void init(Context ctx, ECInitParams.LoginMode mode) {
		L.debugIMMessage(TAG + ":[init] start regist..");
		// SDK initialisation uses the context held by Global, not the ctx argument.
		Context context = Global.getInstance().getContext();/*
															 * context是
															 * 上下文
															 */
		getInstance().mMode = mode;

		// 判断SDK是否已经初始化
		if (!ECDevice.isInitialized()) {
			L.debugIMMessage(TAG + ":ECDevice.is not Initialized");
			// 初始化eSDK
			getInstance().mConnect = ECDevice.ECConnectState.CONNECTING;

			// The SDK reports back through onInitialized or onError on this singleton, since it is
			// the InitListener.
			ECDevice.initial(context, getInstance());
		} else {
			L.debugIMMessage(TAG
					+ ":YuntxSDK has inited , then regist..");
			// Already initialised, so the initial call is skipped and the login step runs
			// directly.
			getInstance().onInitialized();
		}

	}

	@Override
	public void onInitialized() {// 初始化完成
		L.d(TAG, "ECSDK is ready");
		// login im
		ImCoreHelperManger.getInstance().imLogin();
	}

	/**
	 * An existing params object is kept only if it already holds entries; reset then clears it
	 * before the credentials are set, so each call starts from empty values.
	 */
	public void imLoginYun() {
		// 注册
		if (mInitParams == null || mInitParams.getInitParams() == null
				|| mInitParams.getInitParams().isEmpty()) {
			mInitParams = ECInitParams.createParams();

		}

		mInitParams.reset();
		// In online mode, if any one of appid, token or account is empty, all three are reloaded
		// from stored preferences, with an empty string as the default.
		if (GlobalConfig.mdatatypeisonline
				&& (StringUtils.isEmpty(GlobalConfig.im_appid)
						|| StringUtils.isEmpty(GlobalConfig.im_apptoken) || StringUtils
						.isEmpty(GlobalConfig.im_account))) {
			GlobalConfig.im_appid = ActivityUtil.getPreference(mContext,
					"im.appid", "", false);
			GlobalConfig.im_apptoken = ActivityUtil.getPreference(mContext,
					"im.apptoken", "", false);
			GlobalConfig.im_account = ActivityUtil.getPreference(mContext,
					"im.account", "", false);
		}

		mInitParams.setUserid(GlobalConfig.im_account);
		mInitParams.setAppKey(GlobalConfig.im_appid);
		mInitParams.setToken(GlobalConfig.im_apptoken);

		mInitParams.setMode(mMode);
		mInitParams.setAuthType(ECInitParams.LoginAuthType.NORMAL_AUTH);
		L.debugIMMessage(TAG + ":" + GlobalConfig.im_account + "_"
				+ GlobalConfig.im_appid);
		// Invalid params never reach the SDK: the failure flag is set and im_isloginedfailed is
		// broadcast, and isYuntxSdkInit keeps its old value.
		if (!mInitParams.validate()) {
			L.debugIMMessage(TAG + ":即时通讯登录参数有误");
			YuntxConstant.isLoinedFailed = true;
			Intent intent = new Intent();
			intent.setAction("im_isloginedfailed");
			mContext.sendBroadcast(intent);
			return;
		} else {
			/*
			 * 设置接收IM消息回调和连接状态通知回调
			 */
			mInitParams
					.setOnChatReceiveListener(YuntxChattingHelper.getInstance());
			// 自定义的连接状态通知监听器
			mInitParams.setOnDeviceConnectListener(this);
			// 调用登陆方法

			ECDevice.login(mInitParams);

			// Set as soon as login is requested, before any connection callback confirms success.
			isYuntxSdkInit = true;
			return;

		}

	}

	// 注销 yuntx登录
	@Override
	public void onLogout() {
		// Callback for the ECDevice.logout issued in logoutYun; if unInitial throws,
		// isYuntxSdkInit stays true.
		L.debugIMMessage(TAG + ":Yuntx im onLogout");
		try {
			ECDevice.unInitial();
			isYuntxSdkInit = false;
		} catch (Exception e) {
			L.debugIMMessage(TAG + ":Yuntx im onLogout，error");
		}
	}

	@Override
	public void onConnect() {
		// Marks login as successful and sets the nickname, then loads all groups. The handler
		// answers GET_YUNTXALLGROUP_OK by scanning notices for mentions on a worker thread, and
		// GET_YUNTXALLGROUP_ERROR by broadcasting com.fh.im.notice at once. Either way,
		// com.fh.im.notice is broadcast.
		L.debugIMMessage(TAG + ":onConnect im账号登陆成功");
		YuntxConstant.isLoinedFailed = false;
		YuntxConstant.isLogedOutByOther = false;
		Intent intent = new Intent();
		intent.setAction("im_isloginsuccessed");
		mContext.sendBroadcast(intent);
		YuntxPersionSetting.getInstance().handlePersionInfo();// 设置昵称
		ImCoreHelperManger.getInstance().getAllGroup(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case YuntxConstant.GET_YUNTXALLGROUP_OK: {
					// The notice list is read and scanned off the handler's thread, and
					// com.fh.im.notice is sent only after the scan.
					Thread getAtThread = new Thread(new Runnable() {

						@Override
						public void run() {
							List<YuntxNoticeMsg> noticeList = YuntxMsgManger
									.getInstance(mContext)
									.getSessionNoticeList();
							YuntxImUtil.getAtme(noticeList);
							Intent intent = new Intent();
							intent.setAction("com.fh.im.notice");
							Global.getInstance().getContext()
									.sendBroadcast(intent);
						}
					});
					getAtThread.start();
				}
					break;

				case YuntxConstant.GET_YUNTXALLGROUP_ERROR: {
					Intent intent = new Intent();
					intent.setAction("com.fh.im.notice");
					Global.getInstance().getContext().sendBroadcast(intent);
				}

					break;

				default:
					break;
				}
			}
		}, "allgroupid");
	}

	@Override
	public void onConnectState(ECDevice.ECConnectState state, ECError error) {
		// error is read before state is checked, so this relies on the SDK passing a non-null
		// ECError.
		L.debugIMMessage("onConnectState:" + error.errorCode + ":"
				+ error.errorMsg);
		if (state == ECDevice.ECConnectState.CONNECT_FAILED) {
			// Error 175004 sets only isLogedOutByOther and broadcasts is_LogedOutByOther; any
			// other failure sets isLoinedFailed and broadcasts im_isloginedfailed.
			if (error.errorCode == 175004) {// 异地登陆
				L.debugIMMessage(TAG + ":onConnectStateim账号异地登陆");
				YuntxConstant.isLogedOutByOther = true;

				Intent intent = new Intent();
				intent.setAction("is_LogedOutByOther");
				mContext.sendBroadcast(intent);
			} else {

				L.debugIMMessage(TAG + ":onConnectStateim账号连接失败");
				YuntxConstant.isLoinedFailed = true;
				Intent intent = new Intent();
				intent.setAction("im_isloginedfailed");
				mContext.sendBroadcast(intent);
			}
		} else if (state == ECDevice.ECConnectState.CONNECT_SUCCESS) {
			L.debugIMMessage(TAG + ":onConnectStateim账号登陆成功mm");
			YuntxConstant.isLoinedFailed = false;
			YuntxConstant.isLogedOutByOther = false;
			Intent intent = new Intent();
			intent.setAction("im_isloginsuccessed");
			mContext.sendBroadcast(intent);
			if (!isFirstLoginSuc) {
				// 首次登录成功，收取离线消息
				MessageManger.getInstance().getOffLineMessage();
			}
			isFirstLoginSuc = true;
			// Every successful connection also refreshes the PC online state, switches contacts to
			// online and calls reSendMessage.
			pcOnlineCheck();

			IMUtil.changeContactTypeOnlne();
			MessageManger.getInstance().reSendMessage();
		}

	}

	@Override
	public void onDisconnect(ECError error) {
		if (error != null) {
			L.debugIMMessage(TAG + ":onDisconnect im账号连接失败 :返回码"
					+ error.errorCode + error.errorMsg);
		}
	}

	@Override
	public void onError(Exception exception) {
		// An initialisation failure is flagged and broadcast as a login failure, and the stack
		// trace is then written to the log.
		YuntxConstant.isLoinedFailed = true;
		Intent intent = new Intent();
		intent.setAction("im_isloginedfailed");
		mContext.sendBroadcast(intent);
		try {
			StringBuffer sb = new StringBuffer();

			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			exception.printStackTrace(printWriter);
			Throwable cause = exception.getCause();
			// Walks the cause chain, printing each nested cause into the same writer.
			while (cause != null) {
				cause.printStackTrace(printWriter);
				cause = cause.getCause();
			}
			printWriter.close();
			String result = writer.toString();// 全部的错误堆栈信息
			sb.append(result);

			L.debugIMMessage(TAG + ":即时通讯初始化失败" + sb);
		} catch (Exception e) {
			L.debugIMMessage(TAG + ":即时通讯初始化失败写日志失败");
		}
	}

	/**
	 * 得到共通的ECChatManager
	 * 
	 * @return
	 */
	public static ECChatManager getECChatManager() {
		ECChatManager ecChatManager = ECDevice.getECChatManager();
		L.d(TAG, "ecChatManager :" + ecChatManager);
		return ecChatManager;
	}

	public static void changeService() {
		try {
			L.debugIMMessage(TAG + ":im服务器更换");
			SDKServerInitHelper.initServer(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 得到共通的ECGroupManager
	 * 
	 * @return
	 */
	public static ECGroupManager getECGroupManager() {
		// Returns null instead of throwing when the SDK cannot supply a group manager, so callers
		// must check for null.
		ECGroupManager ecGroupManger = null;
		try {
			ecGroupManger = ECDevice.getECGroupManager();
		} catch (Exception e) {

		}

		return ecGroupManger;
	}

	/**
	 * Re-runs init in AUTO mode with the stored context, skipping the friend loading and server
	 * change done by init(Context).
	 */
	public void redoLoginYun() {
		L.debugIMMessage(TAG + ":redoLogin");
		YuntxCoreHelper.init(mContext, ECInitParams.LoginMode.AUTO);
	}

	public static void logoutYun() {
		// The SDK logout is requested only when the im module is licensed and login was started;
		// release runs in every case.
		if (MenuUtil.isLicenseModule(mContext,
				"im")) {
			if (isYuntxSdkInit) {
				ECDevice.logout(getInstance());
				L.debugIMMessage(TAG + "调用容联云logout");
			}
		}
		release();

	}

	public static void release() {
	}

	// 多设备在线信息查询：PC端在线状态变化时保存并广播
	public void pcOnlineCheck() {
		// Asynchronous query. For each PC entry, the online state is saved under
		// PCONLINE_ECISONLINE, IMUtil.getAllDisturb runs and im_ecispconlinechange is broadcast. A
		// null device array, or a null Global context, ends the callback without saving anything.
		ECDevice.getOnlineMultiDevice(new ECDevice.OnGetOnlineMultiDeviceListener() {

			@Override
			public void onGetOnlineMultiDevice(ECError error,
					ECMultiDeviceState... deviceStates) {

				if (deviceStates != null) {
					for (int i = 0; i < deviceStates.length; i++) {
						if (deviceStates[i].getDeviceType() == ECDeviceType.PC) {
							Context context = Global.getInstance().getContext();
							if (context == null) {
								return;
							}
							SharedPreferencesHelper sph = SharedPreferencesHelper
									.getInstance(context);

							if (deviceStates[i].isOnline()) {// 在线
								sph.putBoolean(IMUtil.PCONLINE_ECISONLINE, true);

							} else {// 不在线
								sph.putBoolean(IMUtil.PCONLINE_ECISONLINE,
										false);

							}

							IMUtil.getAllDisturb();
							Intent in = new Intent();
							in.setAction("im_ecispconlinechange");
							context.sendBroadcast(in);
						}
					}
				}
			}
		});

	}

}
