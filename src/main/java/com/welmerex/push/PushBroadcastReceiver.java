/*
 * Receives broadcasts whose action is the app's package name followed by a fixed suffix, and
 * dispatches on which suffix matched. The SDK push action carries a "messagecontent" string of
 * content, message id and type joined by "##"; each type is passed to PushBiz, handed to a
 * service, or built into a Notify that PushBiz shows. The other actions open or refresh the page
 * for one kind of push, mostly by first leaving any running ExmobiUtil app, calling
 * PushBiz.startTopActivity, and then handling pad and phone layouts separately. The static
 * channalCode links two broadcasts: a channel push stores it and the later channel action reads
 * it, so that order matters within one process.
 */
package com.welmerex.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.export.MdmAgent;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.ui.activity.BaseFragmentActivity;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.im.SysMsgActivity;
import com.welmerex.mobileark.ui.activity.im.channel.ContentListActivity;
import com.welmerex.mobileark.ui.activity.im.notice.NoticeActivity;
import com.welmerex.mobileark.ui.activity.im.remind.RemindUndoActivity;
import com.welmerex.mobileark.ui.activity.more.MineFeedbackActivity;
import com.welmerex.mobileark.watchdog.service.WatchDogMySelfActivity;
import com.welmerex.push.service.SamsungPushInstallService;
import com.welmerex.push.service.SysMsgService;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.L;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-instance state; the only field shared between broadcasts is the static channalCode.
 */
public class PushBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = PushBroadcastReceiver.class
			.getSimpleName();

	/**
	 * Only the suffix is fixed; onReceive prefixes the running package name, so each app built
	 * from this code matches only its own actions.
	 */
	private static final String SDK_PUSH_MESSAGE = ".com.welmerex.sdk.push.message";

	/**
	 * Senders must prepend the same package name to these suffixes, or no branch in onReceive will
	 * match the broadcast.
	 */
	public static final String NOTIFY_MESSAGE = ".com.welmerex.notify.broadcast.flag";
	public static final String NOTICE_MESSAGE = ".com.welmerex.notice.broadcast.flag";
	public static final String CHANNEL_MESSAGE = ".com.welmerex.channel.broadcast.flag";
	public static final String NOTIFY_EVENT_MESSAGE = ".com.welmerex.notify.broadcast.flag.event";
	public static final String NOTIFY_ALARM_MESSAGE = ".com.welmerex.notify.broadcast.flag.alarm";
	public static final String SUGGESTION_MESSAGE = ".com.welmerex.suggestion.broadcast.flag";
    public static final String APPINSTALL_MESSAGE = ".com.welmerex.appinstall.broadcast.flag";
    public static final String EXMOBIPUSH_MESSAGE = ".com.welmerex.exmobipush.broadcast.flag";

	/**
	 * Built like the suffixes above: the IM branch matches package name plus this string.
	 */
	public static final String IM_ONLINE_NOTIFYBROCAST = ".im.online.notifybrocast";

	/**
	 * These tags are compared with the third "##" field of an SDK push; a value equal to none of
	 * them falls through to the ExmobiPush branch.
	 */
	private static final String TYPE_NOTIFY = "ark_notify";// 系统消息
	/**
	 * A TYPE_DOC push is matched so it skips the ExmobiPush fallback, but it is only logged.
	 */
	private static final String TYPE_DOC = "ark_doc";
	private static final String TYPE_EVENT = "ark_event";// 待办提醒
	private static final String TYPE_ALARM = "ark_alarm";//闹钟提醒
	private static final String TYPE_NOTICE = "ark_affiche";// 通告
	private static final String TYPE_SUGGESTION = "ark_suggestions";// 意见反馈结果
	private static final String TYPE_FHIM = "im_message";
	private static final String TYPE_IM = "im_notify";
	private static final String TYPE_CHANNEL = "ark_cms";
	private static final String TYPE_MDM = "ark_mdm";
	private static final String TYPE_APPINSTALL = "ark_appinstall";

	/**
	 * Holds the "channelid" of the latest channel push and is read by the channel action branch.
	 * It stays null until such a push arrives, is replaced by each new one, keeps its old value if
	 * that push's JSON fails to parse, and becomes "" if the JSON has no "channelid".
	 */
	private static String channalCode;

	@Override
	public void onReceive(Context context, Intent intent) {
		L.d(TAG,"======MobileArk 3.0 PushBroadcastReceiver======> onReceive");
		// Every action string is rebuilt on each call from the package name, so each branch below
		// compares against the full action.
		String sdk_push_msg = context.getApplicationInfo().packageName
				+ SDK_PUSH_MESSAGE;
		String notify_msg = context.getApplicationInfo().packageName
				+ NOTIFY_MESSAGE;
		String notice_msg = context.getApplicationInfo().packageName
				+ NOTICE_MESSAGE;
		String channel_msg = context.getApplicationInfo().packageName
				+ CHANNEL_MESSAGE;		
		String notify_event_msg = context.getApplicationInfo().packageName
				+ NOTIFY_EVENT_MESSAGE;
		String notify_alarm_msg = context.getApplicationInfo().packageName
				+ NOTIFY_ALARM_MESSAGE;		
		String suggestion_msg = context.getApplicationInfo().packageName
				+ SUGGESTION_MESSAGE;
        String appinstallNotifyMsg = context.getApplicationInfo().packageName
                + APPINSTALL_MESSAGE;
        String exmobiPushMsg = context.getApplicationInfo().packageName
                + EXMOBIPUSH_MESSAGE;

		String im_change_msg = context.getApplicationInfo().packageName
				+ IM_ONLINE_NOTIFYBROCAST;
		
		// equals is called on the built string, so a broadcast with a null action matches no
		// branch and is ignored.
		if (sdk_push_msg.equals(intent.getAction())) {
			String message = intent.getStringExtra("messagecontent");
			// isNotEmpty rejects both null and "", which are only logged.
			if (StringUtils.isNotEmpty(message)) {
				L.d(TAG,message);
				// 内容##messageID##类型
				String[] arr = message.split("##");
				// Any count other than exactly three is dropped without a log.
				if (arr.length == 3) {
					// 这里可以根据不同的类型单独处理，其他类型的消息，一一切换
					String type = arr[2];
					String pushid = arr[1];
					
					if(type.equals(TYPE_MDM)){
						L.d(TAG,"=============TYPE_MDM===============");
						
						// The MDM command uses neither the content nor the push id.
						PushBiz.mdmCommand();
						
					} else if (type.equals(TYPE_NOTIFY)) {
						L.d(TAG,"=============TYPE_NOTIFY===============");
						// Notify.parse may give null; in that case the system message is dropped.
						Notify notify = Notify.parse(arr[0]);
						if (notify != null) {
							notify.setPushid(pushid);
							// The incoming intent is reused: setClass points it at SysMsgService,
							// so its action and "messagecontent" extra travel along with the
							// parsed Notify under "data".
							intent.setClass(context, SysMsgService.class);
							intent.putExtra("data", notify);
							context.startService(intent);
						}
					} else if (type.equals(TYPE_FHIM)) {
						// The raw content goes to PushBiz unparsed and without the push id.
						PushBiz.fhIM(context, arr[0]);
					} else if (type.equals(TYPE_DOC)) {
						L.d(TAG,"=============TYPE_DOC===============");
					} else if (type.equals(TYPE_ALARM)) {
						L.d(TAG,"=============TYPE_ALARM===============");
						// The app name is resolved here and passed with the content and push id to
						// PushBiz.doAlarm.
						String app_name = context.getString(R.string.app_name);
						PushBiz.doAlarm(context, arr[0], app_name, pushid);
					} else if(type.equals(TYPE_APPINSTALL)) {
						L.d(TAG,"=============TYPE_APP_INSTALL_UNSTALL===============");
						// A content string that PushAppInstall cannot parse leaves nothing to do
						// for this push.
						PushAppInstall appinstall = PushAppInstall.parse(arr[0]);
						if(appinstall != null) {
							
							MdmAgent mdm = MAEngineManager.getInstance().getMdmAgent();
							// The agent's safeCanUsed result chooses the path: when true the
							// install is given to SamsungPushInstallService, otherwise it only
							// becomes a notification.
							boolean issamsung=mdm.safeCanUsed(context);
							if(issamsung){
								L.d(TAG,"=============TYPE_APPINSTALL samsung===============");
								// As with system messages, the received intent is retargeted and
								// carries the parsed object under "data".
								intent.setClass(context, SamsungPushInstallService.class);
								intent.putExtra("data", appinstall);
								context.startService(intent);
							}else{
								
								PushBiz.showNotification(appinstall, context);
							}
							
						}
					}else if(type.equals(TYPE_IM)) {
						L.d(TAG,"=============TYPE_IM===============");
						PushBiz.imPushBiz(arr[0],context);
					} else if (type.equals(TYPE_EVENT)) {
						L.d(TAG,"=============TYPE_EVENT===============");
						Notify notify = Notify.parse(arr[0]);
						if (notify != null) {
							notify.setPushid(pushid);
							// Parsed Notify objects are marked EVENT here so PushBiz shows them as
							// to-do reminders.
							notify.setNotifyType(Notify.NOTIFY_TYPE.EVENT);
							PushBiz.showNotification(notify,context);
							
							//重新加载待办
							Intent in = new Intent();
							// The reload broadcast is sent only when parsing succeeded, after the
							// notification has been posted.
							in.setAction("com.fh.gtasks.push");
							context.sendBroadcast(in);
						}
					} else if (type.equals(TYPE_NOTICE)) {
						L.d(TAG,"=============TYPE_NOTICE===============");
						// This broadcast goes out before the content is parsed, so listeners hear
						// of every notice push even if its JSON is malformed.
						Intent noticeIntnet = new Intent();
						noticeIntnet.setAction("im_isnoticegonggao");
						context.sendBroadcast(noticeIntnet);
						
						// The resource string is only a fallback for a JSONException; valid JSON
						// without "title" yields "" from optString, so the notification title
						// becomes empty.
						String noticetile = context.getResources()
								.getString(R.string.push_has_new_notice);
						JSONObject json;
						try {
							json = new JSONObject(arr[0]);
							noticetile=json.optString("title");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// The Notify is built here rather than parsed, so it has no push id.
						Notify notify = new Notify();
						
						notify.setTitle(noticetile);
						notify.setTitleHead(context.getResources().getString(
								R.string.push_has_new_notice_content));
						notify.setNotifyType(Notify.NOTIFY_TYPE.NOTICE);
						PushBiz.showNotification(notify, context);
					} else if (type.equals(TYPE_CHANNEL)) {
						L.d(TAG,"=============TYPE_CHANNEL===============");
						JSONObject json;
						try {
							json = new JSONObject(arr[0]);
							// Stored in the static field before the notification is shown, so the
							// channel action branch can later open this channel.
							channalCode=json.optString("channelid");
						} catch (JSONException e) {
							e.printStackTrace();
						}						
						
						Notify notify = new Notify();
						notify.setTitle(context.getResources().getString(
								R.string.push_has_new_channal));
						notify.setTitleHead(context.getResources().getString(
								R.string.push_has_new_channal_content));
						notify.setNotifyType(Notify.NOTIFY_TYPE.CHANNEL);
						PushBiz.showNotification(notify, context);
					} else if (type.equals(TYPE_SUGGESTION)) {
						L.d(TAG,"=============TYPE_SUGGESTION===============");
						// Suggestion pushes ignore their content and push id; the notification
						// text comes only from resources.
						Notify notify = new Notify();
						notify.setTitleHead(context.getResources().getString(
								R.string.push_has_new_suggenstion));
						notify.setTitle(context.getResources().getString(
								R.string.push_has_new_suggenstion_content));
						notify.setNotifyType(Notify.NOTIFY_TYPE.SUGGESTION);
						PushBiz.showNotification(notify,context);
					}else {
						// app module message
						L.d(TAG,"=============push msg from Exmobi===============");
						// Any unrecognised type lands here; the constructor takes the parts in
						// reverse array order: type, id, content.
						ExmobiPush push = new ExmobiPush(arr[2], arr[1], arr[0]);
						PushBiz.showNotification(push,context);
					}
				}
			} else {
				L.d(TAG,"push message is null.");
			}
		} else if (notify_msg.equals(intent.getAction())) {
			L.d(TAG,"=============notify notify===============");
			
			// A running ExmobiUtil app is exited before navigating to the system message list.
			if (ExmobiUtil.isInit()&&ExmobiUtil.getRunningExmobiAppId()!=null) {
				ExmobiUtil.exit(context);
			}
			
			// startTopActivity runs first; the layout-specific steps below run only when
			// ActivityManager has a main activity registered, otherwise nothing more happens.
			PushBiz.startTopActivity(context, null,"mobileark_pushlist");				
			if(ActivityManager.getScreenManager().getMainActivity()!=null){
				Activity currentActivity=ActivityManager.getScreenManager().currentActivity();
				if(ActivityUtil.isPad(context)){
					// On a pad nothing more happens while the watchdog screen is on top or no
					// screen is current.
					if(currentActivity!=null&&!(currentActivity instanceof WatchDogMySelfActivity)){
						if(currentActivity!=null&&currentActivity instanceof MainPadActivity){
							MainPadActivity padMainAct=(MainPadActivity)currentActivity;
							// Unlike the notice and channel branches, this direct path opens the
							// page without first selecting the "message" tab.
							ActivityUtil.startPageById(padMainAct, "mobileark_pushlist", null);
						}else{
						// From any other screen the stack is cut back to MainPadActivity, then the
						// tab is selected and the page opened on it.
						ActivityManager.getScreenManager().popAllActivityExceptOne(MainPadActivity.class);
						Activity mainActivity=ActivityManager.getScreenManager().getMainActivity();
						if(mainActivity instanceof MainPadActivity){
							MainPadActivity mainPad=(MainPadActivity)mainActivity;
							mainPad.selectTab("message");
							ActivityUtil.startPageById(mainPad, "mobileark_pushlist", null);
						}
					 }
					}					
				}else{
					// On a phone an open SysMsgActivity is refreshed in place and the watchdog
					// screen is left alone; otherwise a new one is started.
					if(currentActivity!=null&&currentActivity instanceof SysMsgActivity){
						((SysMsgActivity)currentActivity).refresh();
					}else if(currentActivity!=null&&currentActivity instanceof WatchDogMySelfActivity){
						
					}else{
						Intent in = new Intent(context, SysMsgActivity.class);
						// FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is not
						// an Activity.
						in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(in);
					}
				}
			}

		} else if ( notice_msg.equals(intent.getAction())) {
			L.d(TAG,"=============notify notify===============");
			
			// Same flow as the system message branch, but for the notice list page.
			if (ExmobiUtil.isInit()&&ExmobiUtil.getRunningExmobiAppId()!=null) {
				ExmobiUtil.exit(context);
			}
			
			PushBiz.startTopActivity(context, null,"mobileark_pushnoticelist");	
			if(ActivityManager.getScreenManager().getMainActivity()!=null){
				Activity currentActivity=ActivityManager.getScreenManager().currentActivity();
				if(ActivityUtil.isPad(context)){
					if(currentActivity!=null&&!(currentActivity instanceof WatchDogMySelfActivity)){
						if(currentActivity!=null&&currentActivity instanceof MainPadActivity){
							MainPadActivity padMainAct=(MainPadActivity)currentActivity;
							padMainAct.selectTab("message");
							ActivityUtil.startPageById(padMainAct, "mobileark_pushnoticelist", null);
						}else{
							ActivityManager.getScreenManager().popAllActivityExceptOne(MainPadActivity.class);
							Activity mainActivity=ActivityManager.getScreenManager().getMainActivity();
							if(mainActivity instanceof MainPadActivity){
								MainPadActivity mainPad=(MainPadActivity)mainActivity;
								mainPad.selectTab("message");
								ActivityUtil.startPageById(mainPad, "mobileark_pushnoticelist", null);
							}
					   }								
					}
				}else{
					if(currentActivity!=null&&currentActivity instanceof NoticeActivity){						
						// An open NoticeActivity is told of the new notice through a broadcast
						// tagged from "push" instead of a direct call.
						Intent it=new Intent("com.fh.notice.new");
						it.putExtra("from", "push");
						context.sendBroadcast(it);
					}else if(currentActivity!=null&&currentActivity instanceof WatchDogMySelfActivity){
						
					}else{
						// Started with "push" as its origin, matching the broadcast path above.
						NoticeActivity.startThis(context,"push");						
					}
				}
			}
		}else if (channel_msg.equals(intent.getAction())) {
			L.d(TAG,"=============notify notify===============");
			if (ExmobiUtil.isInit()&&ExmobiUtil.getRunningExmobiAppId()!=null) {
				ExmobiUtil.exit(context);
			}
			
			Bundle cbundle=new Bundle();
			// channalCode comes from the last channel push seen in this process and may still be
			// null.
			cbundle.putString("channelcode", channalCode);
			
			PushBiz.startTopActivity(context, cbundle,"mobileark_channelnoticelist");	
			if(ActivityManager.getScreenManager().getMainActivity()!=null){
				Activity currentActivity=ActivityManager.getScreenManager().currentActivity();
				if(ActivityUtil.isPad(context)){
					if(currentActivity!=null&&!(currentActivity instanceof WatchDogMySelfActivity)){
						if(currentActivity!=null&&currentActivity instanceof MainPadActivity){
							MainPadActivity padMainAct=(MainPadActivity)currentActivity;
							padMainAct.selectTab("message");
							// The channel code is passed to startPageById so the list opens on
							// that channel.
							ActivityUtil.startPageById(padMainAct, "mobileark_channelnoticelist", channalCode);
						}else{
							ActivityManager.getScreenManager().popAllActivityExceptOne(MainPadActivity.class);
							Activity mainActivity=ActivityManager.getScreenManager().getMainActivity();
							if(mainActivity instanceof MainPadActivity){
								MainPadActivity mainPad=(MainPadActivity)mainActivity;
								mainPad.selectTab("message");
								ActivityUtil.startPageById(mainPad, "mobileark_channelnoticelist", channalCode);
							}
					   }								
					}
				}else{
					// An open ContentListActivity is only refreshed; it is not switched to
					// channalCode.
					if(currentActivity!=null&&currentActivity instanceof ContentListActivity){						
						((ContentListActivity)currentActivity).refresh();						
					}else if(currentActivity!=null&&currentActivity instanceof WatchDogMySelfActivity){
						
					}else{
						Intent in = new Intent(context, ContentListActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						in.putExtra("channelcode", channalCode);
						context.startActivity(in);
					}
				}
			}
		} else if (suggestion_msg.equals(intent.getAction())) {
		    // The suggestion branch captures the main activity before the layout checks and reuses
		    // it.
		    if (ExmobiUtil.isInit()&&ExmobiUtil.getRunningExmobiAppId()!=null) {
                ExmobiUtil.exit(context);
            }
			PushBiz.startTopActivity(context, null,"mobileark_suggestion");	
			Activity mainActivity=ActivityManager.getScreenManager().getMainActivity();
			if(mainActivity!=null){
			Activity currentActivity=ActivityManager.getScreenManager().currentActivity();
			if(ActivityUtil.isPad(context)){					
					// If no screen is current, neither layout does anything beyond
					// startTopActivity.
					if(currentActivity!=null){
						// Here the watchdog screen does not block navigation: from it or from
						// MainPadActivity the page opens on the main activity without popping the
						// stack.
						if(currentActivity!=null&&currentActivity instanceof WatchDogMySelfActivity||currentActivity instanceof MainPadActivity){
							if(mainActivity instanceof MainPadActivity){
								mainActivity=(MainPadActivity)mainActivity;
								ActivityUtil.startPageById((BaseFragmentActivity)mainActivity, "mobileark_suggestion", null);
							}
						}else{							
							ActivityManager.getScreenManager().popAllActivityExceptOne(MainPadActivity.class);
							mainActivity=ActivityManager.getScreenManager().getMainActivity();								
							if(mainActivity instanceof MainPadActivity){
								mainActivity=(MainPadActivity)mainActivity;								
								ActivityUtil.startPageById((BaseFragmentActivity)mainActivity, "mobileark_suggestion", null);
							}
					   }								
					}
				}else{
					if(currentActivity!=null){
						// An open MineFeedbackActivity is refreshed; any other screen leads to a
						// new one in a new task.
						if(currentActivity instanceof MineFeedbackActivity){						
							((MineFeedbackActivity)currentActivity).refresh();		
						}else{
							Intent it2 = new Intent(context, MineFeedbackActivity.class);
							it2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(it2);
						}
					}
				}
			}
		}
		else if (notify_event_msg.equals(intent.getAction())) {
			L.d(TAG,"==============notify notify_event==============");

			// Unlike the branches above, this one initialises ExmobiUtil when needed and does not
			// exit a running app.
			if(!ExmobiUtil.isInit()) {
				ExmobiUtil.init(context, GlobalSet.BCS_URL, GlobalSet.BCSSSL_URL, 
						ActivityUtil.isPad(context));
			}
			
			// While an ExmobiUtil app is running, only a toast is shown if the app is in the
			// foreground; otherwise the top activity is started first and the same toast shown.
			if(ExmobiUtil.getRunningExmobiAppId()!=null){
				
				if(isAppOnForeground(context)){
					Toast.makeText(context, Utils.getString(R.string.push_has_new_remind), Toast.LENGTH_LONG).show();
				}else{
					PushBiz.startTopActivity(context,null,"mobileark_pusheventlist");				

					
					Toast.makeText(context, Utils.getString(R.string.push_has_new_remind), Toast.LENGTH_LONG).show();
				}
				
			}else{				
				PushBiz.startTopActivity(context,null,"mobileark_pusheventlist");
				if(ActivityManager.getScreenManager().getMainActivity()!=null){
					Activity currentActivity=ActivityManager.getScreenManager().currentActivity();
					if(ActivityUtil.isPad(context)){
						if(currentActivity!=null){
							//现有activity已经是MainPadActivity
							if(currentActivity instanceof MainPadActivity){
								MainPadActivity padMainAct=(MainPadActivity)currentActivity;
								ActivityUtil.startPageById(padMainAct, "mobileark_pusheventlist", null);
							}else{
								// The watchdog screen blocks the rest; any other screen is popped
								// back to MainPadActivity before the "message" tab and the event
								// list are opened.
								if(!(currentActivity instanceof WatchDogMySelfActivity)){
									ActivityManager.getScreenManager().popAllActivityExceptOne(MainPadActivity.class);
									Activity mainActivity=ActivityManager.getScreenManager().getMainActivity();								
									if(mainActivity instanceof MainPadActivity){
										MainPadActivity mainPad=(MainPadActivity)mainActivity;
										mainPad.selectTab("message");
										ActivityUtil.startPageById(mainPad, "mobileark_pusheventlist", null);
									}
							   }								
							}
						}
					}else{
						if(currentActivity!=null&&currentActivity instanceof RemindUndoActivity){
							// When isOtherActivity is true, a fresh RemindUndoActivity is started
							// before the current one is finished, so a reminder screen stays on
							// top; otherwise the open one is refreshed.
							if(ActivityUtil.isOtherActivity(context)){
								Intent in = new Intent(context, RemindUndoActivity.class);
								in.putExtra("from", "broadcast");
								in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(in);
								
								currentActivity.finish();
							}
							else{
								((RemindUndoActivity)currentActivity).refresh();
							}
						}else{
							// The "from" extra marks this start as coming from the broadcast.
							Intent in = new Intent(context, RemindUndoActivity.class);
							in.putExtra("from", "broadcast");
							in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(in);
							
						}
					}
				}
					
			}
			
		}
		else if (notify_alarm_msg.equals(intent.getAction())) {
			L.d(TAG,"=============notify notify_alarm===============");
			// The alarm action only brings the top activity forward, with no page id.
			PushBiz.startTopActivity(context, null,null);	
			
		}
        else if (exmobiPushMsg.equals(intent.getAction())) {

            // Mirrors the event branch above, with a different toast text.
            if(!ExmobiUtil.isInit()) {
                ExmobiUtil.init(context, GlobalSet.BCS_URL, GlobalSet.BCSSSL_URL, 
                        ActivityUtil.isPad(context));
            }
            
            if(ExmobiUtil.getRunningExmobiAppId()!=null){
                
                if(isAppOnForeground(context)){
                    Toast.makeText(context, Utils.getString(R.string.push_has_new_exmobi), Toast.LENGTH_LONG).show();
                }else{
                    PushBiz.startTopActivity(context,null,"mobileark_pusheventlist");              

                    
                    Toast.makeText(context, Utils.getString(R.string.push_has_new_exmobi), Toast.LENGTH_LONG).show();
                }
                
            }else{              
                PushBiz.startTopActivity(context,null,"mobileark_pusheventlist");
                // The sender must put an ExmobiPush under "data"; its type, id and content select
                // the page ExmobiUtil opens.
                ExmobiPush pushdata=(ExmobiPush)intent.getSerializableExtra("data");
                ExmobiUtil.openPushPage(context, pushdata.pushmsgtype, pushdata.pushId, pushdata.msgcontent);
            }
            
        }
		//APPINSTALL
		else if (appinstallNotifyMsg.equals(intent.getAction())) {
			L.d(TAG,"=============notify appinstall===============");
			// The install data is looked for first as a direct "data" extra, then under "data"
			// inside a nested "pushinstall_data" bundle; a value of any other type is ignored on
			// either path.
			Serializable appinstall = intent.getSerializableExtra("data");
			if(appinstall!=null) {
				if(appinstall instanceof PushAppInstall) {
					PushAppInstall pushappinstall = (PushAppInstall)appinstall;
					PushBiz.doAppInstall(context, pushappinstall);
				}
			}else {
				Bundle bundle=intent.getExtras();
				// This fallback reads the extras and nested bundle without checking them for null.
				Bundle pushbundle = bundle.getBundle("pushinstall_data");		
				appinstall = pushbundle.getSerializable("data");
				if(appinstall!=null) {
					if(appinstall instanceof PushAppInstall) {
						PushAppInstall pushappinstall = (PushAppInstall)appinstall;
						PushBiz.doAppInstall(context, pushappinstall);
					}
				}
				
			}
		}
		else if (im_change_msg.equals(intent.getAction())) {
			// The IM branch only selects the "message" tab; it opens no page through
			// startPageById.
			if(ExmobiUtil.isInit()&&ExmobiUtil.getRunningExmobiAppId()!=null){
				ExmobiUtil.exit(context);
			}
			
			PushBiz.startTopActivity(context, null,"mobileark_messagechat");				
			
			Activity mainActivity=ActivityManager.getScreenManager().getMainActivity();
			if(mainActivity!=null){
				Activity currentActivity=ActivityManager.getScreenManager().currentActivity();
				if(ActivityUtil.isPad(context)){
					if(currentActivity!=null){
						
						// From the main screen or the watchdog screen the tab is selected without
						// popping anything.
						if(currentActivity instanceof MainPadActivity||currentActivity instanceof WatchDogMySelfActivity){
							if(mainActivity instanceof MainPadActivity){
								mainActivity=(MainPadActivity)mainActivity;
								if(mainActivity!=null){
								((MainPadActivity)mainActivity).selectTab("message");}
							}
						}else{							
							// Any other screen is popped back to MainPadActivity, and the main
							// activity is looked up again because the pop may change it.
							ActivityManager.getScreenManager().popAllActivityExceptOne(MainPadActivity.class);
							mainActivity=ActivityManager.getScreenManager().getMainActivity();			
							if(mainActivity instanceof MainPadActivity){
								mainActivity=(MainPadActivity)mainActivity;
								if(mainActivity!=null){
								((MainPadActivity)mainActivity).selectTab("message");}
							}
					   }								
					}
				}else{
					if(currentActivity!=null){
						
						// The phone side repeats the pad logic with MainActivity in place of
						// MainPadActivity.
						if(currentActivity instanceof MainActivity||currentActivity instanceof WatchDogMySelfActivity){
							if(mainActivity instanceof MainActivity){
								mainActivity=(MainActivity)mainActivity;
								if(mainActivity!=null){
									((MainActivity)mainActivity).selectTab("message");}
							}
						}else{							
							// The main activity is fetched again after popping, as on the pad
							// side.
							ActivityManager.getScreenManager().popAllActivityExceptOne(MainActivity.class);
							mainActivity=ActivityManager.getScreenManager().getMainActivity();			
							if(mainActivity instanceof MainActivity){
								mainActivity=(MainActivity)mainActivity;
								if(mainActivity!=null){
									((MainActivity)mainActivity).selectTab("message");}
							}
					   }
				  }
			}
		}

	}
	}
	/**
	 * Returns true only when a running process named exactly as the package has foreground
	 * importance; a process under any other name does not count.
	 */
	private boolean isAppOnForeground(Context context) {
	    // Returns a list of application processes that are running on the
	    // device
	     
	    android.app.ActivityManager activityManager = (android.app.ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
	    String packageName = context.getApplicationContext().getPackageName();	     
	    
	    List<android.app.ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	     
	    // A null process list is treated as not in the foreground.
	    if (appProcesses == null)
	        return false;
	     
	    // The first matching foreground process ends the scan; if none matches the method returns
	    // false.
	    for (android.app.ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	        // The name of the process that this object is associated with.
	        if (appProcess.processName.equals(packageName)
	                && appProcess.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	            return true;
	        }
	    }
	     
	    return false;
	}
}
