/*
 * Sends the user's outgoing instant messages through IMStoreService: text, notices, images,
 * documents, voice, short video, read receipts, delete commands and typing status. Most sends
 * build a DialogKey from the account and session id and then call the store. If the store returns
 * a message, its localseq goes into FhimMessageListener.sendMessagesMap. Visible kinds also pass a
 * converted copy to MessageManger. A null result stops the rest of the method. One shared instance
 * comes from getInstance, and all methods share the context that Global supplies when the class
 * loads.
 */
package com.welmerex.im.fhim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imManger.MessageManger;
import com.welmerex.imsdk.network.IMCommCallbacks;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.utils.FileUtil;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.rtc.service.store.dataobj.DialogKey;
import com.welmerex.rtc.service.store.dataobj.content.ContentParser;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.IMUtil;
import com.welmerex.util.L;
import com.welmerex.util.UAANickNames;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;

import java.io.File;

public class FhimMessage_send {
	private static final String TAG = FhimMessage_send.class.getSimpleName();
	/**
	 * Read once in the static initializer below. The location analytics events and the pad check
	 * use it.
	 */
	private static Context mCcontext;
	/**
	 * Volatile so that the double-checked creation in getInstance shows other threads a fully
	 * constructed object.
	 */
	private static volatile FhimMessage_send instance = null;

	static {
		mCcontext = Global.getInstance().getContext();
	}

	private FhimMessage_send() {
	}

	/**
	 * The first check skips locking once the instance exists. The second check, under the class
	 * lock, keeps two racing threads from each creating one.
	 */
	public static FhimMessage_send getInstance() {
		if (instance == null) {
			synchronized (FhimMessage_send.class) {
				if (instance == null) {
					instance = new FhimMessage_send();
				}
			}
		}
		return instance;
	}

	// 发送文本消息
	public void sendTextMessage(String im_account, String sessionId,
			String content, String userdate) {
		DialogKey dialogKey = FhimUtils.getSendMsgDialog(im_account, sessionId);
		// Location sends are recognised from userdate and logged as an analytics event. The
		// session id chooses the group or single event, and the pad check chooses the screen name.
		if (YuntxImUtil.isLocationMessage(userdate)) {
			if (YuntxImUtil.IsGroupMessage(sessionId)) {
				MobileArkUAAAgent.getInstance(mCcontext).onEvent(
						"MP_GROUPLOCATION_SEND",
						UAANickNames.MP_GROUPLOCATION_SEND,
						ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
								: "MessageChatActivity");
			} else {
				MobileArkUAAAgent.getInstance(mCcontext).onEvent(
						"MP_LOCATION_SEND",
						UAANickNames.MP_LOCATION_SEND,
						ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
								: "MessageChatActivity");
			}
		}

		IMCommNormalMessage msg = IMStoreService.instance
				.sendTextMessageToUser(dialogKey, content, userdate);
		if (msg != null) {
			// Status 1 is set before the message is recorded and posted below.
			msg.sendingStatus = 1;
		} else {
			return;
		}
		// The map is keyed by localseq turned into a string, with the fixed value "true" marking
		// this send.
		FhimMessageListener.sendMessagesMap.put("" + msg.localseq, "true");
		// Passes the converted message (built with argument 0) to MessageManger, along with
		// whether msg.group denotes a group; both trailing flags are false.
		MessageManger.postReceiveMessage(
				FhimUtils.IMCommToBaseMsg(msg, 0),
				FhimUtils.isGroup(msg.group), false, false);
	}

	/**
	 * Works like sendTextMessage but reports through listener. A null message calls onFailed at
	 * once; otherwise the listener is stored under the message's localseq.
	 */
	public void sendTextMessageHtml5(String im_account, String sessionId,
			String content, String userdate, SendMessageListener listener) {
		DialogKey dialogKey = FhimUtils.getSendMsgDialog(im_account, sessionId);
		if (YuntxImUtil.isLocationMessage(userdate)) {
			if (YuntxImUtil.IsGroupMessage(sessionId)) {
				MobileArkUAAAgent.getInstance(mCcontext).onEvent(
						"MP_GROUPLOCATION_SEND",
						UAANickNames.MP_GROUPLOCATION_SEND,
						ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
								: "MessageChatActivity");
			} else {
				MobileArkUAAAgent.getInstance(mCcontext).onEvent(
						"MP_LOCATION_SEND",
						UAANickNames.MP_LOCATION_SEND,
						ActivityUtil.isPad(mCcontext) ? "MessageChatPadFragment"
								: "MessageChatActivity");
			}
		}
		IMCommNormalMessage msg = IMStoreService.instance
				.sendTextMessageToUser(dialogKey, content, userdate);
		if (msg != null) {
			msg.sendingStatus = 1;
		} else {
			listener.onFailed("error: msg is null");
			return;
		}
		// Both maps use the same localseq string key, so the listener entry and the send marker
		// stay paired.
		FhimMessageListener.sendMessagesMapHtml5.put("" + msg.localseq,
				listener);
		FhimMessageListener.sendMessagesMap.put("" + msg.localseq, "true");
		MessageManger.postReceiveMessage(
				FhimUtils.IMCommToBaseMsg(msg, 0),
				FhimUtils.isGroup(msg.group), false, false);
	}

	// 发送通知
	public void sendNoticeTextMessage(String im_account, String sessionId,
			String content, String userdate) {
		// Notices are stored and recorded in sendMessagesMap but are never posted to
		// MessageManger.
		DialogKey dialogKey = FhimUtils.getSendMsgDialog(im_account, sessionId);
		IMCommNormalMessage msg = IMStoreService.instance.sendNoticeToUser(
				dialogKey, content, userdate);
		if (msg != null) {
			msg.sendingStatus = 1;
		} else {
			return;
		}
		FhimMessageListener.sendMessagesMap.put("" + msg.localseq, "true");
	}

	// 发送图片消息
	public void sendImageMessage(String im_account, String sessionId,
			String filePath, boolean isOrigal) {
		DialogKey dialogKey = FhimUtils.getSendMsgDialog(im_account, sessionId);
		new FhimMedioInfo();
		// The image sent is the path returned by saveImageLocal, not the picked filePath; isOrigal
		// is only passed through to it. A small image is also made from the original file.
		String imagePath = YuntxImUtil.saveImageLocal(sessionId, filePath,
				isOrigal);
		YuntxImUtil.createSmallImage(filePath, sessionId);
		IMCommNormalMessage msg = IMStoreService.instance
				.sendImageFileToUser(dialogKey, imagePath);
		if (msg != null) {
			msg.sendingStatus = 1;
		} else {
			L.debugIMMessage(TAG + " send fail");
			return;
		}
		FhimMessageListener.sendMessagesMap.put("" + msg.localseq, "true");
		MessageManger.postReceiveMessage(
				FhimUtils.IMCommToBaseMsg(msg, 0),
				FhimUtils.isGroup(msg.group), false, false);
	}

	// 发送文件
	public void sendFileMessage(String im_account, String sessionId,
			String filePath) {
		DialogKey dialogKey = FhimUtils.getSendMsgDialog(im_account, sessionId);

		File file = new File(filePath);
		// The destination is the session's IM file directory with the source file's name appended
		// directly, so /a/report.pdf becomes <dir>report.pdf. No separator is added here.
		String destfilePath = IMUtil.getImFileSavePath(sessionId)
				+ file.getName();
		File destfile = new File(destfilePath);
		FileUtil.copyFile(file, destfile);
		// User data starts from setFileFromUserData("") and then gets the session's group data
		// added to it.
		String userData = YuntxImUtil
				.setFileFromUserData("");
		userData = YuntxImUtil.setGroupUserData(userData, sessionId);
		IMCommNormalMessage msg = IMStoreService.instance.sendDocumentToUser(
				dialogKey, filePath, userData);
		Log.d(TAG, "sendDocument msg=" + msg);
		// Document sends leave sendingStatus unchanged, and ContentParser.getDocument runs on the
		// message before it is converted and posted.
		if (msg != null) {
			FhimMessageListener.sendMessagesMap.put("" + msg.localseq, "true");
			ContentParser.getDocument(msg);
			MessageManger.postReceiveMessage(
					FhimUtils.IMCommToBaseMsg(msg, 0),
					FhimUtils.isGroup(msg.group), false, false);
		}
	}

	// 发送语音消息
	public void sendVoiceMessage(String im_account, String sessionId,
			int audioLen, String filePath) {
		DialogKey dialogKey = FhimUtils.getSendMsgDialog(im_account, sessionId);
		IMCommNormalMessage msg = IMStoreService.instance.sendVoiceFileToUser(
				dialogKey, audioLen, filePath);
		if (msg != null) {
			msg.sendingStatus = 1;
		} else {
			L.debugIMMessage(TAG + " send fail");
			return;
		}
		FhimMessageListener.sendMessagesMap.put("" + msg.localseq, "true");
		MessageManger.postReceiveMessage(
				FhimUtils.IMCommToBaseMsg(msg, 0),
				FhimUtils.isGroup(msg.group), false, false);

	}

	// 发送短视频消息
	public void sendShortVideoMessage(String im_account, String sessionId,
			String filePath, String path) {
		DialogKey dialogKey = FhimUtils.getSendMsgDialog(im_account, sessionId);
		// The image at path is decoded and turned into a string that serves as the user data,
		// while filePath is sent as a document. BitmapFactory.decodeFile returns null for a file
		// it cannot decode.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		String userData = YuntxImUtil.bitmaptoString(bitmap);
		IMCommNormalMessage msg = IMStoreService.instance.sendDocumentToUser(
				dialogKey, filePath, userData);
		Log.d(TAG, "sendDocument msg=" + msg);
		if (msg != null) {
			FhimMessageListener.sendMessagesMap.put("" + msg.localseq, "true");
			ContentParser.getDocument(msg);
			MessageManger.postReceiveMessage(
					FhimUtils.IMCommToBaseMsg(msg, 0),
					FhimUtils.isGroup(msg.group), false, false);
		}else {
			// On failure the user sees a short toast instead of the message appearing.
			Toast.makeText(Global.getInstance().getContext(), "发送文件失败", Toast.LENGTH_SHORT).show();
		}

	}

	// 输入状态消息
	public void sendMessage_input(String im_account, String sessionId,
			String content, String userdate) {
		// Only sessionId is read here: it is parsed to an int, with 65535 as parseToInt's second
		// argument.
		IMStoreService.instance.sendInputStatus(
				Utils.parseToInt(sessionId, 65535),
				true, null);
	}

	// 消息已读
	public void sendMessage_MessageSeltRead(final String sessiond,
			long[] messageIds) {
		// Only result code 200 resets the session's read state; any other code leaves it as it is.
		IMStoreService.instance.setSeltMsgRead(messageIds,
				new IMCommCallbacks.SetMsgReadedCallback() {
					@Override
					public void onResult(int result, String msg) {
						if (result == 200) {
							FhimUtils.reSetSelMsgRead(sessiond);
						}
					}
				});
	}

	// 消息被其他用户读写回执
	public void sendMessage_MessageOtherRead(String sessionId, String messageId) {
		DialogKey dialogKey = FhimUtils.getSendMsgDialog(
				GlobalConfig.im_account, sessionId);
		// The receipt body is an object literal with unquoted keys. For example, account a1 and
		// message 42 give {reader:"a1",msgid:"42"}.
		String newcontent = "{reader:\"" + GlobalConfig.im_account
				+ "\",msgid:\"" + messageId + "\"}";
		IMCommNormalMessage msg = IMStoreService.instance
				.send_readreplyMessageToUser(dialogKey, newcontent, "");
		if (msg != null) {
			FhimMessageListener.sendMessagesMap.put("" + msg.localseq, "true");
		}
	}

	// 修改删除自己的消息
	public void sendMessage_ReviseSelfMessage(String sessionId, String messageId) {
		DialogKey dialogKey = FhimUtils.getSendMsgDialog(
				GlobalConfig.im_account, sessionId);
		String delete = "delete";
		// For example, message 42 gives {msgid:"42",command:"delete"}, which is sent as a revise
		// message.
		String newcontent = "{msgid:\"" + messageId + "\",command:\"" + delete
				+ "\"}";
		IMCommNormalMessage msg = IMStoreService.instance
				.send_reviseMessageToUser(dialogKey, newcontent, "");
		if (msg != null) {
			FhimMessageListener.sendMessagesMap.put("" + msg.localseq, "true");
		}
	}

}
