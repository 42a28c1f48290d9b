/*
 * Runs the push client's polling cycle on an Android Handler. Each EVENT_CHECK_MSG tick checks the
 * network and, if no connection exists, starts one worker thread that connects, reads frames until
 * a deadline passes, and then releases the link. Each tick also schedules the next tick through an
 * AlarmManager broadcast. The volatile mConnection field is shared between the handler thread and
 * that worker: EVENT_CONNECTION_RESET clears it, which ends the worker's loop and lets the next
 * tick reconnect. P frames are acknowledged, broadcast to the host app and optionally shown as a
 * notification. A and L frames set how long the link stays open.
 */
package com.welmerex.pushsdk;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.welmerex.pushsdk.utils.Global;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.pushsdk.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @类描述：负责处理TCP PUSH相关事件
 */
public class TCPPushEventHandler extends Handler {

	/**
	 * Only EVENT_CHECK_MSG and EVENT_CONNECTION_RESET do any work; EVENT_GET_PUSHLIST and
	 * EVENT_RUN_MDM are accepted and ignored.
	 */
	public static final int EVENT_CHECK_MSG = 1;
	public static final int EVENT_CONNECTION_RESET = 2;
	public static final int EVENT_GET_PUSHLIST = 3;
	public static final int EVENT_RUN_MDM = 4;

	public Context mContext;

	/**
	 * Shared by the handler thread and the receive thread; null means no link, and the next timer
	 * tick may then open one.
	 */
	private volatile TCPPushConnection mConnection;
	/**
	 * Wall-clock deadline in ms; the receive loop ends once the current time passes it.
	 */
	private long mShouldReceiveMsgTimestamp = 0;

	/**
	 * Seconds taken from the last A or L reply; used to push the deadline forward when a P frame
	 * arrives.
	 */
	private int reLoginTime = 120;
	
	/**
	 * Created when the class loads; the no-arg Handler constructor binds it to that thread's
	 * Looper.
	 */
	public static TCPPushEventHandler gInstance = new TCPPushEventHandler();

	private TCPPushEventHandler() {
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {

		// The finally block reschedules even if the check throws: arg1 below 1 or equal to 2 uses
		// TIMER_INTERVAL, 1 uses TIMER_INTERVALFAST, and any value above 2 sets no alarm, which
		// ends the chain.
		case EVENT_CHECK_MSG:
			try{
			    handleTimerCheck();
			}catch(Exception e){
				Log.debugMessagePush("TCPPush fail"+e.getMessage());
			}finally{
				
				Log.debugMessagePush("frequen2 ="+msg.arg1);
				
				if(msg.arg1<1)
				{
					setTimer(mContext, TCPPushConfig.TIMER_INTERVAL);
				}
				else
				{
					switch (msg.arg1) {
					case 1:
						setTimer(mContext, TCPPushConfig.TIMER_INTERVALFAST);
						break;
					case 2:
						setTimer(mContext, TCPPushConfig.TIMER_INTERVAL);
						break;
					}
				}

			}
			break;
		case EVENT_RUN_MDM:
			break;
			
		case EVENT_CONNECTION_RESET:
			handleConnectionReset();
			break;
		case EVENT_GET_PUSHLIST:

			break;
		default:
			super.handleMessage(msg);
		}
	}

	public void handleTimerCheck() {
		// Without network it clears the deadline and makes no connection attempt this tick.
		if (!Utils.isNetworkAvailable(mContext)) {
			mShouldReceiveMsgTimestamp = 0;
			Log.debugMessagePush("NetworkAvailable===false.  mShouldReceiveMsgTimestamp=0");
			return;
		}

		// 已有连接时不再启动接收线程
		if (mConnection != null) {
			// An existing connection means a receive thread is already running, so at most one
			// runs at a time.
			return;
		}
		mConnection = new TCPPushConnection(this);

		// Connecting and reading block, so they run on their own thread rather than the handler's.
		new Thread() {
			@Override
			public void run() {
				boolean bConnection = false;

				if (mConnection == null) {
					
					Log.debugMessagePush("handleTimerCheck() Thread() mConnection == null");
					
					return;
				} else {
					bConnection = mConnection.buildConnection(mContext);

					if (!bConnection) {
						Log.debugMessagePush("handleTimerCheck() Thread() buildConnection false");
						// Clearing the field lets the next timer tick try again.
						mConnection = null;
						
						return;
					}
				}

				// 接收信号的线程
				// 设置本次信号指令结束时间，如果到了就释放连接
				mShouldReceiveMsgTimestamp = System.currentTimeMillis()
						+ TCPPushConfig.RETRY_LOGIN_INTERVAL;
				// The first deadline is RETRY_LOGIN_INTERVAL ms after connecting; A, L and P
				// frames below move it.
				Log.debugMessagePush("mShouldReceiveMsgTimestamp="+Utils.getCurrentDateAndTime(mShouldReceiveMsgTimestamp));
				try {
					 Log.debugMessagePush("while test0");
					do {
						// Works on a local copy because the handler thread can null the field at
						// any moment.
						TCPPushConnection conn = mConnection;
						if (conn == null) {
							break;
						}
						InputStream in = conn.mInputStream;
						if (in == null) {
							Log.debugMessagePush("while do mConnection.mInputStream == null");
							break;
						}
						
						// With no bytes waiting it sleeps one second; continue jumps to the loop
						// condition, so the deadline is still checked; an interrupt releases the
						// link and ends the loop.
						if (in.available() == 0) {
							try {
								Thread.sleep(1000);
							
							} catch (InterruptedException e) {
								conn.release();
								mConnection = null;
								e.printStackTrace();
								Log.debugMessagePush("Thread.sleep  "+e.getMessage());
							}
							continue;
						}
					
						String messages[] = null;
						
						if(conn != null){
							// receiveMsg blocks for one full frame; if it fails, it has already
							// released the link and posted a reset, so it returns null and islive
							// ends the loop.
							messages = conn.receiveMsg();
						}
						
						 Log.debugMessagePush("while test2");
					

						if (messages != null && messages.length >= 2) {
						
							if (messages[1].equalsIgnoreCase("P")) {
                               if(messages[0].length() > 0){

                            	   // A P body must be "info##id"; the whole body is broadcast to
                            	   // this package only after the C acknowledgement succeeds, and a
                            	   // notification follows when the userdefaultnotify preference is
                            	   // "true". Bodies without "##" are dropped.
                            	   String strInfors[] = messages[0].split("##");
                     			   if(strInfors.length >= 2){
                     				  String messageinfo =  strInfors[0];
                     				  String messageid =  strInfors[1];
                     				  if(conn != null && conn.MessageConfirm(messageid)){
                     					Intent pushintent = new Intent(); 
                     					pushintent.setPackage(mContext.getPackageName());
                     			        pushintent.setAction(mContext.getPackageName()+".com.welmerex.sdk.push.message"); 
                     			        pushintent.putExtra("messagecontent", messages[0]); 
                    			        mContext.sendBroadcast(pushintent);
                     			        boolean needdefaultnotify =  "true".equals(Utils.getPreference(mContext,"userdefaultnotify", "false"));
                     					Log.debugMessagePush("needdefaultnotify = "+needdefaultnotify);
                     			        if(needdefaultnotify){showNotification(messageinfo, mContext);}
                     					
                    			        

                     				  }
                     			   }
                     			   
                     			   

                   
                               }
								
							}
							
		                   
							if (  (messages[1].equalsIgnoreCase("A") ||  messages[1].equalsIgnoreCase("L"))  && messages[0].length() > 0) {
								 // For A or L, the text after the first character gives the
								 // seconds, with 30 as the fallback: a body of "x90" gives 90,
								 // which sets the deadline to now plus 120 s.
								 int reloginT = Utils.parseToInt(messages[0].substring(1), 30);
								reLoginTime =  reloginT;
								mShouldReceiveMsgTimestamp = 0;
								 mShouldReceiveMsgTimestamp =System.currentTimeMillis() + (reloginT + 30) * 1000;
								 
								 Log.debugMessagePush("mShouldReceiveMsgTimestamp="+Utils.getCurrentDateAndTime(mShouldReceiveMsgTimestamp));

									
							}
							// A non-empty P body extends the deadline by reLoginTime plus 30 s;
							// the initial 120 gives 150 s, and a value of zero or less falls back
							// to RETRY_LOGIN_INTERVAL/1000.
							if (messages[1].equalsIgnoreCase("P") && messages[0].length() > 0) {
								// 收到下行指令信息，新的时间戳
		                        if(reLoginTime <=0)
		                        {
		                        	reLoginTime = TCPPushConfig.RETRY_LOGIN_INTERVAL / 1000;
		                        }
								mShouldReceiveMsgTimestamp = 0;
								mShouldReceiveMsgTimestamp = System.currentTimeMillis() + (reLoginTime + 30) * 1000;

								
								Log.debugMessagePush("mShouldReceiveMsgTimestamp="
												+Utils.getCurrentDateAndTime(mShouldReceiveMsgTimestamp));

							}

						}

					} while (mConnection != null && mConnection.islive()
							&& (System.currentTimeMillis() <= mShouldReceiveMsgTimestamp));

					if (System.currentTimeMillis() > mShouldReceiveMsgTimestamp) {
						Log.debugMessagePush("System.currentTimeMillis() > mShouldReceiveMsgTimestamp");
					}

					if (mConnection != null && !mConnection.islive()) {
						Log.debugMessagePush("!mConnection.islive()");
					}

					// 接收结束，释放连接
					if (mConnection != null) {

						// Releasing and clearing here lets the next timer tick open a fresh
						// connection.
						mConnection.release();
						mConnection = null;
					}
					
					Log.debugMessagePush("TCPPushNo msg received from server, connection maybe reset");
				} catch (NumberFormatException e) {
					// A malformed number is only logged here.
					e.printStackTrace();
					Log.debugMessagePush(e.getMessage());
					
				} catch (IOException e) {
					// An IOException, for example from available(), drops the link the same way a
					// normal exit does.
					Log.debugMessagePush("TCPPushNo msg received from server, connection maybe reset..");
					if (mConnection != null) {
						mConnection.release();
					}
					mConnection = null;
					e.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * Posted by TCPPushConnection on failure; once the field is null, the receive loop stops at
	 * its next check.
	 */
	public void handleConnectionReset() {

		Log.debugMessagePush("TCPPushConnection reset. handleConnectionReset()");

		if (mConnection != null)
			mConnection.release();

		mConnection = null;

	}

	/**
	 * 设置定时器EventBroadcastReceiver间隔多长时间发送广播
	 * */
	public void setTimer(Context context, int mils) {
		// Makes sure Global is initialised before any alarm is set.
		if (!Global.is_ready_)
			Global.getGlobal().init(context);

		
		// Sets a one-shot RTC_WAKEUP alarm that fires a ".tcp.timer" broadcast, prefixed with the
		// package name, at EventBroadcastReceiver mils ms from now.
		Intent mIntent = new Intent(context, EventBroadcastReceiver.class);
		String strPackage = context.getApplicationInfo().packageName;
		mIntent.setAction(strPackage + ".tcp.timer");
		mIntent.setFlags( 0x00000010);
		PendingIntent mSender = PendingIntent.getBroadcast(context, 0,
				mIntent, 101);

		long firstime = System.currentTimeMillis();
		long delaytime = mils;

		AlarmManager am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, firstime + delaytime, mSender);
	}
    
	/**
	 * Fills a custom layout, looked up by resource name, with the message text, the ticker text
	 * and the receive time as HH:mm; tapping it or clearing it sends package-prefixed broadcasts.
	 */
	private void showNotification(String messageinfo, Context context) {
    	
		Log.debugMessagePush("showNotification()");

    	NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
		
		CharSequence tickerText = "收到新消息";//状态栏显示的通知文本提示
	    long when = System.currentTimeMillis();
	           
        Notification notification = new Notification(Utils.getResourcesIdentifier(context, "R.drawable.push_icon"), tickerText, when);
        

        RemoteViews contentView = new RemoteViews(context.getPackageName(), Utils.getResourcesIdentifier(context, "R.layout.push_notification_layout"));
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date nowdate = new Date(when);
        contentView.setTextViewText(Utils.getResourcesIdentifier(context, "R.id.notifymessagetitle"), messageinfo);
        contentView.setTextViewText(Utils.getResourcesIdentifier(context, "R.id.notifymessagecount"), tickerText);
        contentView.setTextViewText(Utils.getResourcesIdentifier(context, "R.id.notifymessagetime"), "收取于"+sdf.format(nowdate));

        notification.contentView = contentView;
        
        
        
        
        Intent todeleteIntent = new Intent(context.getPackageName() + ".cleannotifymessage"); 
        PendingIntent deleteIntent =  PendingIntent.getBroadcast(context, 0, todeleteIntent, 0);
        

        notification.deleteIntent = deleteIntent;
        
        Intent notificationIntent = new Intent(context.getPackageName() + ".openmessage"); 
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, 0);
        

        notification.flags = 402653200;
        notification.contentIntent = contentIntent;

    	notification.defaults |= (Notification.DEFAULT_SOUND |Notification.DEFAULT_VIBRATE);
        
        // The icon's resource id serves as the notification id, so each new push replaces the
        // previous notification.
        mNotificationManager.notify(Utils.getResourcesIdentifier(context, "R.drawable.push_icon"), notification);
    }
    

}
