/*
 * Connects the Yuntongxun SDK chat manager to the app's message layer. The static send methods
 * build outgoing text, image, file, short-video and voice ECMessages, record an analytics event,
 * and send through a chat manager re-read before each send. Each then posts a local copy to
 * MessageManger, marked sending or failed. Incoming and offline messages arrive through the
 * OnChatReceiveListener callbacks, are converted to YuntxBaseMsg and posted, stored or queued to
 * MessageManger's handler. The singleton holds the chat manager, the shared send listener and the
 * per-message progress map that the inner listener uses to update stored messages and throttle
 * progress broadcasts.
 */
package com.welmerex.im.yuntx;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.widget.Toast;

import com.welmerex.im.imManger.MessageManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.imgroup.YuntxGroupNoticeHelper;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.imnotify.imShowNotify;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.IMUtil;
import com.welmerex.util.L;
import com.welmerex.util.UAANickNames;
import com.welmerex.util.YuntxImUtil;
import com.gzcentaline.mobileark.R;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class YuntxChattingHelper implements OnChatReceiveListener,
		ECChatManager.OnDownloadMessageListener {
	private static final String TAG = YuntxChattingHelper.class.getSimpleName();
	/**
	 * Singleton reference; volatile so the double-checked locking in getInstance publishes a fully
	 * built instance.
	 */
	private static volatile YuntxChattingHelper sInstance = null;

	/**
	 * Application context read once when the class loads; used for toasts, analytics, the message
	 * database and progress broadcasts.
	 */
	private static Context context = Global.getInstance().getContext();
	/**
	 * The what code of the Message that onReceiveOfflineMessage hands to MessageManger's notify
	 * handler.
	 */
	private static final int IM_MESSAGESOFFLINE = 0x03;
	public static final String INTENT_ACTION_SYNC_MESSAGE = "com.yuntongxun.ecdemo_sync_message";
	public static String lastMessageId = "";
	/**
	 * Context from the most recent three-argument OnReceivedMessage call, overwritten on every
	 * call.
	 */
	private static Context pushContext;

	/**
	 * Last broadcast send percentage per message id, used by ChatManagerListener.onProgress to
	 * decide whether a new report is worth broadcasting.
	 */
	private HashMap<String, Float> msgDownloadSend = new HashMap<String, Float>();
	private boolean isFirstSync = false;
	/**
	 * Offline message count as last reported by the SDK through onOfflineMessageCount.
	 */
	private int mHistoryMsgCount = 0;
	private ECChatManager mChatManager = null;
	private ChatManagerListener mListener = null;
	public int mServicePersonVersion = 0;

	/**
	 * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
	 * and the second check stops two threads from both constructing it.
	 */
	public static YuntxChattingHelper getInstance() {
		if (sInstance == null) {
			synchronized (YuntxChattingHelper.class) {
				if (sInstance == null) {
					sInstance = new YuntxChattingHelper();
				}
			}
		}
		return sInstance;
	}

	/**
	 * The chat manager read here may be null if the SDK is not ready yet; every send path
	 * refreshes it through checkChatManager and checks it for null.
	 */
	private YuntxChattingHelper() {

		mChatManager = YuntxCoreHelper.getECChatManager();
		mListener = new ChatManagerListener();

	}

	/**
	 * Re-reads the manager so that one created after this singleton is picked up before a send.
	 */
	private void checkChatManager() {
		mChatManager = YuntxCoreHelper.getECChatManager();
	}

	/***************** imservice发消息接口 ************************/

	/**
	 * 发送文本消息
	 * 
	 * @param im_account
	 * @param sessionid
	 * @param content
	 * @return
	 */
	public static long sendECMessageYun(String im_account, String sessionid,
			String content) {
		// Delegates with empty user data.
		return sendECMessageYun(im_account, sessionid, content, "");
	}

	/**
	 * 发送文本消息
	 * 
	 * @param im_account
	 * @param sessionId
	 * @param content
	 * @param userdate
	 * @return
	 */
	public static long sendECMessageYun(String im_account, String sessionId,
			String content, String userdate) {
		// The location analytics event is recorded before the initialization check, so it is
		// counted even when the send then stops at the toast.
		if (YuntxImUtil.isLocationMessage(userdate)) {

			if (YuntxImUtil.IsGroupMessage(sessionId)) {
				MobileArkUAAAgent.getInstance(context).onEvent(
						"MP_GROUPLOCATION_SEND",
						UAANickNames.MP_GROUPLOCATION_SEND,
						ActivityUtil.isPad(context) ? "MessageChatPadFragment"
								: "MessageChatActivity");
			} else {
				MobileArkUAAAgent.getInstance(context).onEvent(
						"MP_LOCATION_SEND",
						UAANickNames.MP_LOCATION_SEND,
						ActivityUtil.isPad(context) ? "MessageChatPadFragment"
								: "MessageChatActivity");
			}
		}
		// When the SDK is not initialized, only a toast is shown; no message is built and nothing
		// is posted locally.
		if (!ECDevice.isInitialized()) {
			Toast.makeText(context, R.string.toast_im_notinit,
					Toast.LENGTH_SHORT).show();
			return 0;
		} else {
			ECMessage msg = ECMessage
					.createECMessage(ECMessage.Type.TXT);
			msg.setForm(im_account);
			msg.setMsgTime(System.currentTimeMillis());
			msg.setTo(sessionId);
			msg.setSessionId(sessionId);
			msg.setDirection(ECMessage.Direction.SEND);
			// 创建消息体
			ECTextMessageBody msgBody = new ECTextMessageBody(content);
			msg.setBody(msgBody);
			// The manager is refreshed before it is read on the next line.
			YuntxChattingHelper.getInstance().checkChatManager();
			ECChatManager manager = YuntxChattingHelper.getInstance().mChatManager;
			msg.setUserData(YuntxImUtil.setGroupUserData(userdate, sessionId));
			// With a manager the status is SENDING and the result arrives at the shared mListener;
			// without one the status is FAILED and nothing reaches the server, yet the local copy
			// below is still posted.
			if (manager != null) {
				msg.setMsgStatus(ECMessage.MessageStatus.SENDING);
				manager.sendMessage(msg,
						YuntxChattingHelper.getInstance().mListener);
				// 自己发送0
			} else {
				msg.setMsgStatus(ECMessage.MessageStatus.FAILED);
			}
			// Posts the local copy converted with flag 0, the flag this class uses for outgoing
			// messages (1 for received, 2 for send results); the group flag comes from the session
			// id.
			MessageManger.getInstance().postReceiveMessage(
					YuntxImUtil.EcmessageToBaseMsg(msg, 0),
					YuntxImUtil.IsGroupMessage(sessionId), false, false);
		}
		// Returns 0 on every path, including the uninitialized and failed cases.
		return 0;
	}

	/**
	 * 发送文本消息带返回值
	 * 
	 * @param im_account
	 * @param sessionid
	 * @param content
	 * @param userdate
	 * @param onSendMessageListener
	 * @return
	 */
	public static long sendECMessageWithResultYun(String im_account,
			String sessionid, String content, String userdate,
			ECChatManager.OnSendMessageListener onSendMessageListener) {
		// Unlike the other send methods, this one returns -1 when the SDK is not initialized.
		if (!ECDevice.isInitialized()) {
			Toast.makeText(context, R.string.toast_im_notinit,
					Toast.LENGTH_SHORT).show();
			return -1;
		} else {
			ECMessage msg = ECMessage
					.createECMessage(ECMessage.Type.TXT);
			msg.setForm(im_account);
			msg.setMsgTime(System.currentTimeMillis());
			msg.setTo(sessionid);
			msg.setSessionId(sessionid);
			msg.setDirection(ECMessage.Direction.SEND);
			// 创建消息体
			ECTextMessageBody msgBody = new ECTextMessageBody(content);
			msg.setBody(msgBody);
			YuntxChattingHelper.getInstance().checkChatManager();
			ECChatManager manager = YuntxChattingHelper.getInstance().mChatManager;
			msg.setUserData(YuntxImUtil.setGroupUserData(userdate, sessionid));
			int result;
			// The result is 0 when the message is handed to the manager and -1 otherwise. The
			// caller's listener, not mListener, gets the send result, so updateMsgAftersendResult
			// is not called from this class for this message.
			if (manager != null) {
				msg.setMsgStatus(ECMessage.MessageStatus.SENDING);
				manager.sendMessage(msg, onSendMessageListener);
				// 自己发送0
				result = 0;
			} else {
				result = -1;
				msg.setMsgStatus(ECMessage.MessageStatus.FAILED);
			}
			MessageManger.getInstance().postReceiveMessage(
					YuntxImUtil.EcmessageToBaseMsg(msg, 0),
					YuntxImUtil.IsGroupMessage(sessionid), false, false);
			return result;
		}
	}

	/**
	 * 发送图片消息
	 * 
	 * @param im_account
	 * @param sessionid
	 * @param filePath
	 * @return
	 */
	public static long sendImageMessageYun(String im_account, String sessionid,
			String filePath, boolean isOrigal) {
		// Analytics are recorded before the initialization check, so they are counted even when
		// the send is refused.
		if (YuntxImUtil.IsGroupMessage(sessionid)) {
			MobileArkUAAAgent.getInstance(context).onEvent(
					"MP_GROUPIMAGE_SEND",
					UAANickNames.MP_GROUPIMAGE_SEND,
					ActivityUtil.isPad(context) ? "MessageChatPadFragment"
							: "MessageChatActivity");
		} else {
			MobileArkUAAAgent.getInstance(context).onEvent(
					"MP_IMAGE_SEND", UAANickNames.MP_IMAGE_SEND,
					ActivityUtil.isPad(context) ? "MessageChatPadFragment"
							: "MessageChatActivity");
		}
		if (!ECDevice.isInitialized()) {
			Toast.makeText(context, R.string.toast_im_notinit,
					Toast.LENGTH_SHORT).show();
			return 0;
		} else {
			// 创建消息对象
			ECMessage msg = ECMessage
					.createECMessage(ECMessage.Type.IMAGE);
			msg.setForm(im_account);
			msg.setMsgTime(System.currentTimeMillis());
			msg.setTo(sessionid);
			msg.setSessionId(sessionid);
			msg.setDirection(ECMessage.Direction.SEND);
			ECImageMessageBody msgBody = new ECImageMessageBody();
			msgBody.setFileName(IMUtil.getFilename(filePath));
			// 文件拓展名
			msgBody.setFileExt(IMUtil.getExtensionName(filePath));
			msgBody.setLocalUrl(filePath);
			msg.setBody(msgBody);
			msg.setUserData(YuntxImUtil.setGroupUserData("", sessionid));
			YuntxChattingHelper.getInstance().checkChatManager();

			// Both a saved copy path and a thumbnail path are requested. Only when both are
			// non-null do they replace filePath as the local URL and set the thumbnail; otherwise
			// the body keeps filePath and has no thumbnail.
			String imagePath = YuntxImUtil.saveImageLocal(sessionid, filePath,
					isOrigal);
			String smallImagePath = YuntxImUtil.createSmallImage(filePath,
					sessionid);
			if (smallImagePath != null && imagePath != null) {
				msgBody.setLocalUrl(imagePath);
				msgBody.setThumbnailFileUrl(smallImagePath);
			}
			ECChatManager manager = YuntxChattingHelper.getInstance().mChatManager;
			if (manager != null) {
				msg.setMsgStatus(ECMessage.MessageStatus.SENDING);
				manager.sendMessage(msg,
						YuntxChattingHelper.getInstance().mListener);
				// 自己发送0
			} else {
				msg.setMsgStatus(ECMessage.MessageStatus.FAILED);
			}
			MessageManger.getInstance().postReceiveMessage(
					YuntxImUtil.EcmessageToBaseMsg(msg, 0),
					YuntxImUtil.IsGroupMessage(sessionid), false, false);
		}
		return 0;
	}

	/**
	 * 发送文件消息
	 * 
	 * @param im_account
	 * @param sessionid
	 * @param filePath
	 * @return
	 */
	public static long sendFileMessageYun(String im_account, String sessionid,
			String filePath) {
		if (YuntxImUtil.IsGroupMessage(sessionid)) {
			MobileArkUAAAgent.getInstance(context).onEvent(
					"MP_GROUPFILE_SEND",
					UAANickNames.MP_GROUPFILE_SEND,
					ActivityUtil.isPad(context) ? "MessageChatPadFragment"
							: "MessageChatActivity");
		} else {
			MobileArkUAAAgent.getInstance(context).onEvent(
					"MP_FILE_SEND", UAANickNames.MP_FILE_SEND,
					ActivityUtil.isPad(context) ? "MessageChatPadFragment"
							: "MessageChatActivity");
		}
		if (!ECDevice.isInitialized()) {
			Toast.makeText(context, R.string.toast_im_notinit,
					Toast.LENGTH_SHORT).show();
			return 0;
		} else {
			// 创建消息对象
			ECMessage msg = ECMessage
					.createECMessage(ECMessage.Type.FILE);
			msg.setForm(im_account);
			msg.setMsgTime(System.currentTimeMillis());
			msg.setTo(sessionid);
			msg.setSessionId(sessionid);
			msg.setDirection(ECMessage.Direction.SEND);
			// 创建消息体
			ECFileMessageBody msgBody = new ECFileMessageBody();
			msgBody.setFileName(IMUtil.getFilename(filePath));
			msgBody.setFileExt(IMUtil.getExtensionName(filePath));
			// java.io.File.length returns 0 for a missing file, so the declared length is then 0.
			File localfile = new File(filePath);
			msgBody.setLength(localfile.length());
			msgBody.setLocalUrl(filePath);
			msgBody.setIsCompress(false);
			msg.setBody(msgBody);
			// The user data first marks the message as a file through setFileFromUserData, then
			// adds group information.
			msg.setUserData(YuntxImUtil
					.setGroupUserData(YuntxImUtil.setFileFromUserData(""),sessionid));
			YuntxChattingHelper.getInstance().checkChatManager();
			ECChatManager manager = YuntxChattingHelper.getInstance().mChatManager;
			if (manager != null) {
				msg.setMsgStatus(ECMessage.MessageStatus.SENDING);
				manager.sendMessage(msg,
						YuntxChattingHelper.getInstance().mListener);
				// 自己发送0
			} else {
				msg.setMsgStatus(ECMessage.MessageStatus.FAILED);
			}
			MessageManger.getInstance().postReceiveMessage(
					YuntxImUtil.EcmessageToBaseMsg(msg, 0),
					YuntxImUtil.IsGroupMessage(sessionid), false, false);
		}

		return 0;
	}

	/**
	 * 发送小视屏消息
	 * 
	 * @param im_account
	 * @param sessionid
	 * @param filePath
	 * @return
	 */
	public static long sendShortVideoMessageYun(String im_account,
			String sessionid, String filePath, String thumbnailPath) {
		if (YuntxImUtil.IsGroupMessage(sessionid)) {
			MobileArkUAAAgent.getInstance(context).onEvent(
					"MP_GROUPVOIDE_SEND",
					UAANickNames.MP_GROUPVOIDE_SEND,
					ActivityUtil.isPad(context) ? "MessageChatPadFragment"
							: "MessageChatActivity");
		} else {
			MobileArkUAAAgent.getInstance(context).onEvent(
					"MP_VOIDE_SEND", UAANickNames.MP_VOIDE_SEND,
					ActivityUtil.isPad(context) ? "MessageChatPadFragment"
							: "MessageChatActivity");
		}

		if (!ECDevice.isInitialized()) {
			Toast.makeText(context, R.string.toast_im_notinit,
					Toast.LENGTH_SHORT).show();
			return 0;
		} else {
			// 创建消息对象
			ECMessage msg = ECMessage
					.createECMessage(ECMessage.Type.FILE);
			msg.setForm(im_account);
			msg.setMsgTime(System.currentTimeMillis());
			msg.setTo(sessionid);
			msg.setSessionId(sessionid);
			msg.setDirection(ECMessage.Direction.SEND);
			// 创建消息体
			ECFileMessageBody msgBody = new ECFileMessageBody();
			msgBody.setFileName(IMUtil.getFilename(filePath));
			// 文件拓展名
			msgBody.setFileExt(IMUtil.getExtensionName(filePath));
			File localfile = new File(filePath);
			msgBody.setLength(localfile.length());
			msgBody.setLocalUrl(filePath);
			msgBody.setIsCompress(false);
			msg.setBody(msgBody);
			String userdate=YuntxImUtil.getsmallvideoJsondate("0", thumbnailPath);
			msg.setUserData(YuntxImUtil.setGroupUserData(userdate, sessionid));
			YuntxChattingHelper.getInstance().checkChatManager();
			ECChatManager manager = YuntxChattingHelper.getInstance().mChatManager;
			if (manager != null) {
				msg.setMsgStatus(ECMessage.MessageStatus.SENDING);
				manager.sendMessage(msg,
						YuntxChattingHelper.getInstance().mListener);
				// 自己发送0
			} else {
				msg.setMsgStatus(ECMessage.MessageStatus.FAILED);
			}
			MessageManger.getInstance().postReceiveMessage(
					YuntxImUtil.EcmessageToBaseMsg(msg, 0),
					YuntxImUtil.IsGroupMessage(sessionid), false, false);
		}
		return 0;
	}

	/**
	 * Builds an unsent voice message from GlobalConfig.im_account to the session, whose file is
	 * mAmrPathName inside IMUtil.sendAudioSaveFile(sessionid). The caller passes the result to
	 * sendECMessage.
	 */
	public static ECMessage creatAudioMessage(String sessionid,
			String mAmrPathName) {
		ECMessage message = ECMessage
				.createECMessage(ECMessage.Type.VOICE);

		// 发送者
		message.setForm(GlobalConfig.im_account);
		// 接收者
		message.setTo(sessionid);
		message.setSessionId(sessionid);
		message.setDirection(ECMessage.Direction.SEND);
		message.setUserData("ext=amr");
		message.setMsgTime(System.currentTimeMillis());
		ECVoiceMessageBody messageBody = new ECVoiceMessageBody(new File(
				IMUtil.sendAudioSaveFile(sessionid), mAmrPathName), 0);
		message.setBody(messageBody);
		message.setUserData(YuntxImUtil.setGroupUserData("",sessionid));
		return message;
	}

	/**
	 * 发送录音消息
	 * 
	 * @param msg
	 * @return
	 */
	public static long sendECMessage(ECMessage msg) {
		if (YuntxImUtil.IsGroupMessage(msg.getSessionId())) {
			MobileArkUAAAgent.getInstance(context).onEvent(
					"MP_GROUPVOICE_SEND",
					UAANickNames.MP_GROUPVOICE_SEND,
					ActivityUtil.isPad(context) ? "MessageChatPadFragment"
							: "MessageChatActivity");
		} else {
			MobileArkUAAAgent.getInstance(context).onEvent(
					"MP_VOICE_SEND", UAANickNames.MP_VOICE_SEND,
					ActivityUtil.isPad(context) ? "MessageChatPadFragment"
							: "MessageChatActivity");
		}
		if (!ECDevice.isInitialized()) {
			Toast.makeText(context, R.string.toast_im_notinit,
					Toast.LENGTH_SHORT).show();
			return 0;
		} else {
			YuntxChattingHelper.getInstance().checkChatManager();
			ECChatManager manager = YuntxChattingHelper.getInstance().mChatManager;
			// The send time is reset and the user data re-wrapped only when a manager exists; a
			// failed message keeps the time and user data set when it was created.
			if (manager != null) {
				L.d("voice", "doProcesOperationRecordOver1");
				msg.setMsgTime(System.currentTimeMillis());
				msg.setUserData(YuntxImUtil.setGroupUserData(
						msg.getUserData(), msg.getSessionId()));
				msg.setMsgStatus(ECMessage.MessageStatus.SENDING);
				manager.sendMessage(msg,
						YuntxChattingHelper.getInstance().mListener);
				// 自己发送0
			} else {
				msg.setMsgStatus(ECMessage.MessageStatus.FAILED);
			}
			MessageManger.getInstance().postReceiveMessage(
					YuntxImUtil.EcmessageToBaseMsg(msg, 0),
					YuntxImUtil.IsGroupMessage(msg.getSessionId()), false, false);
		}
		return 0;
	}

	/***************** 接收消息 *********************************************************/
	@Override
	public void OnReceivedMessage(ECMessage msg) {
		// Skips null messages and those that MessageManger recognizes as sent by this user. The
		// time is replaced with the local receive time, and the message is posted with flag 1
		// before being handed to YuntxDownload.
		if (msg != null && !MessageManger.getInstance().isMysendmessage(msg)) {
			msg.setMsgTime(System.currentTimeMillis());
			MessageManger.getInstance().postReceiveMessage(
					YuntxImUtil.EcmessageToBaseMsg(msg, 1),
					YuntxImUtil.IsGroupMessage(msg.getSessionId()), false, false);
			YuntxImUtil.YuntxDownload(msg);
		}
	}

	/**
	 * 离线消息接收
	 */
	public void OnReceivedMessage(ECMessage msg, boolean ispuhsh,
			Context icontext) {
		// The context is stored before the null and self-sent checks, so it is updated even when
		// the message is ignored.
		pushContext = icontext;
		if (msg != null && !MessageManger.getInstance().isMysendmessage(msg)) {
			YuntxBaseMsg yuntxBaseMsg = YuntxImUtil.EcmessageToBaseMsg(msg, 1);
			// A notification is shown unless the sender equals the offline login name; the message
			// is saved through saveYuntxOffLineMsg in either case.
			if (!msg.getForm().equals(IMUtil.getMineOfflineLoginName())) {
				imShowNotify.showNotification(yuntxBaseMsg, pushContext);
			}
			YuntxMsgManger.getInstance(context).saveYuntxOffLineMsg(
					yuntxBaseMsg, 17, null);
		}
	}

	/***************************************************** 群公告 *******************************************************************/
	@Override
	public void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage notice) {
		if (notice != null) {
			YuntxGroupNoticeHelper.handleGroupNoticeMessage(notice);
		}
	}

	@Override
	public void onServicePersonVersion(int version) {
		mServicePersonVersion = version;
	}

	/**
	 * 从呼叫中心接收的消息
	 */
	@Override
	public void onReceiveDeskMessage(ECMessage msg) {
	}

	@Override
	public void onSoftVersion(String version, int updateMode) {
	}

	/**
	 * The download listener callbacks do nothing; send progress is handled by
	 * ChatManagerListener.onProgress instead.
	 */
	@Override
	public void onDownloadMessageComplete(ECError error, ECMessage message) {
	}

	@Override
	public void onProgress(String msgId, int totalByte, int progressByte) {
	}

	@Override
	public void onReceiveMessageNotify(ECMessageNotify notify) {
	}

	/**
	 * 发送消息回调
	 * 
	 */
	private class ChatManagerListener implements ECChatManager.OnSendMessageListener {
		/**
		 * Non-200 error codes are only logged. Whatever the outcome, the time is reset and the
		 * message, converted with flag 2, goes to updateMsgAftersendResult, so the stored record
		 * takes on the status the SDK set.
		 */
		@Override
		public void onSendMessageComplete(ECError error, ECMessage message) {
			if (message != null) {
				if (message != null) {
					if (error.errorCode != 200) {
						L.debugIMMessage(TAG + message.getMsgStatus()
								+ "_发送结果" + message.getMsgId()
								+ error.errorCode + ":" + error.errorMsg);
					}
					message.setMsgTime(System.currentTimeMillis());
					MessageManger.getInstance().updateMsgAftersendResult(
							YuntxImUtil.EcmessageToBaseMsg(message, 2),
							YuntxImUtil.IsGroupMessage(message.getSessionId()));
				}
			}
		}

		@Override
		public void onProgress(final String msgId, final int total,
				final int progress) {
			// Percentage of bytes sent, computed in integers before the cast. For example,
			// progress 30 of total 200 gives 30*100/200 = 15, stored as 15.0.
			float Progress = (float) (progress * 100 / total);// 当前进度
			// The first report for an id is always stored and broadcast. A later one is dropped
			// unless it is at least 5 points above the last broadcast or exactly 100. With a last
			// value of 15, a report of 18 is dropped (13 < 15), while 20 passes (15 is not < 15).
			if (!msgDownloadSend.containsKey(msgId)) {
				msgDownloadSend.put(msgId, Progress);
			} else {
				if (Progress - 5 < msgDownloadSend.get(msgId)
						&& Progress != 100) {
					return;
				}
			}

			msgDownloadSend.put(msgId, Progress);

			// 更新数据库progres
			YuntxMsgManger.getInstance(context).updateMsgProgress(msgId,
					Progress, 1, 0, null);

			// Receivers of refresh_progress_action tell send progress from download progress by
			// issend=true; isComplete stays false even at 100.
			Intent it = new Intent();
			it.setAction("refresh_progress_action");
			it.putExtra("issend", true);
			it.putExtra("messageid", msgId);
			it.putExtra("isComplete", false);
			it.putExtra("progress", Progress);
			context.sendBroadcast(it);
		}
	}

	/******************************************** IM离线消息接收 ***********************************/
	@Override
	public void onOfflineMessageCount(int count) {
		mHistoryMsgCount = count;
	}

	@Override
	public int onGetOfflineMessage() {

		return -1;
	}

	@Override
	public void onReceiveOfflineMessage(List<ECMessage> msgs) {
		// A null batch is dropped. Otherwise the list goes to MessageManger's notify handler as
		// msg.obj under IM_MESSAGESOFFLINE, delivered after a 1000 ms delay.
		if (msgs != null) {
			Message msg = new Message();
			msg.what = IM_MESSAGESOFFLINE;
			msg.obj = msgs;
			MessageManger.getInstance().mNotifyHandler.sendMessageDelayed(msg,
					1000);
		}
	}

	@Override
	public void onReceiveOfflineMessageCompletion() {

	}
}
