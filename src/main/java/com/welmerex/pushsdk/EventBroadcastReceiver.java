/*
 * Reacts to boot, timer, network and user-present broadcasts by starting or restarting the push
 * services. The boot, start and user-present paths check the stored pnsenable flag. They then set
 * up shared state through init and call isStartPush on a WizardSubscribePage in a worker thread;
 * user-present does this only when the background service is not found running. The timer and
 * net-change actions start TCPPushServiceBG with extras and then stop TCPPushService. A
 * connectivity change first publishes YuntxConstant.isnetbroken and then either re-registers or
 * restarts the background service.
 */
package com.welmerex.pushsdk;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.pushsdk.httpmanager.WizardSubscribePage;
import com.welmerex.pushsdk.utils.Global;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.pushsdk.utils.Services;
import com.welmerex.pushsdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives boot, timer, network and user-present events and keeps the push
 * services running.
 */
public class EventBroadcastReceiver extends BroadcastReceiver {

    public static final String tag = "EventBroadcastReceiver---";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Taken for ACTION_BOOT_COMPLETED, or for an action string that the package name plus
        // ".com.welmerex.xpush.startBackgroundService" ends with.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || (context.getApplicationInfo().packageName + ".com.welmerex.xpush.startBackgroundService").endsWith(intent.getAction())) {
            // Push stays on unless the flag is empty or exactly "false". An unset key reads as
            // "true", and "FALSE" counts as on because the comparison is case-sensitive.
            String needtcp = context.getSharedPreferences(context.getPackageName(), Context.MODE_MULTI_PROCESS).getString("pnsenable", "true");
            if (TextUtils.isEmpty(needtcp) || "false".equals(needtcp)) {
                Log.debugMessagePush("TCPPush===pnsenable=" + needtcp);
                return;
            }

            // The application context is stored rather than the receiver's, since it outlives this
            // onReceive call.
            Services.context = context.getApplicationContext();
            Log.isdebug = Utils.isApkDebugable(context);
            init(context);
            // delayed start after boot; the broadcast is kept open until then, so the process
            // is not let go before the push has started
            final PendingResult pending = goAsync();
            // Handler() without a looper binds to the thread running onReceive, so handleMessage
            // runs there once the delay ends.
            Handler handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    // isStartPush runs on its own thread; the network check only logs, and
                    // isStartPush is called either way.
                    new Thread() {

                        public void run() {
                            WizardSubscribePage obainChannels = new WizardSubscribePage(context);

                            if (!Utils.isNetworkAvailable(context.getApplicationContext())) {
                                Log.debugMessagePush("============> NetworkAvailable==false");

                            }
                            obainChannels.isStartPush(null);//处理没有网络申请的情况
                        }

                    }.start();

                    // ActionService starts without waiting for the worker thread, and
                    // pending.finish() then ends the broadcast held open by goAsync.
                    Intent i = new Intent(context, ActionService.class);
                    context.startService(i);
                    Log.debugMessagePush("xpush---======EventBroadcastReceiver======> onReceivepushBOOT_COMPLETED");
                    pending.finish();
                }
            };
            Message msg = new Message();
            // 50000 * 1 ms is a 50-second wait after boot before any push work starts.
            handler.sendMessageDelayed(msg, 50000 * 1);
        }else if((context.getApplicationInfo().packageName + ".tcp.timer").equals(intent.getAction())) {
            // Timer action: ActionService is started, then TCPPushServiceBG with the timer extra,
            // and TCPPushService is stopped last.
            Intent i = new Intent(context, ActionService.class);
            context.startService(i);
            i = new Intent(context, TCPPushServiceBG.class);
            i.putExtra("com.welmerex.timer", true);
            // A changefrequency sent with the broadcast is forwarded and wins; only when it is
            // absent does the foreground check run, and a false result adds no frequency extra.
            if (intent != null && intent.getStringExtra("changefrequency") != null) {
                i.putExtra("changefrequency", intent.getStringExtra("changefrequency"));
            } else if (checkisUnbackRunning(context)) {
                // app is in the foreground and the screen is unlocked
                i.putExtra("changefrequency", "ffast");
                Log.debugMessagePush("xpush---======EventBroadcastReceiver======>" + intent.getAction() + "\nEventBroadcastReceiver.checkisUnbackRunning2  ffast");
            }
            context.startService(i);

            i = new Intent(context, TCPPushService.class);
            context.stopService(i);

        }else if((context.getApplicationInfo().packageName + ".net.change").equals(intent.getAction())){
            // Net-change action: same start-then-stop order as the timer branch, but without
            // ActionService and without the "ffast" fallback.
            Intent i = new Intent(context, TCPPushServiceBG.class);
            i.putExtra("com.welmerex.tcppush.net.change", true);
            if (intent != null && intent.getStringExtra("changefrequency") != null) {
                i.putExtra("changefrequency", intent.getStringExtra("changefrequency"));

            }
            context.startService(i);
            i = new Intent(context, TCPPushService.class);
            context.stopService(i);

        } else if (!intent.getAction().equalsIgnoreCase("com.welmerex.sdk.push.defaultnotify")) {
            // Actions equal to "com.welmerex.sdk.push.defaultnotify" (any case) skip this whole
            // block and do nothing here.
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_USER_PRESENT)) {

                Log.debugMessagePush("xpush---======EventBroadcastReceiver======> android.intent.action.USER_PRESENT");
                // service的类名
                String serviceName = "com.welmerex.pushsdk.TCPPushServiceBG";
                // With iskill false this only checks. The setup below runs at once, with no
                // 50-second delay and no goAsync, and pnsenable is read only after the service
                // check.
                if (!checkservicerunning(context, serviceName, false)) {
                    String needtcp = context.getSharedPreferences(context.getPackageName(), Context.MODE_MULTI_PROCESS).getString("pnsenable", "true");
                    if (TextUtils.isEmpty(needtcp) || "false".equals(needtcp)) {
                        Log.debugMessagePush("TCPPush===pnsenable=" + needtcp);
                        return;
                    }

                    Services.context = context.getApplicationContext();
                    Log.isdebug = Utils.isApkDebugable(context);
                    init(context);

                    new Thread() {

                        public void run() {
                            WizardSubscribePage obainChannels = new WizardSubscribePage(context);

                            if (!Utils.isNetworkAvailable(context.getApplicationContext())) {
                                Log.debugMessagePush("============> NetworkAvailable==false");

                            }
                            obainChannels.isStartPush(null);//处理没有网络申请的情况
                        }

                    }.start();

                }
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.debugMessagePush("TCPPUSH网络状态已经改变");
                // the IM screens' no-network bar
                YuntxConstant.isnetbroken = !Utils.isNetworkAvailable(context);
                // IM_ISNETBROKEN is sent when no network is available, IM_ISNETCONNECT otherwise;
                // this comes before any pnsenable check, so it is sent even when push is off.
                context.sendBroadcast(new Intent(YuntxConstant.isnetbroken ? YuntxConstant.IM_ISNETBROKEN : YuntxConstant.IM_ISNETCONNECT));

                String needtcp = context.getSharedPreferences(context.getPackageName(), Context.MODE_MULTI_PROCESS).getString("pnsenable", "true");
                // A stored reregister of "true" (any case) selects the re-register path, which
                // ignores pnsenable; any other value, including the default, takes the restart
                // path.
                String reregister = (String) Utils.getPreference(
                        context, TCPPushConfig.PUSHREREGISTER,"false");
                if("true".equalsIgnoreCase(reregister)){
                    WizardSubscribePage obainChannels = new WizardSubscribePage(context);

                    if (!Utils.isNetworkAvailable(context.getApplicationContext())) {
                        Log.debugMessagePush("============> NetworkAvailable==false");

                    } else {
                        Log.debugMessagePush("============> reisStartPush ");
                        // The event handler is created only if missing, whereas init always calls
                        // initEventHandle.
                        if (Services.eventHandler == null) {
                            Services.initEventHandle();
                        }
                        // Here isStartPush runs on the thread calling onReceive, not a worker
                        // thread, and the handler adds nothing beyond default handling.
                        obainChannels.isStartPush(new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                            }
                        });//处理没有网络申请的情况
                    }
                    Intent i = new Intent(context, ActionService.class);
                    context.startService(i);
                }else{
                    // Push off: return before starting services, so the closing log line is not
                    // written.
                    if (TextUtils.isEmpty(needtcp) || "false".equals(needtcp)) {
                        return;
                    }
                    Intent i = new Intent(context, TCPPushServiceBG.class);
                    i.putExtra("com.welmerex.tcppush.net.change", true);
                    context.startService(i);

                    i = new Intent(context, TCPPushService.class);
                    context.stopService(i);

                }

                Log.debugMessagePush("start TCPPushServiceBG");

            }else if("com.welmerex.pushsdk.push.checkservice".equals(intent.getAction())){

            }
        }

    }

    /**
     * 判断某个服务是否正在运行的方法
     *
     * @param context
     * @param filter 服务的包名+类名（例如：com.welmerex.pushsdk.TCPPushServiceBG）
     * @param iskill 为true时结束找到的服务所在进程
     * @return true代表正在运行 false代表服务没有正在运行
     */
    private boolean checkservicerunning(Context context, String filter,
                                        boolean iskill) {
        boolean service = false; // 要判断的服务被运行的标识

        ActivityManager myManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        // At most 100 running services are examined; one past that count is reported as not
        // running.
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(100);
        // 获取当前正活动的服务，参数是所需要的信息的最大数目

        int sz = runningService.size();

        for (int i = 0; i < sz; i++) {
            ActivityManager.RunningServiceInfo rs = runningService.get(i);

            // ComponentName.toString() gives text like "ComponentInfo{pkg/cls}", so a filter found
            // past index 0 matches. The first match wins, and with iskill true its process is
            // killed by pid.
            if (rs.service.toString().indexOf(filter) > 0) {
                service = true;
                if (iskill) {
                    android.os.Process.killProcess(rs.pid);
                }
                break;
            }
        }
        return service;
    }

    /**
     * True only when one of the first 50 tasks has this app's package as base activity with
     * numRunning above 0, and the keyguard is not restricting input.
     */
    private boolean checkisUnbackRunning(Context context) {
        boolean isrunning = false; // 要判断的任务被运行的标识

        ActivityManager myManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> runningService = myManager
                .getRunningTasks(50);

        int i = 0;
        int sz = runningService.size();
        ActivityManager.RunningTaskInfo rs;

        for (i = 0; i < sz; i++) {
            rs = runningService.get(i);
            if (rs.baseActivity.getPackageName().equals(context.getApplicationInfo().packageName)) {
                if (rs.numRunning > 0) {
                    isrunning = true;
                    break;
                }
            }
        }

        //判断屏幕是否是锁屏状态
        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // The non-short-circuit & still queries the keyguard when no task matched. Example: a
        // running app task with the screen locked gives true & false = false, so no "ffast".
        return isrunning & (!mKeyguardManager.inKeyguardRestrictedInputMode());
    }

    /**
     * Creates the event handler, then initialises Global; the boot and user-present paths call
     * this before isStartPush.
     */
    public void init(Context context) {
        Services.initEventHandle();

        Global.getGlobal().init(context);
    }

    /**
     * Collects the package of each activity answering MAIN with CATEGORY_HOME under
     * MATCH_DEFAULT_ONLY; a package appears once per matching activity, and the list is empty when
     * none resolve.
     */
    private List<String> getHomes(Context context) {
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }

}
