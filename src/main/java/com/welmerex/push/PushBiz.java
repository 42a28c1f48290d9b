/*
 * Turns push payloads into something the user sees. It builds system notifications whose tap sends
 * a broadcast inside the app, reopens the app at its top activity with extras that select a
 * screen, and asks for confirmation before an app install. showNotification picks a broadcast
 * action and notification id from the payload type, and pushNotifyType adds sound or vibration
 * from the stored push setting. The IM entry points parse JSON into ImNotify and pass the texts to
 * imShowNotify. All members are static and hold no state between calls.
 */
package com.welmerex.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;

import com.welmerex.im.imnotify.imShowNotify;
import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.setting.PushNotiManner;
import com.welmerex.mobileark.model.setting.PushSetInfo;
import com.welmerex.mobileark.ui.activity.WelcomeActivity;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.L;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * 推送功能的入口处理类
 * 
 */
public class PushBiz {

    /**
     * These are the push type strings and extra keys that startTopActivity recognises; it compares
     * against the same literals inline rather than against these constants.
     */
    public static final String OPEN_SYSMSGLISTACTIVITY_FLAG = "mobileark_pushlist";
    public static final String OPEN_EVENTLISTACTIVITY_FLAG = "mobileark_pusheventlist";
    public static final String PUSH_INSTALLAPP_FLAG = "mobileark_pushinstallapp";
	public static final String OPEN_NOTICELISTACTIVITY_FLAG="mobileark_pushnoticelist";
	public static final String OPEN_CHANNELLISTACTIVITY_FLAG="mobileark_channelnoticelist";
	public static final String OPEN_MESSAGECHATACTIVITY_FLAG="mobileark_messagechat";   //im
	public static final String OPEN_SUGGESTIONTIVITY_FLAG="mobileark_suggestion";

    private static final String TAG = PushBiz.class.getSimpleName();

    /**
     * Each Notify type has a fixed notification id, so posting the same type again replaces the
     * notification on screen instead of adding another.
     */
    private static final int NOTIFY_SYS_ID = 0;
    private static final int NOTIFY_EVENT_ID = 1;
    private static final int NOTIFY_ALARM_ID = 2;
    private static final int NOTICE_ALARM_ID = 3;
    private static final int CHANNAL_ALARM_ID = 4;
    private static final int SUGGESTION_ALARM_ID = 5;

    /**
     * The confirming label sits in the negative button slot; that button broadcasts the payload as
     * "data" under an action made from the package name, while the other button only closes the
     * dialog.
     */
    public static void showDialog(final Context context,
            final PushAppInstall data) {
        Log.d(TAG, "Title:" + data.getTitle());
        new CustomDialog.Builder(context)
                .setIconVisible(false)
                .setTitle(
                        Utils.getString(R.string.push_install_confirm))
                .setMessage(data.getTitle())
                .setMessageTxtGravity(
                        Gravity.CENTER_HORIZONTAL)
                .setNegativeButton(
                        Utils.getString(R.string.item_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                Intent intent = new Intent();
                                intent.setAction("" + context.getApplicationInfo().packageName
                                        + ".com.fh.mobileark.appinstall");
                                intent.putExtra("data", data);
                                context.sendBroadcast(intent);
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(
                        Utils.getString(R.string.item_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        })
                .create().show();
    }

    /**
     * Reopens the app, attaching the payload and PUSH_INSTALLAPP_FLAG only when it is a
     * PushAppInstall; other objects open the app without extras.
     */
    public static void openAppByNotify(Context context, Object obj) {
        Intent goIntent ;
        ComponentName cm = ActivityUtil.findTopActivity(context);
        // When no top activity is found the app starts at WelcomeActivity; otherwise the found
        // component is brought back to the front.
        if(cm == null){
            goIntent = new Intent(context,WelcomeActivity.class);
            // NEW_TASK is needed because the context may not be an Activity, for example a
            // receiver or service.
            goIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }else {
            goIntent = new Intent();
            goIntent.setComponent(cm);
            goIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }

        if (obj != null) {
            if (obj instanceof PushAppInstall) {
                PushAppInstall app = (PushAppInstall) obj;
                goIntent.putExtra("data", app);
                goIntent.putExtra(PushBiz.PUSH_INSTALLAPP_FLAG, true);
            }
        }

        context.startActivity(goIntent);
    }

    /**
     * Does nothing for null data. Other types fall through with the default texts and no tap
     * intent.
     */
    public static void showNotification(Object data, Context context) {
        if (data != null) {
            L.d("Mobark notify", "--------------mobileArk push notify------------");
            PendingIntent pendingIntent = null;
            int notifyId = 0;
            int icon = R.drawable.mobark_push_logo;
            String notifyServiceName = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(notifyServiceName);
            String tickerText = Utils.getString(R.string.push_has_new_message);
            String title = context.getString(R.string.push_noticification_title);
            long when = System.currentTimeMillis();
            // The default id is the current time cut to int, which keeps the low 32 bits; for
            // example, a when of 4294967297 gives 1. Notify payloads replace it with a fixed id;
            // the other types keep it, so each one usually gets a new notification.
            notifyId = (int) when;
            Bundle bundle = new Bundle();
            if (data instanceof Notify) {
                Notify notify = (Notify) data;
                if (notify.getNotifyType() == Notify.NOTIFY_TYPE.NORMAL) {
                    Intent notificationIntent = new Intent(context.getApplicationInfo().packageName
                            + ".com.welmerex.notify.broadcast.flag");
                    notifyId = NOTIFY_SYS_ID;
                    // These intents carry no extras, so sharing one PendingIntent per action with
                    // request code 0 loses nothing when FLAG_UPDATE_CURRENT refreshes it.
                    pendingIntent = PendingIntent.getBroadcast(context, 0,
                            notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }else if (notify.getNotifyType() == Notify.NOTIFY_TYPE.ALARM){
                    Intent notificationIntent = new Intent(context.getApplicationInfo().packageName
                            + ".com.welmerex.notify.broadcast.flag.alarm");
                    notifyId = NOTIFY_ALARM_ID;
                    pendingIntent = PendingIntent.getBroadcast(context, 0,
                            notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }else if (notify.getNotifyType() == Notify.NOTIFY_TYPE.NOTICE){
                	Intent notificationIntent = new Intent(context.getApplicationInfo().packageName
                            + ".com.welmerex.notice.broadcast.flag");
                	notifyId = NOTICE_ALARM_ID;
                	pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }else if (notify.getNotifyType() == Notify.NOTIFY_TYPE.CHANNEL){
                	Intent notificationIntent = new Intent(context.getApplicationInfo().packageName
                            + ".com.welmerex.channel.broadcast.flag");
                	notifyId = CHANNAL_ALARM_ID;
                	pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }else if (notify.getNotifyType() == Notify.NOTIFY_TYPE.SUGGESTION){
                    Intent notificationIntent = new Intent(context.getApplicationInfo().packageName
                            + ".com.welmerex.suggestion.broadcast.flag");
                    notifyId = SUGGESTION_ALARM_ID;
                    pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    Intent notificationIntent = new Intent(context.getApplicationInfo().packageName
                            + ".com.welmerex.notify.broadcast.flag.event");
                    notifyId = NOTIFY_EVENT_ID;
                    pendingIntent = PendingIntent.getBroadcast(context, 0,
                            notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                
                // An empty payload text keeps the default resource string.
                if (StringUtils.isNotEmpty(notify.getTitle())) {
                    title = notify.getTitle();
                }
                if (StringUtils.isNotEmpty(notify.getTitleHead())) {
                    tickerText = notify.getTitleHead();
                }
                new Notification(icon, tickerText, when);
            } else if (data instanceof PushAppInstall) {
                PushAppInstall appinstall = (PushAppInstall) data;
                Intent notificationIntent = new Intent(context.getApplicationInfo().packageName
                        + ".com.welmerex.appinstall.broadcast.flag");
                // The payload is attached twice: directly under "data" and inside a Bundle under
                // "pushinstall_data".
                notificationIntent.putExtra("data", appinstall);

                bundle.putSerializable("data", appinstall);
                notificationIntent.putExtra("pushinstall_data", bundle);

                if (StringUtils.isNotEmpty(appinstall.getTitle())) {
                    title = appinstall.getTitle();
                }

                if (StringUtils.isNotEmpty(appinstall.getTitleHead())) {
                    tickerText = appinstall.getTitleHead();
                }

                new Notification(icon, tickerText, when);

                // Using the time-based id as the request code gives each install notification its
                // own PendingIntent, so FLAG_UPDATE_CURRENT does not overwrite the payload of an
                // earlier one.
                pendingIntent = PendingIntent.getBroadcast(context, notifyId,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else if (data instanceof ExmobiPush) {
                ExmobiPush pushData = (ExmobiPush) data;
                Intent notificationIntent = new Intent(context.getApplicationInfo().packageName
                        + ".com.welmerex.exmobipush.broadcast.flag");
                notificationIntent.putExtra("data", pushData);
                
                tickerText = context.getResources().getString(R.string.exmobipush_message_toptitle);
                new Notification(icon, tickerText, when);
                
                pendingIntent = PendingIntent.getBroadcast(context, notifyId,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
              
            // The head text becomes both the content title and the ticker, and the body text
            // becomes the content text.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setContentTitle(tickerText)
                    .setContentText(title)
                    .setContentIntent(pendingIntent)
                    .setTicker(tickerText)
                    .setWhen(when)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setOngoing(false)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setSmallIcon(icon);
            Notification curNotification = mBuilder.build();
            
            // Plain assignment replaces any flags the builder set; auto-cancel removes the
            // notification once it is tapped.
            curNotification.flags = Notification.FLAG_AUTO_CANCEL;
            curNotification.flags |=  Notification.FLAG_SHOW_LIGHTS;
            
            curNotification.contentIntent = pendingIntent;

            int type = pushNotifyType(context);
            // Replaces the builder's vibrate default with the user's choice and always adds
            // lights; for example, Vibrate gives DEFAULT_VIBRATE | DEFAULT_LIGHTS.
            curNotification.defaults = type | Notification.DEFAULT_LIGHTS;
            mNotificationManager.notify(notifyId, curNotification);
        }
    }

	/**
	 * Opens the app at its top activity, or at WelcomeActivity, and marks which list or chat
	 * screen to show through boolean extras.
	 */
	public static void startTopActivity(Context context, Bundle data, String pushtype) {
		L.d(TAG, "pushtype===" + pushtype);
		Intent openmessageintent = null;
		ComponentName cm = ActivityUtil.findTopActivity(context);
		if(cm == null){
			openmessageintent = new Intent(context, WelcomeActivity.class);
			openmessageintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		}else {
			openmessageintent = new Intent();
			openmessageintent.setComponent(cm);
			openmessageintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		}
        // All bundle extras are copied first. A bundle "type" of "docNotify" takes priority over
        // pushtype; after that, only the list, event, notice and channel types add a flag in this
        // branch.
        if (data != null) {
            openmessageintent.putExtras(data);
            // A missing "type" key gives null, and equalsIgnoreCase(null) is false, so the
            // pushtype checks run instead.
            if ("docNotify".equalsIgnoreCase(data
					.getString("type"))) {
				openmessageintent.putExtra("mobilearkstartDoclist", true);
				openmessageintent.putExtra("fid", data.getString("fid"));
			} else if ("mobileark_pushlist".equals(pushtype)) {
                openmessageintent.putExtra("mobileark_pushlist",true);
            } else if ("mobileark_pusheventlist".equalsIgnoreCase(pushtype)) {
                openmessageintent.putExtra("mobileark_pusheventlist",true);
            } else if ("mobileark_pushnoticelist".equalsIgnoreCase(pushtype)){
            	openmessageintent.putExtra("mobileark_pushnoticelist",true);
            } else if ("mobileark_channelnoticelist".equalsIgnoreCase(pushtype)){
            	openmessageintent.putExtra("mobileark_channelnoticelist",true);
            	// The channel screen also receives the channel code copied from the bundle.
            	openmessageintent.putExtra("channalcode",data.getString("channalcode"));
            }
        } else if (StringUtils.isNotEmpty(pushtype)){
        	 if ("mobileark_pushlist".equals(pushtype)) {
                 openmessageintent.putExtra("mobileark_pushlist",true);
             } else if ("mobileark_pusheventlist".equalsIgnoreCase(pushtype)) {
                 openmessageintent.putExtra("mobileark_pusheventlist",true);
             }else if ("docNotify".equalsIgnoreCase(pushtype)) {
 				openmessageintent.putExtra("mobilearkstartDoclist", true);
 			 }else if ("mobileark_pushnoticelist".equalsIgnoreCase(pushtype)){
             	openmessageintent.putExtra("mobileark_pushnoticelist",true);
             }else if ("mobileark_channelnoticelist".equalsIgnoreCase(pushtype)){
              	openmessageintent.putExtra("mobileark_channelnoticelist",true);
              }else if ("mobileark_messagechat".equalsIgnoreCase(pushtype)) {
             	openmessageintent.putExtra("mobileark_messagechat", true);
             } else if ("mobileark_suggestion".equalsIgnoreCase(pushtype)){
                 openmessageintent.putExtra("mobileark_suggestion", true);
             }
        }
        context.startActivity(openmessageintent);
    }

    /**
     * 设置响铃的模式 PushNotiManner记录了响铃和震动设置
     */
    public static int pushNotifyType(Context context) {
        // Turns the stored PushNotiManner setting into Notification default flags for
        // showNotification.
        PushSetInfo pushSet = Global.getInstance().getPushSet(
                context);
        // This value is returned unchanged when the manner matches none of the cases.
        int type = 3;
        PushNotiManner pushManner = pushSet.getPushManner();
        switch (pushManner) {
            case RingAndVibrate: {// 响铃并震动
                // The two flags are separate bits, so adding them gives the same result as OR-ing
                // them.
                type = Notification.DEFAULT_SOUND + Notification.DEFAULT_VIBRATE;
            }
                break;
            case Ring: {
                type = Notification.DEFAULT_SOUND;
            }
                break;
            case Vibrate: {
                type = Notification.DEFAULT_VIBRATE;
            }
                break;
            case Mute: {
                // Mute keeps lights only, so the DEFAULT_LIGHTS that showNotification adds changes
                // nothing.
                type = Notification.DEFAULT_LIGHTS;
            }
                break;

            default:
                break;
        }
        return type;
    }

    /**
     * IM的推送
     */
    public static void imPushBiz(String string, Context context) {
        if (StringUtils.isNotEmpty(string)) {
            // Nothing is shown if the payload fails to parse, which includes a missing title,
            // sendtype or msgtype.
            ImNotify imn = ImNotify.parse(string);
            if (imn != null) {
                // The display head is passed as both the first and the third argument; the sender
                // or group name comes from getNoticeFrom.
                imShowNotify.showNotification(imn.getDisplayTitleHead(), imn.getNoticeFrom(),  imn.getDisplayTitleHead(), context);
            }
        }
    }

    /**
     * 打开应用并弹出安装确认框
     */
    public static void doAppInstall(Context context, PushAppInstall appInstall) {
        // The app is brought forward before the dialog is built, and the dialog is shown only when
        // a main activity is registered, on whichever activity is current at that moment.
        openAppByNotify(context, appInstall);

        Activity mainActivity = ActivityManager.getScreenManager().getMainActivity();
        if (mainActivity != null) {
            Activity currentActivity = ActivityManager.getScreenManager().currentActivity();
            showDialog(currentActivity, appInstall);
        }
    }

    /**
     * 上报MDM指令
     */
    public static void mdmCommand(){
        // The agent is asked for commands only when the device is managed; any exception it throws
        // is caught and dropped, so callers carry on.
        try {
            if(MAEngineManager.getInstance().getMdmAgent().isDeviceManaged()){
                L.d(TAG, "device is managed and do getMdmCommand");
                MAEngineManager.getInstance().getMdmAgent().getMdmCommand();
            }else{
                L.d(TAG, "device is not managed");
            }
        } catch (Exception e) {
            
        }
    }

    /**
     * IM消息的通知
     */
    public static void fhIM(Context context,String messagestring){
        
        if (StringUtils.isNotEmpty(messagestring)) {
            // Because of parsefhim's key mapping, getTitle holds titlehead and getSendname holds
            // the JSON title. The second argument is the group id when one is present, or else
            // titlehead.
            ImNotify imn = ImNotify.parsefhim(messagestring);
            if (imn != null) {
                imShowNotify.showNotification(imn.getTitle(), StringUtils.isNotEmpty(imn.getGroupname())?imn.getGroupname():imn.getTitle(), imn.getSendname(), context);
            }
        }
    }
    
    public static void doAlarm(Context context, String title,String titleHead,String pushid) {

        Activity mainActivity = ActivityManager.getScreenManager().getMainActivity();
        // The alarm is posted only when there is no main activity or the app is in the background;
        // with the app in the foreground, nothing is shown.
        if (mainActivity == null || !ActivityUtil.isAppOnForeground(context)) { 

            Notify notify = new Notify();
            notify.setTitle(title);
            notify.setTitleHead(titleHead);
            notify.setPushid(pushid);
            // The ALARM type sends the notification to the alarm broadcast action under
            // NOTIFY_ALARM_ID, so a new alarm replaces the one already on screen.
            notify.setNotifyType(Notify.NOTIFY_TYPE.ALARM);
            PushBiz.showNotification(notify, context);
        }

    }
    
}
