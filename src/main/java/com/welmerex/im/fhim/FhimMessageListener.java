/*
 * Bridges the IM store's callbacks into the app: connection, login and kickoff events become
 * global flags and broadcasts, while incoming, offline and sent messages are routed to
 * MessageManger, the local message database and EventBus. All state is static and shared,
 * including the two localseq-keyed maps that link a send request to its later result callback or
 * server echo. Offline messages are pushed one by one onto MyFhImCoreHelper's background handler,
 * followed by a refresh broadcast. A successful login schedules a resend of pending messages
 * through a delayed handler message.
 */
package com.welmerex.im.fhim;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imManger.MessageManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.OtherMessageInputEvent;
import com.welmerex.im.iminfo.ReadReplyMessageEvent;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.rtc.service.store.IMStoreBasicListener;
import com.welmerex.rtc.service.store.dataobj.content.ContentParser;
import com.welmerex.util.IMUtil;
import com.welmerex.util.L;
import com.welmerex.util.YuntxImUtil;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FhimMessageListener {
    public static boolean imLoginStaus = false;
    private static final String TAG = FhimMessageListener.class.getSimpleName();
    /**
     * Captured once when the class is initialised, so Global must already hold a context by the
     * first use of this class; every broadcast here goes through this instance.
     */
    private static Context mContext = Global.getInstance().getContext();
    /**
     * Keyed by the decimal string of a message's localseq; both readers act only when the stored
     * value equals "true", and onNewMsg removes a matching entry once the server echo arrives.
     */
    public static HashMap<String, String> sendMessagesMap = new HashMap<String, String>();
    /**html接口发送消息成功后回调的map*/
    public static HashMap<String, SendMessageListener> sendMessagesMapHtml5 = new HashMap<String, SendMessageListener>();
    public final static int ResandMessage = 1;

    /**
     * Clears both the login-failed and logged-out-by-other flags before telling listeners that the
     * connection is up.
     */
    public static void connectSuc() {
        L.debugIMMessage(TAG+":connectSuc" + "fhim连接成功");
        YuntxConstant.isLoinedFailed = false;
        YuntxConstant.isLogedOutByOther = false;
        Intent intent = new Intent();
        intent.setAction("im_isloginsuccessed");
        mContext.sendBroadcast(intent);
    }

    /**
     * Sets only the login-failed flag and leaves isLogedOutByOther untouched; also reused for
     * closed connections and failed logins.
     */
    public static void connectFail() {
        L.debugIMMessage(TAG+":connectFail" + "fhim连接失败");
        YuntxConstant.isLoinedFailed = true;
        Intent intent = new Intent();
        intent.setAction("im_isloginedfailed");
        mContext.sendBroadcast(intent);
    }
    /**
     * The no-argument Handler binds to the Looper of the thread that first initialises this class,
     * so reSendMessage runs on that thread.
     */
    private static Handler resendHand=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ResandMessage:
                    MessageManger.getInstance().reSendMessage();
                    break;

                default:
                    break;
            }
        }};

    /**
     * Sets the logged-out-by-other flag before broadcasting, so receivers that read YuntxConstant
     * see the new state.
     */
    public static void ononKickoff() {
        L.debugIMMessage(TAG+":ononKickoff" + "fhim账号异地登陆");
         YuntxConstant.isLogedOutByOther = true;
         Intent intent = new Intent();
         intent.setAction("is_LogedOutByOther");
         mContext.sendBroadcast(intent);
    }

    public static IMStoreBasicListener mStoreEventListener=new IMStoreBasicListener() {
        @Override
        public void IMStore_onMsgReadedChanged() {
        }

        @Override
        public void IMStore_onMsgReadedChanged(int userid, long[] msgids) {
            FhimUtils.receiverSelMsgRead(userid, msgids);
        }

        @Override
        public void IMStore_onNewMsg() {

        }

        @Override
        public void IMStore_onNewMsg(IMCommNormalMessage commNormalMessage) {
            // Types 9 and 10 hand their content to MessageManger and stop here, and a type 8
            // message with empty content is dropped, so none of these reach storage or the
            // read-reply events below.
            if (ContentParser.getMimeType(commNormalMessage) == 9) {
                MessageManger.getInstance().modifyOhterMsgRead(
                        commNormalMessage.content);
                return;
            } else if (ContentParser.getMimeType(commNormalMessage) == 10) {
            /*对方撤回的消息*/
                MessageManger.getInstance().message_Revoke(commNormalMessage.content, commNormalMessage);
                return;
            }else if(ContentParser.getMimeType(commNormalMessage) == 8 && StringUtils.isEmpty(commNormalMessage.content)){
                return;
            }
            // A "true" entry means this message is the echo of one sent from this device: the
            // entry is removed and the stored record gets the server msgid in place of its
            // localseq.
            if("true".equals(sendMessagesMap.get(""+commNormalMessage.localseq))){
                sendMessagesMap.remove(""+commNormalMessage.localseq);
                YuntxMsgManger.getInstance(Global.getInstance().getContext()).updateNoticeMessageid(
                        ""+commNormalMessage.msgid,
                        "" + commNormalMessage.localseq, commNormalMessage.content, 0,null);
            }else if (!isMysendmessage(commNormalMessage)) {
                System.currentTimeMillis();
                // Incoming messages are stamped with the local receive time instead of a server
                // time.
                commNormalMessage.time = System.currentTimeMillis();
                MessageManger.postReceiveMessage(
                        FhimUtils.IMCommToBaseMsg(commNormalMessage,
                                1),
                        FhimUtils.isGroup(commNormalMessage.group), false, false);
                FhimUtils.FhimDownload(commNormalMessage);
            }
            // Read-reply events go only to one-to-one chats, never to groups; types 3 and 4 post
            // the event with false, every other type with true.
            if (ContentParser.getMimeType(commNormalMessage) != 9
                    && ContentParser.getMimeType(commNormalMessage) != 10
                    && ContentParser.getMimeType(commNormalMessage) != 8
                    && !FhimUtils.isGroup(commNormalMessage.group)) {
                if (ContentParser.getMimeType(commNormalMessage) == 4
                        || ContentParser.getMimeType(commNormalMessage) == 3) {
                    EventBus.getDefault().post(
                            new ReadReplyMessageEvent(commNormalMessage.sender,
                                    commNormalMessage.msgid, false));
                } else {
                    EventBus.getDefault().post(
                            new ReadReplyMessageEvent(commNormalMessage.sender,
                                    commNormalMessage.msgid, true));
                }
            }
        }

        @Override
        public void IMStore_onGetOfflineMsgs(List<IMCommNormalMessage> msgs) {
            // First pass keeps, per session id, the msgid of the last qualifying message in list
            // order, because a later put on the same session overwrites the earlier one.
            HashMap<String, Long> lastMessage = new HashMap<String, Long>();
            for(int i=0;i<msgs.size();i++){
                if(ContentParser.getMimeType(msgs.get(i))== 1 && TextUtils.isEmpty(msgs.get(i).userdata)
                        || ContentParser.getMimeType(msgs.get(i))== 2
                        || ContentParser.getMimeType(msgs.get(i))== 4
                        || ContentParser.getMimeType(msgs.get(i))== 4){
                    lastMessage.put(FhimUtils.getSessionid(msgs.get(i)), msgs.get(i).msgid);
                }
            }
            // Second pass applies the same type 9, 10 and empty type 8 handling as onNewMsg, then
            // posts each remaining message to the background handler.
            for (int i = 0; i < msgs.size(); i++) {
                if (ContentParser.getMimeType(msgs.get(i)) == 9) {
                    MessageManger.getInstance().modifyOhterMsgRead(
                            msgs.get(i).content);
                    continue;
                } else if (ContentParser.getMimeType(msgs.get(i)) == 10) {
                    /*对方撤回的消息*/
                    MessageManger.getInstance().message_Revoke(msgs.get(i).content, msgs.get(i));
                    continue;
                }else if(ContentParser.getMimeType(msgs.get(i)) == 8 && StringUtils.isEmpty(msgs.get(i).content)){
                    continue;
                }
                // The final list element is always handled here even if self-sent, and the refresh
                // broadcast is queued after it; if that element is skipped by an earlier continue,
                // no refresh is posted.
                if (i == msgs.size() - 1) {
                    // Time comes from the first ten digits of msgid times 1000, e.g. msgid
                    // 1234567890123 gives "1234567890" and 1234567890000; msgid must have at least
                    // ten digits or substring throws.
                    msgs.get(i).time = Long.parseLong(("" + msgs.get(i).msgid).substring(0, 10)) * 1000;
                    if (!isMysendmessage(msgs.get(i))) {
                        threadDoMessage(msgs.get(i));
                    }
                    threadDoMessageRefresh();
                } else {
                    // Self-sent messages before the last one are skipped entirely, including
                    // FhimDownload.
                    if (isMysendmessage(msgs.get(i))) {
                        continue;
                    }
                    msgs.get(i).time = Long.parseLong(("" + msgs.get(i).msgid).substring(0, 10)) * 1000;
                    // Every branch of this chain posts the message through threadDoMessage, so any
                    // message reaching this point is processed.
                    if(StringUtils.isNotEmpty(msgs.get(i).userdata) && ContentParser.getMimeType(msgs.get(i)) == 1){
                        threadDoMessage(msgs.get(i));
                    }else if(lastMessage.containsKey(FhimUtils.getSessionid(msgs.get(i)))
                            && lastMessage.get(FhimUtils.getSessionid(msgs.get(i)))<msgs.get(i).msgid){
                        threadDoMessage(msgs.get(i));
                    }else{
                        threadDoMessage(msgs.get(i));
                    }
                }
                // Runs for each message not skipped by a continue, including a self-sent final
                // message.
                FhimUtils.FhimDownload(msgs.get(i));
            }

        }

        @Override
        public void IMStore_onMsgOtherRead(int userid, long[] msgids) {

        }

        /** 消息发送结果回调 */
        @Override
        public void IMStore_onMsgSent(IMCommNormalMessage commNormalMessage, int result, String resultmsg) {
            // saveRevokeMsg runs before the result is checked, so it sees failed sends as well.
            FhimUtils.saveRevokeMsg(commNormalMessage);
            Log.d(TAG, "===msg sent, result=" + result + ", msg: " + commNormalMessage);
            boolean isNeedUpdeDb=true;
            // Status defaults to 0 and becomes -1 on failure; the failure path still falls through
            // to the database update at the end.
            commNormalMessage.sendingStatus = 0;
            commNormalMessage.time=System.currentTimeMillis();
            if (result != 200) {
                commNormalMessage.sendingStatus = -1;
                L.debugIMMessage(TAG+commNormalMessage.localseq+"_fhim消息发送失败"+resultmsg);
                /**发送HTML5消息结果失败回调*/
                SendMessageListener listener=sendMessagesMapHtml5.get(""+commNormalMessage.localseq);
                if(listener!=null){
                    listener.onFailed("error：send failed");
                    sendMessagesMapHtml5.remove(""+commNormalMessage.localseq);
                }
            } else {
                // Content containing "{reader:" skips the session read/ack step here and is also
                // kept out of the final database update.
                if(!commNormalMessage.content.contains("{reader:")){
                    FhimUtils.setMsgReadandFhimAck(FhimUtils.getSessionid(commNormalMessage));
                }
                SendMessageListener listener=sendMessagesMapHtml5.get(""+commNormalMessage.localseq);
                if(listener!=null){
                    listener.onSuccess();
                    sendMessagesMapHtml5.remove(""+commNormalMessage.localseq);
                }
                // A sent type 10 message is applied locally through message_Revoke and returns
                // before any database update.
                if(ContentParser.getMimeType(commNormalMessage) == 10){
                    MessageManger.getInstance().message_Revoke(commNormalMessage.content, commNormalMessage);
                    return;
                }
            }
            // A successful type 3 send with a "true" marker is stored with flag 0 and its progress
            // reset to zero; the marker itself stays in the map until onNewMsg sees the echo.
            if(ContentParser.getMimeType(commNormalMessage)==3
                    && result==200
                    && "true".equals(sendMessagesMap.get(""+commNormalMessage.localseq))){
                isNeedUpdeDb=false;
                MessageManger.getInstance().updateMsgAftersendResult(
                        FhimUtils.IMCommToBaseMsg(commNormalMessage, 0),
                        FhimUtils.isGroup(commNormalMessage.group));
                sendMedioProgressZero(commNormalMessage);
            }
           // All other results, failures included, are stored with flag 2.
           if(isNeedUpdeDb && !commNormalMessage.content.contains("{reader:")){
               MessageManger.getInstance().updateMsgAftersendResult(
                       FhimUtils.IMCommToBaseMsg(commNormalMessage, 2),
                       FhimUtils.isGroup(commNormalMessage.group));
           }
        }

        @Override
        public void IMStore_onConnecting() {

        }

        @Override
        public void IMStore_onGetOfflineMsgs() {
        }



        @Override
        public void IMStore_onGroupChanged(long groupId) {
            // The numeric group id is converted to the app's string form before FhGroupManger is
            // told about the change.
            FhGroupManger.getInstance().groupChanged(FhimUtils.getLocStringGroupId(groupId));
        }



        /** 消息发送进度 */
        @Override
        public void IMStore_onMsgSendProgress(IMCommNormalMessage msg,
                                              int progress) {
            // Progress is written to the database first, then broadcast so an open chat view can
            // redraw; isComplete is always false here.
            YuntxMsgManger.getInstance(mContext).updateMsgProgress(
                    "" + msg.msgid, progress, 1, 0,null);
            Intent it = new Intent();
            it.setAction("refresh_progress_action");
            it.putExtra("issend", true);
            it.putExtra("messageid", "" + msg.msgid);
            it.putExtra("isComplete", false);
            float fl_progress = (float) progress;
            it.putExtra("progress", fl_progress);
            mContext.sendBroadcast(it);
        }

        @Override
        public void IMStore_onOnlineStatusChanged() {

        }

        /** 自己电脑端在线状态 */
        @Override
        public void IMStore_onSelfStatusChange(int pcStatus, int mobileStatus) {
            System.out.println("fhimOnMessage14" + pcStatus);
            SharedPreferencesHelper sph = SharedPreferencesHelper
                    .getInstance(Global.getInstance().getContext());
            // Only pcStatus 1 counts as online; any other value stores false. mobileStatus is not
            // used.
            if (pcStatus == 1) {
                sph.putBoolean(IMUtil.PCONLINE_ECISONLINE, true);
            } else {
                sph.putBoolean(IMUtil.PCONLINE_ECISONLINE, false);
            }
            // Do-not-disturb settings are reloaded before listeners are told that the online state
            // changed.
            IMUtil.getAllDisturb();
            Intent in = new Intent();
            in.setAction("im_ecispconlinechange");
            Global.getInstance().getContext().sendBroadcast(in);
        }

        @Override
        public void IMStore_onInputStatusChanged(int userid, int status) {
            EventBus.getDefault().post(new OtherMessageInputEvent(userid, status)) ;
        }

        @Override
        public void IMStore_onConnectResult(final boolean isSuccess) {
            if (isSuccess) {
                connectSuc();
            } else {
                connectFail();
            }

        }

        @Override
        public void IMStore_onKickoff() {
            // A kickoff follows the logged-out-by-other path, not connectFail, so isLoinedFailed
            // is left unchanged.
            ononKickoff();
        }

        @Override
        public void IMStore_onConnectionClosed() {
            // A closed connection is reported the same way as a failed connect.
            connectFail();
        }

        @Override
        public void IMStore_onLoginResult(final int errorid, String errormesage) {
            // On 200, groups are fetched and pending messages are resent through resendHand after
            // 2000 ms; any other code is treated as a failed connection.
            if (errorid == 200) {
                imLoginStaus=true;
                FhGroupManger.getInstance().getAllGroup(null, null);
                resendHand.sendEmptyMessageDelayed(ResandMessage,2000);
                L.debugIMMessage(
                        TAG+"fhim连接成功");
            }else {

                L.debugIMMessage(
                        TAG+"fhim连接失败" + errormesage.toString());
                connectFail();
            }
        }

        @Override
        public void IMStore_onDialogChanged() {
        }
    } ;


    /**
     * Same database write and broadcast as IMStore_onMsgSendProgress, with progress fixed at 0.
     */
    public static void sendMedioProgressZero(IMCommNormalMessage msg) {
        YuntxMsgManger.getInstance(mContext).updateMsgProgress(
                "" + msg.msgid, 0.0F, 1, 0,null);
        Intent it = new Intent();
        it.setAction("refresh_progress_action");
        it.putExtra("issend", true);
        it.putExtra("messageid", "" + msg.msgid);
        it.putExtra("isComplete", false);
        float fl_progress = (float) 0;
        it.putExtra("progress", fl_progress);
        mContext.sendBroadcast(it);
    }

    /**
     * 判断 该条消息是发送的或者是接收到的
     */
    public static boolean isMysendmessage(IMCommNormalMessage commMsg) {
        // Result starts false; only the rules below can set it to true, and no rule sets it back.
        boolean isaway = false;
        // These rules apply only when the sender is the current account: a friend payload not from
        // terminal type 3, an announcement payload sent to another account, a file-download
        // payload of type 1, any type 3 message, or a message to self from terminal type 2.
        if (IMUtil.isSelfimAcount("" + commMsg.sender)) {
            if (YuntxImUtil.jsonisfriend(commMsg.userdata)
                    &&  (commMsg.terminalType != 3)) {
                isaway = true;
            }
            if (YuntxImUtil.jsonisGonggao(commMsg.userdata)) {
                if (!(IMUtil.isSelfimAcount("" + commMsg.receiver))){
                    isaway = true;
                }
            }
            if (YuntxImUtil.isFileDownloadData(commMsg.userdata)) {
                if (ContentParser.getMimeType(commMsg) == 1){
                    isaway = true;
                }
            }
            if(ContentParser.getMimeType(commMsg)==3){
                isaway=true;
            }

            if (IMUtil.isSelfimAcount("" + commMsg.receiver)) {
                if(commMsg.terminalType==2){
                    isaway = true;
                }
            }
        }

        // Independent of sender, a type 1 message carrying a file-download payload from another
        // user also counts as one to skip.
        if (ContentParser.getMimeType(commMsg) == 1 && YuntxImUtil
                .isFileDownloadDataFromOther(commMsg.userdata)) {
            isaway = true;
        }
        return isaway;
    }

    /**
     * 接受消息进行线程创建
     * */
    public static void threadDoMessage(final IMCommNormalMessage commMsg) {
        // Posting to the single background handler keeps messages in submission order, so a
        // refresh queued after them runs only once they are handled.
        MyFhImCoreHelper.mFhBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // The extra true argument and the offline flag mark this as offline delivery,
                // unlike the online path in IMStore_onNewMsg.
                MessageManger.postReceiveMessageOff(
                        FhimUtils.IMCommToBaseMsg(commMsg,
                                1, true),
                        FhimUtils.isGroup(commMsg.group), true, false);
            }
        });
    }
    public static void threadDoMessageRefresh() {
        MyFhImCoreHelper.mFhBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent
                        .setAction(
                                "com.fh.im.notice");
                // Broadcasts through YuntxImUtil's context rather than this class's mContext.
                YuntxImUtil.mContext.sendBroadcast(intent);
            }
        });
    }
    public static void threadDoGetAllGroup() {
        MyFhImCoreHelper.mFhBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs the same group fetch as a successful login, but on the background handler
                // instead of the callback thread.
                FhGroupManger.getInstance().getAllGroup(null, null);
            }
        });
    }
}
