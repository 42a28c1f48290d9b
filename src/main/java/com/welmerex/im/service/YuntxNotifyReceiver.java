/*
 * Receives push callbacks from the ECSDK and passes most of them to the nested NotifyService as
 * Intents. Each Intent carries an operation code (call or message). Message Intents also carry a
 * numeric sub-type and the SDK object under "sdk_im_message". The service unpacks both codes in
 * receiveImp and then dispatchOnReceiveMessage, where only sub-type 17, a single ECMessage,
 * reaches the chatting helper. Multi-device state changes are logged, and a PC login or logout is
 * also stored in shared preferences and broadcast. Notification clicks reopen WelcomeActivity with
 * the sender as "Main_Session".
 */
package com.welmerex.im.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.welmerex.im.yuntx.YuntxChattingHelper;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.WelcomeActivity;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.util.IMUtil;
import com.welmerex.util.L;
import com.yuntongxun.ecsdk.ECDeviceType;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECMultiDeviceState;
import com.yuntongxun.ecsdk.booter.ECNotifyReceiver;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

public class YuntxNotifyReceiver extends ECNotifyReceiver {
	
	public static final String SERVICE_OPT_CODE = "service_opt_code";

    public static final String MESSAGE_SUB_TYPE = "message_type";

    public static final int EVENT_TYPE_CALL = 1;

    public static final int EVENT_TYPE_MESSAGE = 2;

    /**
     * 构建一个NotifyService的Action
     * 
     * @param optCode 操作类型码（消息或者拨叫）
     * @return Intent对象
     */
    public Intent buildServiceAction(int optCode) {
    	L.debugIMMessage("推送走过来的消息3");
        // Targets the nested NotifyService explicitly; receiveImp reads the op code back, treating
        // 0 (also the default when the extra is missing) as nothing to do.
        Intent intent = new Intent(getContext(), NotifyService.class);
        intent.putExtra(SERVICE_OPT_CODE, optCode);
        return intent;
    }

    /**
     * 构建一个消息通知服务
     * 
     * @param subOptCode 子操作码,各种更新和接收消息的类型
     * @return Intent对象
     */
    public Intent buildMessageServiceAction(int subOptCode) {
    	L.debugIMMessage("推送走过来的消息2");
        // Message Intents carry two levels of code: EVENT_TYPE_MESSAGE routes to
        // dispatchOnReceiveMessage, and the sub-code picks the branch there, with -1 standing for
        // a missing sub-code.
        Intent intent = buildServiceAction(EVENT_TYPE_MESSAGE);
        intent.putExtra(MESSAGE_SUB_TYPE, subOptCode);
        return intent;
    }

    @Override
    public void onReceiveMultiDeviceState(Context context, ECMultiDeviceState... deviceStates) {
        // Calls the SDK base first, then handles each reported device in turn; an empty varargs
        // array does nothing.
        super.onReceiveMultiDeviceState(context, deviceStates);
        for (int i = 0; i < deviceStates.length; i++) {
        	showToast(deviceStates[i]);
        }
    }

    /**
     * Only logs and records state, with no toast shown: for example a PC coming online logs
     * 您的账号在另外的pc电脑端登录. A device type matching none of the branches leaves deviceTypeName null,
     * which StringBuilder appends as the text null.
     */
    public void showToast(ECMultiDeviceState deviceState) {
        if (deviceState != null) {
            StringBuilder tw = new StringBuilder();
            String deviceTypeName = null;
            if (deviceState.getDeviceType() == ECDeviceType.ANDROID_PAD) {
                deviceTypeName = "安卓pad端";
            } else if (deviceState.getDeviceType() == ECDeviceType.IPAD) {
                deviceTypeName = "ipad设备端";
            } else if (deviceState.getDeviceType() == ECDeviceType.PC) {
                deviceTypeName = "pc电脑端";
            } else if (deviceState.getDeviceType() == ECDeviceType.WEB) {
                deviceTypeName = "web浏览器端";
            }else if (deviceState.getDeviceType() == ECDeviceType.IPHONE) {
                deviceTypeName = "苹果手机端";
            }else if (deviceState.getDeviceType() == ECDeviceType.ANDROID_PHONE) {
                deviceTypeName = "安卓手机端";
            } else if (deviceState.getDeviceType() == ECDeviceType.UN_KNOW) {
                deviceTypeName = "未知设备上";
            }
            String opsName = null;
            if (deviceState.isOnline()) {
                opsName = "登录";
            } else {
                opsName = "下线";
            }
            tw.append("您的账号在另外的").append(deviceTypeName).append(opsName);
            L.debugIMMessage(tw.toString());
            
            // Only PC state is persisted: the flag under IMUtil.PCONLINE_ECISONLINE mirrors
            // isOnline, IMUtil.getAllDisturb runs, and the im_ecispconlinechange broadcast lets
            // listeners reread it. If Global has no context yet, the whole step is skipped.
            if(deviceState.getDeviceType() == ECDeviceType.PC) {
            	//记录PC端在线状态并通知
            	Global global = Global.getInstance();
            	Context cont = global.getContext();
            	if(cont != null) {
            		SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance(cont);
            		
            		if(deviceState.isOnline()) {
            			spHelper.putBoolean(IMUtil.PCONLINE_ECISONLINE, true);
            		}else {
            			spHelper.putBoolean(IMUtil.PCONLINE_ECISONLINE, false);
            		}
            		
            		IMUtil.getAllDisturb();
            		
            		Intent in = new Intent();
                	in.setAction("im_ecispconlinechange");
                	cont.sendBroadcast(in);
            	}
            }
        }
    }

    @Override
    public void onReceivedMessage(Context context, ECMessage msg) {
    	L.debugIMMessage("推送走过来的消息1");
        // 直接通过Service最小化代码处理
        Intent intent = buildMessageServiceAction(17);
        intent.putExtra("sdk_im_message", msg);
        context.startService(intent);
    }
    
    @Override
	public void onCallArrived(Context context, Intent intent) {
    	L.debugIMMessage("推送走过来的消息4");
        Intent serviceAction = buildServiceAction(EVENT_TYPE_CALL);
        // Copies every extra of the SDK call Intent onto the service Intent; receiveImp's switch
        // has no branch for EVENT_TYPE_CALL, so such Intents go no further there.
        serviceAction.putExtras(intent);
        context.startService(serviceAction);
    }
    
    @Override
    public void onReceiveGroupNoticeMessage(Context Context, ECGroupNoticeMessage groupMsg) {
    	L.debugIMMessage("推送走过来的消息5");
        // Group notices use sub-code 19, which dispatchOnReceiveMessage sends to its default
        // branch.
        Intent intent = buildMessageServiceAction(19);
        intent.putExtra("sdk_im_message", groupMsg);
        Context.startService(intent);
    }
    
    @Override
	public void onNotificationClicked(Context context, int notifyType, String sender) {
    	L.debugIMMessage("推送走过来的消息6");
        
        // NEW_TASK allows starting from a non-activity context; SINGLE_TOP with CLEAR_TOP reuses
        // an existing WelcomeActivity in the task, clearing activities above it, rather than
        // stacking a new one.
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.putExtra("Main_Session", sender);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    
    @Override
    public void onReceiveMessageNotify(Context context, ECMessageNotify notice) {
    	L.debugIMMessage("推送走过来的消息7");
        // Sub-code 20 also lands in the default branch of dispatchOnReceiveMessage.
        Intent intent = buildMessageServiceAction(20);
        intent.putExtra("sdk_im_message", notice);
        context.startService(intent);
    }
    
    @Override
    public void onSoftVersion(Context context, String version, String softDesc, boolean force) {
    	L.debugIMMessage("推送走过来的消息8");
        super.onSoftVersion(context, version, softDesc, force);
    }
    
    /**
	 * 处理推送消息的服务
	 */
	public static class NotifyService extends Service {

		public static final String TAG = "ECSDK_Demo.NotifyService";

		@Override
		public IBinder onBind(Intent intent) {
			
			L.debugIMMessage("推送走过来的消息9");
			// The service is only started, never bound, so binding returns null.
			return null;
		}

		private void receiveImp(Intent intent) {
			
			L.debugIMMessage("推送走过来的消息10");
			if(intent != null) {
				int optCode = intent.getIntExtra(SERVICE_OPT_CODE, 0);
				// Intents without SERVICE_OPT_CODE read back as 0 and are dropped here.
				if(optCode == 0) {
					return;
				}
				
				switch(optCode) {
				case EVENT_TYPE_MESSAGE:
					dispatchOnReceiveMessage(intent, this);
					break;
				}
			}
		}
		
		@Override
		public void onStart(Intent intent, int startId) {
			super.onStart(intent, startId);
			// Before ECLAIR the platform calls only onStart. From ECLAIR on it calls
			// onStartCommand, which runs receiveImp and then, through the base class, onStart.
			// This check keeps each Intent from being handled twice.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR){
				receiveImp(intent);
			}
		}
		
		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			receiveImp(intent);
			// The base implementation calls onStart and returns its default restart mode.
			return super.onStartCommand(intent, flags, startId);
		}

		/**
		 * 分发消息
		 * 
		 * @param intent 该action的Intent
		 * @param context 上下文
		 */
		private void dispatchOnReceiveMessage(Intent intent, Context context) {
			L.debugIMMessage("推送走过来的消息11");
			if(intent == null) {
				return;
			}
			
			int subOptCode = intent.getIntExtra(MESSAGE_SUB_TYPE, -1);
			if(subOptCode == -1) {
				return;
			}
			switch (subOptCode) {
			case 17:
				 /**
				  * 该类型通知为 C2C消息
				  */
				 ECMessage msg = intent.getParcelableExtra("sdk_im_message");
				 // Hands the unparcelled message, the flag true and this service as context to the
				 // shared chatting helper instance.
				 YuntxChattingHelper.getInstance().OnReceivedMessage(msg, true, context);
				 L.debugIMMessage("推送走过来的消息10");
				 break;
			default:
				 break;
			}
		}
	}
}
