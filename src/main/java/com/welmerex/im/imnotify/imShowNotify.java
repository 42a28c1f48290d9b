/*
 * Builds and posts status-bar notifications for incoming IM messages and for offline IM notices.
 * The two-argument entry point finds the sender's contact record and then calls the three-argument
 * overload. In offline data mode it looks the record up directly. In online mode it asks the
 * contact manager and waits for a Handler reply. The three-argument overload builds the title and
 * text from the sender or group name and picks the alert defaults. The static currentTime is
 * shared with the four-argument offline method, so sound and vibration play only when more than 5
 * seconds have passed since the last notification from either path.
 */
package com.welmerex.im.imnotify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.ImageView;

import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.push.PushBiz;
import com.welmerex.util.IMUtil;
import com.welmerex.util.L;
import com.welmerex.util.YuntxImUtil;
import com.gzcentaline.mobileark.R;
import com.nostra13_.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class imShowNotify {
	
	private static DisplayImageOptions options;
	private final static String TAG = imShowNotify.class.getSimpleName();
	static NotificationCompat.Builder mBuilder = null;
	static YuntxBaseMsg notice;
	ImageView photo;
	public final static String NOTIFY_IMNOTICE_ONLINE="notify_imNotice_online";
	/**
	 * Notification id used for every offline notice. The tag is the sender, so each sender keeps
	 * one offline notification.
	 */
	public final static int NOTIFY_IMNOTICE_OFFLINE=0x9999;
	/**
	 * Notification id shared by all online message notifications. They are told apart by their
	 * tag, which is the session id or the sender.
	 */
	private final static int IMNOTICEONLINE=1001;
	/**
	 * Wall-clock millis of the last posted notification. It starts at 0, so the first notification
	 * always passes the 5-second alert check.
	 */
	private static long currentTime=0;
	public static void showNotification(final Object data,final Context context){
		if(data!=null){
			
			 notice = (YuntxBaseMsg)data;
			 String imacount= "";
			 // The sender account is used only when the message has a session id. Otherwise it
			 // stays empty, and the online branch below posts nothing.
			 if(StringUtils.isNotEmpty(notice.getSessionid())){
					 imacount = notice.getFrom();
			 }
			 if(!GlobalConfig.mdatatypeisonline){
				 EnterDetailInfo mypersonDetailInfo=
			ContactFrameworkManager.getContactInstance().getMemberByIMAccountUNControl(imacount);
				 showNotification(data,context,mypersonDetailInfo);
				return;
			 }
			 final String theaccount=imacount;
			 final HashMap<String, EnterDetailInfo> persondetail= new HashMap<String, EnterDetailInfo>();
			 if (StringUtils.isNotEmpty(imacount)&&imacount.length()>0) {
				 EnterDetailInfo detail = new EnterDetailInfo();
				 // The Handler answers later. Message 1111 carries a list of contact records,
				 // which are keyed by im_account and then looked up by the sender account. Message
				 // 1112 makes the notification fall back to a null record. The list returned right
				 // away is merged into the same map, so records found now are still there when
				 // 1111 arrives.
				 ArrayList<EnterDetailInfo> personDetailInfoList =ContactFrameworkManager.getContactInstance().getMembersByIMAccounts_OnLinetype(theaccount,Global.getInstance().getPersonInfo().getAccount()+"@"+Global.getInstance().getSettinfo().getEcid(),new Handler(){
					 public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						 case 1111:
								EnterDetailInfo detail = new EnterDetailInfo();
								ArrayList<EnterDetailInfo> persioninfos = new ArrayList<EnterDetailInfo>();
								persioninfos = (ArrayList<EnterDetailInfo>) msg.obj;
								if (persioninfos != null) {
								for (int i = 0; i < persioninfos.size(); i++) {
									EnterDetailInfo personDetailInfo = persioninfos.get(i);
									persondetail.put(personDetailInfo.im_account, personDetailInfo);
								}
								}
								showNotification(data,context,persondetail.get(theaccount));
								break;
						 case 1112:
							 showNotification(data,context,null);
							 break;
						 }
					 }
		         });
				 if (personDetailInfoList != null && personDetailInfoList.size()>0) {
					 for (int i = 0; i < personDetailInfoList.size(); i++) {
						 EnterDetailInfo list = personDetailInfoList.get(i);
						 imacount = list.im_account;
						 persondetail.put(imacount, list);
					}
				 }
			 }	
		}
	}
	public static void showNotification(final Object data,final Context context,EnterDetailInfo mypersonDetailInfo) {
		if(data!=null){
			 String ns = Context.NOTIFICATION_SERVICE;
			 NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
			 String contentTitle ="xxxxxxxxxxxxxx";
			 
			 String content = context.getString(R.string.push_noticification_title);
		 	 long when = System.currentTimeMillis();
		 	 PendingIntent contentIntent = null;
			 if(data instanceof YuntxBaseMsg){
			  notice = (YuntxBaseMsg)data;
			 // Messages without a session id produce no notification.
			 if(!StringUtils.isNotEmpty(notice.getSessionid()))return;
			 
		 	 // Only the part before the first "@" is used as the contact lookup key, so "1001@abc"
		 	 // gives "1001".
		 	 String[] imacount= notice.getFrom().split("@");
			 
			 // Tapping the notification sends a broadcast whose action is the package name plus
			 // this suffix. It uses request code 0 with FLAG_UPDATE_CURRENT, so all these
			 // notifications share one PendingIntent.
			 Intent notificationIntent = new Intent(context.getApplicationInfo().packageName+".im.online.notifybrocast");
			 // Title and text are customised only when the message has text. Otherwise the preset
			 // title and the push_noticification_title string are shown.
			 if(StringUtils.isNotEmpty(notice.getText())){
				 content =notice.getText();
				 
			 if(mypersonDetailInfo==null){
				 mypersonDetailInfo=ContactFrameworkManager.getContactInstance().getMemberByIMAccountUNControl(imacount[0]);
				 // When neither the caller nor the contact store supplies a record, a temporary
				 // one is named after the sender name, or after the bare account if the sender
				 // name is empty.
				 if(mypersonDetailInfo==null){
					 mypersonDetailInfo = new EnterDetailInfo();
					 if( StringUtils.isNotEmpty(notice.getSendername())){
						 mypersonDetailInfo.mName = notice.getSendername();
					 }else{
						 mypersonDetailInfo.mName = imacount[0];
					 }
	 					
	 				 }	 			 	
	 			 }
			 // For a group, the title is the group name from the message's userdata JSON, or from
			 // the database if that is empty. The text is prefixed with the sender, as in
			 // "Ann:hi".
			 if(YuntxImUtil.IsGroupMessage(notice.getSessionid())){
				 contentTitle=YuntxImUtil.getGroupnameByJson(notice.getUserdata());
				 if(StringUtils.isEmpty(contentTitle)){
					 contentTitle=YuntxImUtil.getGroupNameFromDB(notice.getSessionid());
				 }
				 content = mypersonDetailInfo.mName + ":" + content;
			 }else{
				 if(StringUtils.isNotEmpty(mypersonDetailInfo.mName)){
					 contentTitle=mypersonDetailInfo.mName;
					 content = mypersonDetailInfo.mName + ":" + content;
				 }		 
			 }
			 
			 }
			 	contentIntent = PendingIntent.getBroadcast(context, 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		    }
		    mBuilder = new NotificationCompat.Builder(context); 
		    mBuilder.setContentTitle(contentTitle)
            .setContentText(content)
            .setContentIntent(contentIntent)
            .setTicker(contentTitle)
            .setWhen(System.currentTimeMillis())
            .setPriority(Notification.PRIORITY_DEFAULT)
            .setOngoing(false)
            .setDefaults(Notification.DEFAULT_LIGHTS)
            .setSmallIcon(R.drawable.mobark_push_logo);
		    Notification myNotify = mBuilder.build();
			// The gap is measured before currentTime is reset. For example, with a previous
			// notification at 10000 ms and this one at 12000 ms, ct is 2000. That is not over
			// 5000, so only lights are used.
			long ct = System.currentTimeMillis()-currentTime;
			currentTime=System.currentTimeMillis();
			// Per-session do-not-disturb or the global setting limits the alert to lights,
			// whatever the gap.
			if(YuntxImUtil.IsNoDisturb(notice.getSessionid())||IMUtil.getAllDisturb()){
				myNotify.defaults = Notification.DEFAULT_LIGHTS;
			}else if(ct>5000){
				myNotify.defaults = PushBiz.pushNotifyType(context)|Notification.DEFAULT_LIGHTS;
			}else{
				myNotify.defaults = Notification.DEFAULT_LIGHTS;
			}
			myNotify.flags = Notification.FLAG_AUTO_CANCEL; 
		 	myNotify.flags |= Notification.FLAG_SHOW_LIGHTS;
			// The tag plus the fixed id makes a newer message replace the older notification for
			// the same group session or the same sender.
			if(YuntxImUtil.IsGroupMessage(notice.getSessionid())){
				mNotificationManager.notify(notice.getSessionid(), IMNOTICEONLINE, myNotify);
			}else{
				if(mypersonDetailInfo==null){
					mNotificationManager.notify(notice.getFrom(), IMNOTICEONLINE, myNotify);
				}else{
				 	mNotificationManager.notify(notice.getFrom(), IMNOTICEONLINE, myNotify);	
				}
			 }
		 	 }
			 }
	/**
	 * Posts an offline notice only when IMUtil.arkisRuning reports false. It uses the same
	 * 5-second alert throttle and do-not-disturb check as online messages, but no per-session
	 * check.
	 */
	public static void showNotification(String titleHead, String noticeFrom,String content,Context context){
		L.d("init", "--------------notify_im_notice_offline------------" + titleHead);
		if(!IMUtil.arkisRuning(context)){
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		long when = System.currentTimeMillis();
		Intent notificationIntent = new Intent(context.getApplicationInfo().packageName+".im.online.notifybrocast");
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder = new NotificationCompat.Builder(context); 
        mBuilder.setContentTitle(titleHead).setContentText(content).setContentIntent(contentIntent).setTicker(titleHead).setWhen(when)
                .setPriority(Notification.PRIORITY_DEFAULT).setOngoing(false).setDefaults(Notification.DEFAULT_LIGHTS).setSmallIcon(R.drawable.mobark_push_logo);
		Notification notification=mBuilder.build();
		notification.icon=R.drawable.mobark_push_logo;
    	notification.flags = Notification.FLAG_AUTO_CANCEL; 
    	notification.flags |= Notification.FLAG_SHOW_LIGHTS;
    	notification.contentIntent = contentIntent;
		long ct = System.currentTimeMillis()-currentTime;
		if(IMUtil.getAllDisturb()){
			notification.defaults = Notification.DEFAULT_LIGHTS;
		}else if(ct>5000){
			notification.defaults = PushBiz.pushNotifyType(context) | Notification.DEFAULT_LIGHTS;
		}else{
			notification.defaults = Notification.DEFAULT_LIGHTS;
		}
		// This is reset after the gap check, so the order gives the same ct as the online path.
		currentTime=System.currentTimeMillis();
    	mNotificationManager.notify(noticeFrom,NOTIFY_IMNOTICE_OFFLINE,notification );
		}
	}
	}
