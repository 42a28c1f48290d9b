/*
 * Registers this device with the push server over HTTP, and registers or unregisters sub-apps with
 * it. Each request method first finds the server base URL. It uses Services.pushPNSUrl, or else
 * the "pushPNSUrl" preference, and writes what it found back into that shared static field so
 * later calls reuse it. It then builds the common headers and an XML request event, and posts them
 * through Services.ajaxMng with a 30000 timeout argument. Device registration reports to a
 * caller's Handler (what 0 for success, 1 for failure) and updates preferences, broadcasts and
 * alarms. Sub-app calls report only through broadcasts whose result extras are base64-encoded.
 */
package com.welmerex.pushsdk.httpmanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welmerex.pushsdk.EventBroadcastReceiver;
import com.welmerex.pushsdk.event.RepRegpushServerEvt;
import com.welmerex.pushsdk.event.RepSubAppRegisterEvt;
import com.welmerex.pushsdk.event.RepSubAppUnRegisterEvt;
import com.welmerex.pushsdk.event.RspRegPushEvt;
import com.welmerex.pushsdk.utils.Common;
import com.welmerex.pushsdk.utils.Global;
import com.welmerex.pushsdk.utils.KAesUtil;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.pushsdk.utils.Services;
import com.welmerex.pushsdk.utils.Utils;

import java.util.LinkedHashMap;

public class WizardSubscribePage {
	public static final String tag = "WizardSubscribePage---";

	/**
	 * Set to false by the registration callback as soon as any response arrives.
	 */
	public boolean isRegistering;
	public boolean isUnRegistereing;
	public int pushtype;
	private Context context;

	public WizardSubscribePage(Context context) {
		this.context = context;
	}

	/**
	 * Removes "pushBCSUrl" from the package-named preferences, with commit writing synchronously,
	 * and then starts registration with poll type "TCP" and no progress display.
	 */
	public void isStartPush(Handler callbackhandler) {
		SharedPreferences settings = context.getSharedPreferences(
				context.getPackageName(), 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("pushBCSUrl");
		editor.commit();

		Log.debugMessagePush("xpush---TCPPUSH===toPushServerRegister==TCP==");
		toPushServerRegister("TCP", false, callbackhandler);
	}

	/**
	 * 和Push服务器交互，进行初始化以及签权的操作
	 */
	protected void toPushServerRegister(String polltype, boolean isRegisterShowProgress,
			final Handler callbackhandler) {
		// Global must be initialised before the request reads phoneModel_ and imei_ from it.
		if (!Global.is_ready_) {
			Global.getGlobal().init(context);
		}
		// An empty static URL is refilled from the stored preference, so one successful lookup
		// serves every later request in the process.
		if (Services.pushPNSUrl == null || Services.pushPNSUrl.length() <= 0) {
			Services.pushPNSUrl = (String) com.welmerex.pushsdk.utils.Utils.getPreference(context,
					"pushPNSUrl", "");
		}

		// With no base URL, the handler gets a failure message (what 1) and no request is made. A
		// null handler is allowed here and in every later send.
		if (TextUtils.isEmpty(Services.pushPNSUrl)) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = "推送注册失败！pns 地址配置不正确";
			if (callbackhandler != null)
				callbackhandler.sendMessage(msg);
			return;
		}
		// A base of B gives the endpoint B/services/register.
		String url = Services.pushPNSUrl + "/services/register";
		Log.debugMessagePush("xpush---toPushServerRegister Services.pushPNSUrl====" + url);
		LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
		Common.setCommonHeader(headers, context);
		RepRegpushServerEvt reqevt = new RepRegpushServerEvt();
		reqevt.pushtype = polltype;

		// The msisdn stays empty unless the lowercased phone model contains "sdk"; in that case
		// the fixed number below is sent.
		String msisDn = "";
		if ((msisDn == null || msisDn.length() == 0)
				&& Global.getGlobal().phoneModel_.toLowerCase().contains("sdk"))
			msisDn = "13000000004";

		reqevt.msisdn = msisDn;
		reqevt.esn = Global.getGlobal().imei_;
		Services.ajaxMng.post(url, headers, reqevt.getEventXML(), false, new Callback() {

			@Override
			public void run(int requestCode, int extra, Object result, Context ctx) {

				// "pnsenable" is set to "true" before the status is checked, so failed responses
				// also leave it "true".
				Utils.savePreference(context, "pnsenable", "true");
				WebResponse rsp = (WebResponse) result;
				isRegistering = false;
				Log.debugMessagePush("xpush---rspregevt.rsp.body=" + rsp.body);
				// Any HTTP 200 response clears "reregister", whatever result code the body holds.
				if (rsp.statusCode == 200) {
					// 注册成功后需要清除再注册标记
					Utils.savePreference(context, "reregister", "");
					RspRegPushEvt rspregevt = new RspRegPushEvt();
					rspregevt.parserResponse(rsp.body);
					// On result code "0", the handler gets a success message and
					// EventBroadcastReceiver gets the "<package>.net.change" action with
					// changefrequency "ffast".
					if ("0".equals(rspregevt.resultcode)) {
						// 注册成功，状态更改为可用
						Utils.savePreference(context, "pnsenable", "true");
						Message msg = new Message();
						msg.what = 0;
						msg.obj = "推送注册成功！";
						Log.debugMessagePush("推送注册成功！");
						if (callbackhandler != null)
							callbackhandler.sendMessage(msg);
						Intent intent = new Intent(context,
								EventBroadcastReceiver.class);
						String sss = context.getApplicationInfo().packageName;
						intent.putExtra("changefrequency", "ffast");
						intent.setAction(sss + ".net.change");
						context.sendBroadcast(intent);
						Log.debugMessagePush("PushSDK---============> 定时连接创建");
					} else if ("1".equals(rspregevt.resultcode)
							&& rspregevt.defaulttype != null
							&& rspregevt.defaulttype.trim().length() > 0) {

						// On result code "1" with a non-blank defaulttype, registration is sent
						// again using that type; for example, " HTTP " becomes poll type "HTTP".
						// This attempt's failure message is still sent, so the handler may see a
						// failure and then a later success.
						toPushServerRegister(
								rspregevt.defaulttype.trim(),false, callbackhandler);
						Message msg = new Message();
						msg.what = 1;
						msg.obj = "推送注册失败！"
								+ (rspregevt.msg != null ? rspregevt.msg
										: rsp.body);
						Log.debugMessagePush("1推送注册失败！"
								+ (rspregevt.msg != null ? rspregevt.msg
										: rsp.body));
						if (callbackhandler != null)
							callbackhandler.sendMessage(msg);
					} else {
						// Any other result code fails, and the message uses the server's msg or,
						// if that is null, the raw body.
						Log.debugMessagePush("xpush---rspregevt.resultcode="
								+ rspregevt.resultcode
								+ "\n2推送注册失败！ rspregevt.msg====" + rsp.body);
						Message msg = new Message();
						msg.what = 1;
						msg.obj = "推送注册失败！"
								+ (rspregevt.msg != null ? rspregevt.msg
										: rsp.body);
						if (callbackhandler != null)
							callbackhandler.sendMessage(msg);
					}
				} else {
					// On a non-200 status, the alarm for the "<package>.tcp.timer" broadcast is
					// cancelled. AlarmManager.cancel matches a pending intent of the same action,
					// component and request code 0.
					Intent intent = new Intent(context,
							EventBroadcastReceiver.class);
					String sss = context.getApplicationInfo().packageName;
					intent.setAction(sss + ".tcp.timer");
					PendingIntent sender = PendingIntent.getBroadcast(ctx, 0,
							intent, 0x65);
					AlarmManager alrm = (AlarmManager) ctx
							.getSystemService(Context.ALARM_SERVICE);
					alrm.cancel(sender);
					Log.debugMessagePush("xpush===注册失败，关闭TCP push闹钟===="
							+ rsp.statusCode + " " + rsp.body);

					// The failure text defaults to the raw body; a null body gives the text
					// followed by "null".
					Message msg = new Message();
					msg.what = 1;
					msg.obj = "推送注册失败！" + rsp.body;
					// A body that carries the result XML is parsed for its msg. Any other body
					// sets "reregister" to "true".
					if (rsp.body != null
							&& rsp.body.contains("<result><resultcode>")) {
						RspRegPushEvt rspregevt = new RspRegPushEvt();
						rspregevt.parserResponse(rsp.body);
						msg.obj = "推送注册失败！"
								+ (rspregevt.msg != null ? rspregevt.msg
										: rsp.body);
					}else{
						//注册失败，保存再注册status标记
						com.welmerex.pushsdk.utils.Utils.savePreference(context, "reregister", "true");
					}
					Log.debugMessagePush("3"+msg.obj);
					if (callbackhandler != null)
						callbackhandler.sendMessage(msg);
				}
			}
		}, 30000);
	}


	/**
	 * Registers a sub-app with the push server. subappid and tag arrive base64-encoded and are
	 * decoded before sending. A null tag is sent as "". The outcome goes out as the broadcast
	 * com.welmerex.sdk.push.register.
	 */
	public void toPushServerSubAppRegister(final String subappid, String tag) {
		// Same base URL fallback as device registration, read straight from the package-named
		// preferences. No empty-URL return follows, so the post goes ahead with whatever base was
		// found.
		if (Services.pushPNSUrl == null || Services.pushPNSUrl.length() <= 0) {
			Services.pushPNSUrl = context.getSharedPreferences(
					context.getPackageName(), 0).getString("pushPNSUrl", "");
		}
		String url = Services.pushPNSUrl + "/services/subregister";
		Log.debugMessagePush("xpush---toPushServerSubAppRegister Services.pushPNSUrl====" + url);
		LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
		Common.setCommonHeader(headers,context);
		RepSubAppRegisterEvt reqevt = new RepSubAppRegisterEvt();
		reqevt.subappid = KAesUtil.base64Decode(subappid);
		reqevt.tag = (tag!=null?KAesUtil.base64Decode(tag):"");
		// The "packagename" extra carries subappid as received, still encoded, not the decoded
		// value that was sent.
		Services.ajaxMng.post(url, headers, reqevt.getEventXML(), false,
				new Callback() {

					@Override
					public void run(int requestCode, int extra, Object result, Context ctx) {
						WebResponse rsp = (WebResponse) result;
						if (rsp.statusCode == 200) {
							RspRegPushEvt rspregevt = new RspRegPushEvt();
							Log.debugMessagePush("xpush---rspregevt.rsp.body="+rsp.body);
							rspregevt.parserResponse(rsp.body);
							// Result code "0" broadcasts resultcode base64("0") and no
							// resultmessage.
							if ("0".equals(rspregevt.resultcode)) {
								Intent intent = new Intent();
								intent.setAction("com.welmerex.sdk.push.register");
								intent.putExtra("packagename", subappid);
								intent.putExtra("resultcode", KAesUtil.base64Encode("0"));
								ctx.sendBroadcast(intent);
							}else{
								// Any other result code broadcasts base64("1") together with the
								// server's msg, encoded.
								Log.debugMessagePush("xpush---rspregevt.resultcode="+rspregevt.resultcode+"\n rspregevt.msg===="+rspregevt.msg);
								Intent intent = new Intent();
								intent.setAction("com.welmerex.sdk.push.register");
								intent.putExtra("packagename", subappid);
								intent.putExtra("resultcode", KAesUtil.base64Encode("1"));
								intent.putExtra("resultmessage",KAesUtil.base64Encode(rspregevt.msg));
								ctx.sendBroadcast(intent);
							}
						}else{
							// A non-200 status broadcasts base64("1") with a fixed "network
							// connection failed" message, encoded.
							Log.debugMessagePush("xpush======="+rsp.statusCode);
							Intent intent = new Intent();
							intent.setAction("com.welmerex.sdk.push.register");
							intent.putExtra("packagename", subappid);
							intent.putExtra("resultcode", KAesUtil.base64Encode("1"));
							intent.putExtra("resultmessage",KAesUtil.base64Encode("网络连接失败"));
							ctx.sendBroadcast(intent);
						}
					}
				}, 30000);
	}
	
	/**
	 * Mirror of toPushServerSubAppRegister against /services/subunregister. It reports through the
	 * broadcast com.welmerex.sdk.push.unregister with the same encoded extras.
	 */
	public void toPushServerSubAppUnRegister(final String subappid, String tag) {
		// Same URL fallback as sub-app registration, with no empty-URL return.
		if (Services.pushPNSUrl == null || Services.pushPNSUrl.length() <= 0) {
			Services.pushPNSUrl = context.getSharedPreferences(
					context.getPackageName(), 0).getString("pushPNSUrl", "");
		}
		String url = Services.pushPNSUrl + "/services/subunregister";
		Log.debugMessagePush("xpush---toPushServerSubAppRegister Services.pushPNSUrl====" + url);
		LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
		Common.setCommonHeader(headers,context);
		RepSubAppUnRegisterEvt reqevt = new RepSubAppUnRegisterEvt();
		reqevt.subappid = KAesUtil.base64Decode(subappid);
		reqevt.tag = (tag!=null?KAesUtil.base64Decode(tag):"");
		// The result handling mirrors sub-app registration, but every outcome goes out on the
		// unregister action.
		Services.ajaxMng.post(url, headers, reqevt.getEventXML(), false,
				new Callback() {

					@Override
					public void run(int requestCode, int extra, Object result, Context ctx) {
						WebResponse rsp = (WebResponse) result;
						if (rsp.statusCode == 200) {
							// The unregister response is parsed with the same RspRegPushEvt type
							// used for registration.
							RspRegPushEvt rspregevt = new RspRegPushEvt();
							Log.debugMessagePush("xpush---rspregevt.rsp.body="+rsp.body);
							rspregevt.parserResponse(rsp.body);
							if ("0".equals(rspregevt.resultcode)) {
								Intent intent = new Intent();
								intent.setAction("com.welmerex.sdk.push.unregister");
								intent.putExtra("packagename", subappid);
								intent.putExtra("resultcode", KAesUtil.base64Encode("0"));
								ctx.sendBroadcast(intent);
							}else{
								Log.debugMessagePush("xpush---rspregevt.resultcode="+rspregevt.resultcode+"\n rspregevt.msg===="+rspregevt.msg);
								Intent intent = new Intent();
								intent.setAction("com.welmerex.sdk.push.unregister");
								intent.putExtra("packagename", subappid);
								intent.putExtra("resultcode", KAesUtil.base64Encode("1"));
								intent.putExtra("resultmessage",KAesUtil.base64Encode(rspregevt.msg));
								ctx.sendBroadcast(intent);
							}
						}else{
							// A non-200 status reports failure with the same fixed network message
							// as registration.
							Log.debugMessagePush("xpush======="+rsp.statusCode);
							Intent intent = new Intent();
							intent.setAction("com.welmerex.sdk.push.unregister");
							intent.putExtra("packagename", subappid);
							intent.putExtra("resultcode", KAesUtil.base64Encode("1"));
							intent.putExtra("resultmessage",KAesUtil.base64Encode("网络连接失败"));
							ctx.sendBroadcast(intent);
						}
					}
				}, 30000);
	}
}
