/*
 * Bridges the IM SDK's ECMessage objects and the app's stored YuntxBaseMsg and YuntxNoticeMsg
 * records, and adds helpers around them: mappings between SDK enums and int codes, local save
 * paths and media downloads, and builders and parsers for the JSON carried in a message's user
 * data. Incoming messages pass through EcmessageToBaseMsg and YuntxDownload. YuntxDownloadFile
 * then reports progress and completion through YuntxMsgManger, MessageManger and broadcasts. All
 * state is static: several maps are process-wide caches shared by every caller, keyed by account,
 * group id or message id, and mContext is taken from Global when the class loads.
 */
package com.welmerex.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.welmerex.im.imManger.MessageManger;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.im.iminfo.YuntxImUserStateInfo;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.pad.fragment.ContactIndexPadFragment;
import com.welmerex.mobileark.pad.fragment.MessageIndexPadFragment;
import com.welmerex.mobileark.ui.activity.im.shortview.VideoPlayFullScreenActivity;
import com.welmerex.mobileark.ui.adapter.im.ChatMsgViewAdapter;
import com.welmerex.mobileark.ui.adapter.im.ImMessageListAdapter;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.mos.contact.utils.FileUtil;
import com.welmerex.mos.contact.utils.Util;
import com.gzcentaline.mobileark.R;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECMessage.Type;
import com.yuntongxun.ecsdk.ECUserState;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroup.Permission;
import com.yuntongxun.ecsdk.im.ECGroup.Scope;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class YuntxImUtil {
	private static final String TAG = YuntxImUtil.class.getSimpleName();
	/**
	 * Application context captured once at class load. Every broadcast, toast and database lookup
	 * in this class goes through it, so Global must already hold a context before any member here
	 * is first touched.
	 */
	public static Context mContext = Global.getInstance().getContext();

	public final static String NoPersionInfomPhoto = "无此人";
	/**
	 * Progress percentage recorded per message id during downloads. onProgress compares against it
	 * to throttle updates; within this class entries are only ever added, never removed.
	 */
	private static HashMap<String, Float> msgDownloadReceive = new HashMap<String, Float>();
	/**
	 * Cache of contact details keyed by IM account and filled by getImAcountName. A null lookup
	 * result is stored as well, which is why that method queries again when it reads a null entry.
	 */
	private static HashMap<String, EnterDetailInfo> personDetailHashmap = new HashMap<String, EnterDetailInfo>();
	/**
	 * Group id to name cache filled by getGroupNameFromDB. Only groups found in the database are
	 * stored, so an unknown id is queried again on every call.
	 */
	public static HashMap<String, String> groupNameHashmap = new HashMap<String, String>();
	/**
	 * Per session id, the message id of an unread message that mentions the current user, as
	 * recorded by getAtme; an existing non-empty entry is kept.
	 */
	public static HashMap<String, String> atmeGroupHashmap = new HashMap<String, String>();
	/**
	 * Marks message ids whose media download is running. YuntxDownloadFile stores "downloading"
	 * before calling the SDK, and the completion callback removes the entry.
	 */
	public static HashMap<String, String> fileDownLoadHahmap = new HashMap<String, String>();

	// 消息类型转换
	public static int getMessageBodyType(String messagetype) {

		// Maps an ECMessage.Type name to the app's body code: TXT 1, IMAGE 2, FILE 3, VOICE 4,
		// LOCATION 5, VIDEO 6. Null or any other name keeps 1, so unknown types are treated as
		// text. Code 13 for short video is not produced here; EcmessageToBaseMsg sets it from the
		// user data.
		int MsgType = 1;
		if (null == messagetype) {

		} else if (messagetype.equals(Type.TXT.name())) {
			MsgType = 1;
		} else if (messagetype.equals(Type.IMAGE.name())) {
			MsgType = 2;
		} else if (messagetype.equals(Type.FILE.name())) {
			MsgType = 3;
		} else if (messagetype.equals(Type.VOICE.name())) {
			MsgType = 4;
		} else if (messagetype.equals(Type.LOCATION.name())) {
			MsgType = 5;
		} else if (messagetype.equals(Type.VIDEO.name())) {
			MsgType = 6;
		}
		return MsgType;

	}

	/**
	 * Converts a Permission name to 1 for AUTO_JOIN, 2 for NEED_AUTH or 3 for PRIVATE. Null and
	 * unrecognised names give 1, the same as AUTO_JOIN.
	 */
	public static int getGroupType(String Type) {

		int groupType = 1;
		if (null == Type) {
			return groupType;
		} else if (Permission.AUTO_JOIN.name().equals(Type)) {
			groupType = 1;
		} else if (Permission.NEED_AUTH.name().equals(Type)) {
			groupType = 2;
		} else if (Permission.PRIVATE.name().equals(Type)) {
			groupType = 3;
		}
		return groupType;
	}
	
	/**
	 * Inverse of the string mapping above. Any value other than 2 or 3, including 0 or negatives,
	 * yields AUTO_JOIN.
	 */
	public static ECGroup.Permission getECGroupType(int Type) {

		ECGroup.Permission groupType = Permission.AUTO_JOIN;
		if (Type == 1) {
			groupType = Permission.AUTO_JOIN;
		} else if (Type == 2) {
			groupType = Permission.NEED_AUTH;
		} else if (Type == 3) {
			groupType = Permission.PRIVATE;
		}
		return groupType;
	}

	// 消息状态转换
	public static int getMessageStaus(String messageStaus) {
		// Null or any unlisted status name keeps 0, so callers cannot tell it apart from success.
		// The chosen code is logged before it is returned.
		int MsgStaus = 0;

		// 0成功 1正在发送 -1错误 2接收
		if (null == messageStaus) {

		} else if (messageStaus.equals(ECMessage.MessageStatus.SUCCESS.name())) {
			MsgStaus = 0;
		} else if (messageStaus.equals(ECMessage.MessageStatus.SENDING.name())) {
			MsgStaus = 1;
		} else if (messageStaus.equals(ECMessage.MessageStatus.FAILED.name())) {
			MsgStaus = -1;
		} else if (messageStaus.equals(ECMessage.MessageStatus.RECEIVE.name())) {
			MsgStaus = 2;
		}
		L.d(TAG, "getMessageStaus" + MsgStaus);
		return MsgStaus;

	}

	// 群tyep转换
	public static int getGroupType(ECGroup group) {

		// Maps the group's scope to 0 for NONE, 1 for TEMP, 2 for NORMAL, 3 for NORMAL_SENIOR and
		// 4 for VIP; any other scope returns 0. The group must be non-null.
		int myGroupType = 0;
		if (Scope.NONE == group.getScope()) {
			myGroupType = 0;
		} else if (Scope.TEMP == group.getScope()) {
			myGroupType = 1;
		} else if (Scope.NORMAL == group.getScope()) {
			myGroupType = 2;
		} else if (Scope.NORMAL_SENIOR == group.getScope()) {
			myGroupType = 3;
		} else if (Scope.VIP == group.getScope()) {
			myGroupType = 4;
		} else if (Scope.NORMAL_SENIOR == group.getScope()) {
			myGroupType = 5;
			group.setScope(Scope.NORMAL_SENIOR);
		}
		return myGroupType;

	}

	// 群tyep转换
	public static Scope getGroupScope(int myGroupType) {

		// Turns an int code back into a scope: 0 NONE, 1 TEMP, 2 NORMAL, 3 and 5 NORMAL_SENIOR, 4
		// VIP. Anything else, for example 7 or -1, gives NONE.
		return (myGroupType == 0) ? Scope.NONE
				: (myGroupType == 1) ? Scope.TEMP
						: (myGroupType == 2) ? Scope.NORMAL
								: (myGroupType == 3) ? Scope.NORMAL_SENIOR
										: (myGroupType == 4) ? Scope.VIP
												: (myGroupType == 5) ? Scope.NORMAL_SENIOR
														: Scope.NONE;

	}

	// 获取 imaccount 的 name
	public static String getImAcountName(String imacount) {

		// Resolves a display name through personDetailHashmap and queries ContactFrameworkManager
		// only for accounts not yet cached. A null or empty account returns the localized no-name
		// string, and so does an account the contact framework still cannot find on a second
		// lookup.
		String string = "";
		if (StringUtils.isEmpty(imacount)) {
			string = Utils.getString(R.string.imutils_text_noname);
		} else {
			if (!personDetailHashmap.containsKey(imacount)) {
				EnterDetailInfo personDetailInfonew = ContactFrameworkManager
						.getContactInstance().getMemberByIMAccountUNControl(
								imacount);
				personDetailHashmap.put(imacount, personDetailInfonew);
			}
			EnterDetailInfo personDetailInfo = personDetailHashmap
					.get(imacount);
			// The cache may hold null for an account that was unknown when first seen, so a null
			// hit triggers a fresh query. A result found on that second query is returned but not
			// written back to the cache.
			if (personDetailInfo == null) {
				personDetailInfo = ContactFrameworkManager.getContactInstance()
						.getMemberByIMAccountUNControl(imacount);
				if (personDetailInfo == null) {
					return Utils.getString(R.string.imutils_text_noname);
				}
			}

			string = personDetailInfo.mName;
		}
		return string;

	}

	/**
	 * Builds the session-list entry for a message. Both order time and timestamp take the message
	 * time. The unread count and do-not-disturb flag start at 0 and the draft at null, so a real
	 * unread count has to be set separately.
	 */
	public static YuntxNoticeMsg msgChangtoNotice(YuntxBaseMsg yuntxMsg,
			boolean isGroup) {
		YuntxNoticeMsg yuntxNoticeMsg = new YuntxNoticeMsg();
		yuntxNoticeMsg.setSessionid(yuntxMsg.getSessionid());
		yuntxNoticeMsg.setMessageid(yuntxMsg.getMessageid());
		yuntxNoticeMsg.setSessionname(yuntxMsg.getSessionname());
		yuntxNoticeMsg.setFrom(yuntxMsg.getFrom());
		yuntxNoticeMsg.setSendername(yuntxMsg.getSendername());
		yuntxNoticeMsg.setIsgroup(isGroup ? 1 : 0);
		yuntxNoticeMsg.setIsnodisturb(0);
		yuntxNoticeMsg.setMessagebodytype(yuntxMsg.getMessagebodytype());
		yuntxNoticeMsg.setMessagestate(yuntxMsg.getMessagestate());
		yuntxNoticeMsg.setText(yuntxMsg.getText());
		yuntxNoticeMsg.setDraft(null);
		yuntxNoticeMsg.setOrdertime(yuntxMsg.getTimestamp());
		yuntxNoticeMsg.setTimestamp(yuntxMsg.getTimestamp());
		yuntxNoticeMsg.setUnreadcount(0);
		return yuntxNoticeMsg;
	}

	/**
	 * Converts an SDK message into the app's stored form. messageFrom 1 marks a newly received
	 * message, stored as unplayed and unread; any other value marks it read. For media messages
	 * with a remote URL, the body's file name is cut to its base name and its local paths are
	 * rewritten under the session's save folders. These changes are made on the passed ECMessage
	 * body itself, not on a copy.
	 */
	public static YuntxBaseMsg EcmessageToBaseMsg(ECMessage msg,
			int messageFrom) {
		boolean isGroup = IsGroupMessage(msg.getSessionId());
		YuntxBaseMsg yuntxmsg = new YuntxBaseMsg();
		yuntxmsg.setMessageid(msg.getMsgId());
		yuntxmsg.setSessionid(msg.getSessionId());
		// Group session names prefer the group name carried in the user data JSON and fall back to
		// the local database. Single chats use the sender's nickname, or the session id when there
		// is none.
		if (isGroup) {
			String groupname = getGroupnameByJson(msg.getUserData());
			if (!TextUtils.isEmpty(groupname)) {
				yuntxmsg.setSessionname(groupname);
			} else {
				yuntxmsg.setSessionname(getGroupNameFromDB(msg.getSessionId()));
			}
		} else if (StringUtils.isNotEmpty(msg.getNickName())) {
			yuntxmsg.setSessionname(msg.getNickName());
		} else {
			yuntxmsg.setSessionname(msg.getSessionId());
		}
		yuntxmsg.setFrom(msg.getForm());
		if (StringUtils.isNotEmpty(msg.getNickName())) {
			yuntxmsg.setSendername(msg.getNickName());
		} else {
			yuntxmsg.setSendername(msg.getForm());
		}
		yuntxmsg.setTo(msg.getTo());
		yuntxmsg.setTimestamp(msg.getMsgTime());
		yuntxmsg.setMessagebodytype(getMessageBodyType(msg.getType().name()));
		// A non-empty smallvideo thumb in the user data overrides the body type with 13, the
		// short-video code, whatever the SDK type is, and copies the user data.
		if(!"".equals(YuntxImUtil.getSmallVideoString(msg.getUserData()))){
			yuntxmsg.setMessagebodytype(13);
			yuntxmsg.setUserdata(msg.getUserData());
		}
		yuntxmsg.setMessagestate(getMessageStaus(msg.getMsgStatus().name()));
		L.d(TAG,
				getMessageStaus(msg.getMsgStatus().name())
						+ "EcmessageToBaseMsg");
		// A failed text message is stored with state 3 instead of -1; failed messages of other
		// types keep -1.
		if (yuntxmsg.getMessagestate() == -1
				&& yuntxmsg.getMessagebodytype() == 1) {
			yuntxmsg.setMessagestate(3);
		}
		if (messageFrom == 1) {
			yuntxmsg.setIsplay(0);
			yuntxmsg.setIsread(0);
			// A new message for the session shown in the pad's right pane counts as already read,
			// but only while the main activity's current fragment is the message index.
			if (IMUtil.padRightFragmentSessionid.equals(msg.getSessionId())) {
				MainPadActivity panal = (MainPadActivity) ActivityManager
						.getScreenManager().getMainActivity();
				if (panal.getCurrentFragment() instanceof MessageIndexPadFragment) {
					yuntxmsg.setIsread(1);
				}
			}
		} else {
			yuntxmsg.setIsread(1);
		}

		if (msg.getType() == ECMessage.Type.TXT) {
			ECTextMessageBody textMessageBody = (ECTextMessageBody) msg
					.getBody();
			yuntxmsg.setText(textMessageBody.getMessage());
			if (StringUtils.isNotEmpty(msg.getUserData())) {
				yuntxmsg.setUserdata(msg.getUserData());
			}
		} else if (YuntxImUtil.getMessageBodyType(msg.getType().name()) == 2) {
			ECImageMessageBody body = (ECImageMessageBody) msg.getBody();
			if (body.getRemoteUrl() != null) {
				yuntxmsg.setRemotepath(body.getRemoteUrl());
				body.setFileName(baseFileName(body.getFileName()));
				body.setLocalUrl(IMUtil.getImageSavePath(msg
								.getSessionId()) + body.getFileName());
				body.setThumbnailFileUrl(IMUtil.getImageSavePath(msg
						.getSessionId()) + "small_" + body.getFileName());
			}
			yuntxmsg.setText(Utils.getString(R.string.im_messagetype_image));
			yuntxmsg.setThumbnaillocalpath(body.getThumbnailFileUrl());
			yuntxmsg.setLocalpath(body.getLocalUrl());
			yuntxmsg.setFilename(body.getFileName());
		} else if (YuntxImUtil.getMessageBodyType(msg.getType().name()) == 3) {
			ECFileMessageBody body = (ECFileMessageBody) msg.getBody();
			if (body.getRemoteUrl() != null) {
				yuntxmsg.setRemotepath(body.getRemoteUrl());
				body.setFileName(baseFileName(body.getFileName()));
				body.setLocalUrl(IMUtil.getImFileSavePath(msg.getSessionId())
						+ body.getFileName());
			}
			yuntxmsg.setText(Utils.getString(R.string.im_messagetype_file));
			if (!"".equals(YuntxImUtil.getSmallVideoString(msg.getUserData()))) {
				yuntxmsg.setText(Utils.getString(R.string.im_messagetype_video));
				yuntxmsg.setThumbnaillocalpath(VideoPlayFullScreenActivity.thumbnailVideoPath);
			}

			yuntxmsg.setLocalpath(body.getLocalUrl());
			yuntxmsg.setFilename(body.getFileName());
			yuntxmsg.setFilelength("" + body.getLength());
			if (StringUtils.isNotEmpty(msg.getUserData())) {
				yuntxmsg.setUserdata(msg.getUserData());
			}
		} else if (msg.getType() == ECMessage.Type.VOICE) {
			ECVoiceMessageBody body = (ECVoiceMessageBody) msg.getBody();
			if (body.getRemoteUrl() != null) {
				yuntxmsg.setRemotepath(body.getRemoteUrl());
				body.setFileName(baseFileName(body.getFileName()));
				body.setLocalUrl(new File(
						IMUtil.sendAudioSaveFile(msg.getSessionId()),
						body.getFileName()).getAbsolutePath());
			}
			yuntxmsg.setText(Utils.getString(R.string.im_messagetype_voice));
			yuntxmsg.setFilename(body.getFileName());
			yuntxmsg.setLocalpath(body.getLocalUrl());
			yuntxmsg.setDuration(getAudioLength(IMUtil
					.getAudioSavePath(msg.getSessionId()) + body.getFileName()));
		}
		return yuntxmsg;
	}

	/**
	 * Rebuilds a received FILE message from a stored record so it can be handed back to the SDK.
	 * The sender is set to the current account and the time to now rather than to the stored
	 * values, and the user data is carried over.
	 */
	public static ECMessage BaseMsgToEcmessage(YuntxBaseMsg yuntxmsg) {
		ECMessage message = ECMessage.createECMessage(Type.FILE);
		message.setForm(GlobalConfig.im_account);
		message.setTo(yuntxmsg.getSessionid());
		message.setMsgId(yuntxmsg.getMessageid());
		message.setMsgStatus(ECMessage.MessageStatus.RECEIVE);
		message.setSessionId(yuntxmsg.getSessionid());
		message.setDirection(ECMessage.Direction.RECEIVE);
		message.setMsgTime(System.currentTimeMillis());
		ECFileMessageBody messageBody = new ECFileMessageBody();
		messageBody.setRemoteUrl(yuntxmsg.getRemotepath());
		messageBody.setFileName(yuntxmsg.getFilename());
		messageBody.setLocalUrl(yuntxmsg.getLocalpath());
		message.setBody(messageBody);
		message.setUserData(yuntxmsg.getUserdata());
		return message;
	}

	/**
	 * Image variant: keeps the stored sender and recipient, stamps the current time, and carries
	 * no user data.
	 */
	public static ECMessage BaseMsgToEcmessageImage(YuntxBaseMsg yuntxmsg) {
		ECMessage message = ECMessage.createECMessage(Type.IMAGE);
		message.setForm(yuntxmsg.getFrom());
		message.setTo(yuntxmsg.getTo());
		message.setMsgId(yuntxmsg.getMessageid());
		message.setMsgStatus(ECMessage.MessageStatus.RECEIVE);
		message.setSessionId(yuntxmsg.getSessionid());
		message.setDirection(ECMessage.Direction.RECEIVE);
		message.setMsgTime(System.currentTimeMillis());
		ECImageMessageBody messageBody = new ECImageMessageBody();
		messageBody.setRemoteUrl(yuntxmsg.getRemotepath());
		messageBody.setFileName(yuntxmsg.getFilename());
		messageBody.setLocalUrl(yuntxmsg.getLocalpath());
		message.setBody(messageBody);
		return message;
	}

	/**
	 * Creates a FILE message, then switches its type to VIDEO while keeping a file body.
	 * YuntxDownloadOffLineMessage uses it for short videos to reach the remote URL.
	 */
	public static ECMessage BaseMsgToEcmessageFile(YuntxBaseMsg yuntxmsg) {
		ECMessage message = ECMessage.createECMessage(Type.FILE);
		message.setForm(yuntxmsg.getFrom());
		message.setTo(yuntxmsg.getTo());
		message.setMsgId(yuntxmsg.getMessageid());
		message.setMsgStatus(ECMessage.MessageStatus.RECEIVE);
		message.setSessionId(yuntxmsg.getSessionid());
		message.setDirection(ECMessage.Direction.RECEIVE);
		message.setType(Type.VIDEO);
		message.setMsgTime(System.currentTimeMillis());
		ECFileMessageBody messageBody = new ECFileMessageBody();
		messageBody.setRemoteUrl(yuntxmsg.getRemotepath());
		messageBody.setFileName(yuntxmsg.getFilename());
		messageBody.setLocalUrl(yuntxmsg.getLocalpath());
		message.setBody(messageBody);
		return message;
	}

	/**
	 * Voice variant. The body starts with an empty path, and its remote URL, name and local path
	 * are then copied from the stored record.
	 */
	public static ECMessage BaseMsgToEcmessageVoice(YuntxBaseMsg yuntxmsg) {
		ECMessage message = ECMessage.createECMessage(Type.VOICE);
		message.setForm(yuntxmsg.getFrom());
		message.setTo(yuntxmsg.getTo());
		message.setMsgId(yuntxmsg.getMessageid());
		message.setMsgStatus(ECMessage.MessageStatus.RECEIVE);
		message.setSessionId(yuntxmsg.getSessionid());
		message.setDirection(ECMessage.Direction.RECEIVE);
		message.setMsgTime(System.currentTimeMillis());
		ECVoiceMessageBody messageBody = new ECVoiceMessageBody("");
		messageBody.setRemoteUrl(yuntxmsg.getRemotepath());
		messageBody.setFileName(yuntxmsg.getFilename());
		messageBody.setLocalUrl(yuntxmsg.getLocalpath());
		message.setBody(messageBody);
		return message;
	}

	// 设置本地保存路径并下载图片、语音；短视频生成缩略图
	public static void YuntxDownload(ECMessage msg) {
		// Prepares local paths for an incoming media message and starts its download. Images and
		// voice go through YuntxDownloadFile. Ordinary file attachments only get their local path
		// set and are not downloaded here. Short videos are not downloaded either: a background
		// thread grabs a frame from the remote URL, saves it as the thumbnail and broadcasts a
		// refresh. Text does nothing.
		if (msg.getType() == ECMessage.Type.TXT) {

		} else if (YuntxImUtil.getMessageBodyType(msg.getType().name()) == 2) {
			ECImageMessageBody body = (ECImageMessageBody) msg.getBody();
			if (body.getRemoteUrl() != null) {
				body.setFileName(baseFileName(body.getFileName()));
				body.setLocalUrl(IMUtil.getImageSavePath(msg.getSessionId())
						+ body.getFileName());
				body.setThumbnailFileUrl(IMUtil.getImageSavePath(msg
						.getSessionId()) + "small_" + body.getFileName());
				L.e(TAG,
						"=========图片接收 getLocalUrl()=====" + body.getLocalUrl()
								+ "==========");
				YuntxImUtil.YuntxDownloadFile(msg);
			}
		} else if (YuntxImUtil.getMessageBodyType(msg.getType().name()) == 3) {
			// Final copies let the anonymous thread below reach the body and the message.
			final ECFileMessageBody body = (ECFileMessageBody) msg.getBody();
			final ECMessage msgCopy = msg;
			String thumbnailPath = YuntxImUtil.getSmallVideoString(msg.getUserData());
			if(TextUtils.isEmpty(thumbnailPath)) {
				if (body.getRemoteUrl() != null) {
					body.setFileName(baseFileName(body.getFileName()));
					body.setLocalUrl(IMUtil.getImFileSavePath(msg.getSessionId())
							+ body.getFileName());
					L.e(TAG,
							"=========附件接收 getLocalUrl()=====" + body.getLocalUrl()
									+ "==========");
				}
			}else {
				if (body.getRemoteUrl() != null) {
		    		// The frame grab reads the video from its remote URL, so it runs on a new
		    		// thread instead of the caller's. The broadcast that follows tells listening
		    		// screens to reload the thumbnail.
		    		new Thread() {
		    			  @Override
		    			  public void run() {
		    				  super.run();
		    				  Bitmap bitmap = createVideoThumbnail(body.getRemoteUrl(), 600, 600);
		    				  saveThumbnailBitmapToFile(msgCopy, bitmap);
		    				  sendBroadCastRefresh(mContext);
		    			  }
		    		}.start();
					
				}
			}
		} else if (msg.getType() == ECMessage.Type.VOICE) {
			ECVoiceMessageBody body = (ECVoiceMessageBody) msg.getBody();
			if (body.getRemoteUrl() != null) {

				body.setFileName(baseFileName(body.getFileName()));
				body.setLocalUrl(new File(
						IMUtil.sendAudioSaveFile(msg.getSessionId()),
						body.getFileName()).getAbsolutePath());
				L.e(TAG, "=========语音接收getLocalUrl()=====" + body.getLocalUrl()
						+ "==========");
				YuntxImUtil.YuntxDownloadFile(msg);
			}
		}
	}

	// 离线消息下载
	public static void YuntxDownloadOffLineMessage(YuntxBaseMsg yuntxBaseMsg) {
		// Downloads media for a message that is already stored. Images (2) and voice (4) are
		// rebuilt as SDK messages and downloaded; text (1) and plain files (3) are left alone. For
		// short videos (13) the thumbnail extraction runs synchronously on the calling thread,
		// unlike in YuntxDownload.
		if (yuntxBaseMsg.getMessagebodytype() == 1) {

		} else if (yuntxBaseMsg.getMessagebodytype() == 2) {

			ECMessage msg = YuntxImUtil.BaseMsgToEcmessageImage(yuntxBaseMsg);
			L.e(TAG, "=========图片接收 getLocalUrl()===== ");
			YuntxImUtil.YuntxDownloadFile(msg);
		} else if (yuntxBaseMsg.getMessagebodytype() == 3) {

		} else if (yuntxBaseMsg.getMessagebodytype() == 4) {
			ECMessage msg = YuntxImUtil.BaseMsgToEcmessageVoice(yuntxBaseMsg);
			L.e(TAG, "=========语音接收getLocalUrl()=====");
			YuntxImUtil.YuntxDownloadFile(msg);
		} else if (yuntxBaseMsg.getMessagebodytype() == 13) {
			String thumbnailPath = YuntxImUtil.getSmallVideoString(yuntxBaseMsg.getUserdata());
			if(!TextUtils.isEmpty(thumbnailPath)) {
				ECMessage msg = YuntxImUtil.BaseMsgToEcmessageFile(yuntxBaseMsg);
				ECFileMessageBody body = (ECFileMessageBody)msg.getBody();
				if(body.getRemoteUrl() != null) {
	    			Bitmap bitmap = createVideoThumbnail(body.getRemoteUrl(), 600, 600);
	    			saveThumbnailBitmapToFile(msg, bitmap);
	    			sendBroadCastRefresh(mContext);
				}
			}
		}
	}

	/**
	 * 下载多媒体文件
	 *
	 * @param msg
	 *            下载附件的消息数据
	 */
	public static void YuntxDownloadFile(final ECMessage msg) {
		// 本地已有同名文件时，在文件名后追加序号
		ECFileMessageBody msgBody = (ECFileMessageBody) msg.getBody();
		// Picks a free local path by inserting a counter before the extension. If a.jpg exists it
		// tries a(1).jpg, then a(2).jpg, and so on; without a dot the counter is appended, so
		// voice becomes voice(1). Each attempt is built from the original URL, so counters do not
		// stack into a(1)(2).
		String savePath = msgBody.getLocalUrl();
		File tmpFile = new File(savePath);

		int i = 0;
		while (tmpFile.exists()) {
			i++;
			int pointIndex = msgBody.getLocalUrl().lastIndexOf(".");
			if (pointIndex == -1) {
				savePath = msgBody.getLocalUrl()
						+ "(" + i + ")";
			} else {
				savePath = msgBody.getLocalUrl().substring(
						0, pointIndex)
						+ "("
						+ i
						+ ")"
						+ msgBody.getLocalUrl().substring(
								pointIndex,
								msgBody.getLocalUrl()
										.length());
			}
			tmpFile = new File(savePath);
		}
		// When a new path was chosen, the file name gets the same counter. Name and path are both
		// written through YuntxMsgManger so the stored record points at the file the SDK will
		// write.
		if (i != 0) {
			int pointIndex = msgBody.getFileName()
					.lastIndexOf(".");
			String docFileName;
			if (pointIndex == -1) {
				docFileName = msgBody.getFileName() + "("
						+ i + ")";
			} else {
				docFileName = msgBody.getFileName()
						.substring(0, pointIndex)
						+ "("
						+ i
						+ ")"
						+ msgBody
								.getFileName()
								.substring(
										pointIndex,
										msgBody.getFileName()
												.length());
			}

			msgBody.setFileName(docFileName);
			msgBody.setLocalUrl(savePath);
			msg.setBody(msgBody);

			YuntxMsgManger.getInstance(Global.getInstance().getContext()).updateMsgFileName(
					msg.getMsgId(), docFileName, 0, null);
			YuntxMsgManger.getInstance(Global.getInstance().getContext()).updateMsgLocalPath(
					msg.getMsgId(), savePath, 0, null);
		}
		// The in-progress marker is set before the SDK call, so other code sees the download as
		// pending until the completion callback clears it.
		fileDownLoadHahmap.put(msg.getMsgId(), "downloading");
		ECDevice.getECChatManager().downloadMediaMessage(msg,
				new ECChatManager.OnDownloadMessageListener() {

					@Override
					public void onProgress(String msgId, int total, int received) {
						// received*100/total is computed in ints and only then widened, so 37 of
						// 40 bytes gives 92.0, not 92.5. An id with no stored value always
						// reports. After that, an update passes only when it is at least 5 points
						// above the value stored for that id, or when it reaches 100.
						float progress = received * 100 / total;
						if (!msgDownloadReceive.containsKey(msgId)) {
							msgDownloadReceive.put(msgId, progress);
						} else if (progress - 5 >= msgDownloadReceive.get(msgId)
								|| progress == 100) {

						} else {
							return;
						}
						L.e(TAG, "==================附件接收百分比    " + msgId
								+ "    " + progress + " =================");
						// Each update that passes is written to the database and broadcast as
						// refresh_progress_action with issend and isComplete false, carrying the
						// message id and percentage for the chat screen's progress bar.
						YuntxMsgManger.getInstance(mContext).updateMsgProgress(
								msgId, progress, 1,
								0, null);
						Intent it = new Intent();
						it.setAction("refresh_progress_action");
						it.putExtra("issend", false);
						it.putExtra("messageid", msgId);
						it.putExtra("isComplete", false);
						it.putExtra("progress", progress);
						mContext.sendBroadcast(it);
					}

					@Override
					public void onDownloadMessageComplete(ECError error,
							ECMessage message) {
						
						// Clears the in-progress marker first, whatever the outcome, keyed by the
						// message passed in rather than the one returned by the SDK.
						fileDownLoadHahmap.remove(msg.getMsgId());
						
						L.e(TAG, "==================onDownloadMessageComplete  "
								+ error.errorCode + "===========" + error.errorMsg
								+ "  =================");
						if (error != null) {

							// Error code 200 counts as success. For images, the small_ thumbnail
							// is created from the downloaded file before the record is updated, so
							// the list can show it at once. Any other code marks the record as
							// failed.
							if (message.getType() == ECMessage.Type.IMAGE) {
								if (error.errorCode == 200) { 

									ECImageMessageBody body = (ECImageMessageBody) message
											.getBody();
									createSmallImage(
											IMUtil.getImageSavePath(message
													.getSessionId())
													+ baseFileName(body.getFileName()),
											message.getSessionId());

									MessageManger.getInstance().updateMsgAfterRecResult(
											EcmessageToBaseMsg(message,
													1),
													YuntxImUtil.IsGroupMessage(message.getSessionId()), true);
								} else {
									MessageManger.getInstance()
											.updateMsgAfterRecResult(YuntxImUtil.
													EcmessageToBaseMsg(message, 1),
													YuntxImUtil.IsGroupMessage(message.getSessionId()), false);
								}
							}
							// Voice duration is recomputed from the downloaded file and stored
							// before the success or failure state is written.
							if (message.getType() == ECMessage.Type.VOICE) {
								ECVoiceMessageBody body = (ECVoiceMessageBody) message
										.getBody();

								String audioLength = getAudioLength(body
										.getLocalUrl());

								YuntxMsgManger
										.getInstance(mContext)
										.updateMsgAudioLength(message.getMsgId(),
												audioLength,
												0, null);

								if (error.errorCode == 200) {
									MessageManger.getInstance().updateMsgAfterRecResult(
											YuntxImUtil.EcmessageToBaseMsg(message,
													1),
													YuntxImUtil.IsGroupMessage(message.getSessionId()), true);
								} else {
									MessageManger.getInstance().updateMsgAfterRecResult(
											YuntxImUtil.EcmessageToBaseMsg(message,
													1),
													YuntxImUtil.IsGroupMessage(message.getSessionId()), false);
								}
							}
							if (message.getType() == ECMessage.Type.FILE) {
								if (error.errorCode == 200) {
									MessageManger.getInstance().updateMsgAfterRecResult(
											YuntxImUtil.EcmessageToBaseMsg(message,
													1),
													YuntxImUtil.IsGroupMessage(message.getSessionId()), true);
									// 单聊中非短视频的附件下载完成后通知对方
									String test = YuntxImUtil.getSmallVideoString(message.getUserData());
									// The notice is a text message to the sender naming the file.
									// Its user data is a prompt of type 0 whose terminaltype is
									// copied from the sendfile block of the downloaded message's
									// user data.
									if(!YuntxImUtil.IsGroupMessage(message.getSessionId())&&TextUtils.isEmpty(test)) {
								  	ImCoreHelperManger.getInstance().sendMessage_Txt(GlobalConfig.im_account, message.getSessionId(), 
											Utils.getString(R.string.im_message_anotherreceivedfile)+"\""+((ECFileMessageBody)message.getBody()).getFileName()+"\"", YuntxImUtil.setfileDownloadData("0", msg.getUserData(),false));
									}
								} else {
									MessageManger.getInstance().updateMsgAfterRecResult(
											YuntxImUtil.EcmessageToBaseMsg(message,
													1),YuntxImUtil.IsGroupMessage(message.getSessionId()), false);
								}
							}
						}
						// Leaves only this message flagged in ChatMsgViewAdapter.isPlayVideo:
						// earlier entries are cleared, so after each completed download the map
						// holds just this id.
						if (!TextUtils.isEmpty(message.getMsgId())) {
							Log.e("refresh","********===========");
							ChatMsgViewAdapter.isPlayVideo.clear();
							ChatMsgViewAdapter.isPlayVideo.put(message.getMsgId(), true);
						}
					}
				});
	}

	/**
	 * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss in the device's default time zone, using a
	 * new formatter on each call; getnowTime does the same for the current time.
	 */
	public static String changeTimeLongToString(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(time);
		String str = formatter.format(curDate);
		return str;
	}

	/**
	 * The refresh broadcasts carry no extras. Receivers must register for exactly
	 * com.fh.im.notice, com.fh.send_notice_action or com.fh.file_notice_action.
	 */
	public static void sendBroadCastRefresh(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.fh.im.notice");
		context.sendBroadcast(intent);
	}

	public static void sendBroadCastRefreshSendResult(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.fh.send_notice_action");
		context.sendBroadcast(intent);
	}
	public static void sendBroadCastfileFresh(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.fh.file_notice_action");
		context.sendBroadcast(intent);
	}

	/**
	 * Appends a double quote as the seconds mark, so a 12-second estimate becomes the text 12".
	 */
	public static String getAudioLength(String audioPath) {
		return calculateVoiceTime(audioPath) + "\"";
	}

	/**
	 * Estimates duration as file length divided by 650 bytes per second, clamped to 1..60. A
	 * missing file gives 0. The division is integer, so 1299 bytes gives 1, 1300 gives 2, 100
	 * gives 0 raised to 1, and 50000 gives 76 capped to 60.
	 */
	public static int calculateVoiceTime(String file) {
		int duration = 0;
		File _file = new File(file);
		if (!_file.exists()) {
			return 0;
		}
		duration = (int) Math.ceil(_file.length() / 650);
		if (duration > 60) {
			duration = 60;
		} else if (duration < 1) {
			duration = 1;
		}
		return duration;
	}

	public static String getnowTime() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		return str;
	}

	/**
	 * Strips directories, so a/b/c.amr becomes c.amr; null passes through as null.
	 */
	private static String baseFileName(String fileName) {
		if (fileName == null) {
			return null;
		}
		return new File(fileName).getName();
	}

	/**
	 * Returns the text after the last dot, or empty when there is no dot or the dot is the last
	 * character: report.pdf gives pdf, and archive. gives empty.
	 */
	public static String getExtensionName(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			if ((dot > -1) && (dot < (filename.length() - 1))) {
				return filename.substring(dot + 1);
			}
		}
		return "";
	}

	/**
	 * Digest instance created on the first md5 call and reused by every later call.
	 */
	private static MessageDigest md = null;

	/**
	 * Hashes the bytes of c in the platform default charset and returns 32 uppercase hex
	 * characters. If MD5 cannot be obtained, the result is the empty string.
	 */
	public static String md5(String c) {
		String s = "";
		if (null == md) {
			try {
				md = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		if (null != md) {
			md.update(c.getBytes());
			s = byte2hex(md.digest());
		}

		return s;
	}

	/**
	 * Each byte is masked to 0..255 and padded to two hex digits, so 0x0A becomes 0A rather than A
	 * and n bytes always give 2n characters.
	 */
	public static String byte2hex(byte[] b) {
		String hs = "";
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			stmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
			if (stmp.length() == 1)
				hs = hs + "0" + stmp;
			else
				hs = hs + stmp;
			if (n < b.length - 1)
				hs = hs.toString();
		}
		return hs.toUpperCase();
	}

	/**
	 * Group sessions are recognised only by a leading lowercase g in the session id; a null id
	 * throws.
	 */
	public static boolean IsGroupMessage(String sessionid) {
		boolean isgroup = false;

		isgroup = sessionid.startsWith("g");
		return isgroup;
	}

	/**
	 * Returns empty when the group is not in the database. A found name is cached and served from
	 * the map on later calls, so a renamed group keeps its old name until that entry is replaced.
	 */
	public static String getGroupNameFromDB(String groupid) {
		String name = "";
		if (!groupNameHashmap.containsKey(groupid)) {
			YuntxGroupInfo mYuntxGroupInfo = YuntxMsgManger.getInstance(mContext)
					.getGroupByGroupId(groupid);
			if (mYuntxGroupInfo != null) {
				name = mYuntxGroupInfo.getName();
				groupNameHashmap.put(groupid, name);
			}
		} else {
			name = groupNameHashmap.get(groupid);
		}
		return name;

	}

	/**
	 * Groups read the flag from the stored group record, where 1 means muted and a missing record
	 * means not muted. Single chats use IMUtil's per-session setting.
	 */
	public static boolean IsNoDisturb(String sessionId) {
		boolean isNoDisturb = false;
		if (IsGroupMessage(sessionId)) {
			YuntxGroupInfo mYuntxGroupInfo = YuntxMsgManger.getInstance(mContext)
					.getGroupByGroupId(sessionId);
			if (mYuntxGroupInfo != null) {
				isNoDisturb = (mYuntxGroupInfo.getIsnodisturb() == 1) ? true
						: false;
			}
		} else {
			isNoDisturb = IMUtil.getImSingleIsDisturb(mContext, sessionId);
		}

		return isNoDisturb;
	}

	/**
	 * Builds {"location":{"type":..,"param":{"latitude","longitude","address"}}}, or empty on a
	 * JSON error. getLocationLatandlng reads this shape back and accepts only type 0.
	 */
	public static String getLoacationJsondate(String type, String latitude,
			String longitude, String address) {
		JSONObject location = new JSONObject();
		try {
			JSONObject json = new JSONObject();
			json.put("type", type);
			JSONObject paramjson = new JSONObject();
			paramjson.put("latitude", latitude);
			paramjson.put("longitude", longitude);
			paramjson.put("address", address);
			json.put("param", paramjson);
			location.put("location", json);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return location.toString();
	}

	public static String getatJsondate(HashMap<String, String> atmap,
			String type, String text) {
		JSONObject location = new JSONObject();
		try {
			JSONObject json = new JSONObject();
			json.put("type", type);
			JSONObject paramjson = new JSONObject();
			JSONArray ja0 = new JSONArray();
			for (Iterator<String> iter = atmap.keySet().iterator(); iter
					.hasNext();) {
				String key = iter.next();
				String valmiddle = atmap.get(key);
				String val = valmiddle.replaceAll("\u2005", "").replaceAll("@", "");
				if (text.contains(valmiddle)) {

					JSONObject atparamjson1 = new JSONObject();
					atparamjson1.put("account", key);
					atparamjson1.put("nickname", val);
					ja0.put(atparamjson1);
				}
			}
			paramjson.put("userinfos", ja0);
			json.put("param", paramjson);
			location.put("atinfo", json);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return location.toString();
	}

	/**
	 * Flat form of the same mentions: each one still present in text is written as
	 * display,,,account;;; and concatenated. Order follows HashMap iteration, which is not stable
	 * across runs.
	 */
	public static String getatString(HashMap<String, String> atmap, String text) {
		String atString = "";

		for (Iterator<String> iter = atmap.keySet().iterator(); iter.hasNext();) {
			String key = iter.next();
			String val = atmap.get(key);
			if (text.contains(val)) {
				atString = atString + val + ",,," + key + ";;;";
			}
		}
		return atString;
	}

	/**
	 * Wraps the given value as the thumb of a smallvideo block without encoding it.
	 * getSmallVideoString reads the value back.
	 */
	public static String getsmallvideoJsondate(String type, String smallImgPath) {
		String base64String = smallImgPath;
		JSONObject smallvideoJson = new JSONObject();
		try {

			JSONObject json = new JSONObject();
			json.put("type", type);
			JSONObject paramjson = new JSONObject();

			paramjson.put("thumb", base64String);
			json.put("param", paramjson);
			smallvideoJson.put("smallvideo", json);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return smallvideoJson.toString();
	}
	/**
	 * Returns the smallvideo thumb, or empty when the data is empty, is not JSON or has no
	 * smallvideo block. Callers treat a non-empty result as the mark of a short-video message. A
	 * block without param or thumb also gives empty, through the caught exception.
	 */
	public static String getSmallVideoString(String msg){
			String base64String = "";
				if (!StringUtils.isEmpty(msg)) {
					JSONObject location;
					try {
						JSONObject json = new JSONObject(msg);
						location = json.optJSONObject("smallvideo");
						if (location != null && !TextUtils.isEmpty(location.toString())) {
							JSONObject param = location.getJSONObject("param");
							if (param != null && !TextUtils.isEmpty(param.toString())) {
								base64String = param.getString("thumb");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return base64String;				
	}

	/**
	 * True only when the data parses and has a location object. A missing key throws inside the
	 * try and gives false.
	 */
	public static boolean isLocationMessage(String msg) {

		boolean isfriend = false;
		if (!TextUtils.isEmpty(msg)) {
			JSONObject location;
			try {
				JSONObject json = new JSONObject(msg);
				location = json.getJSONObject("location");
				if (location != null && !TextUtils.isEmpty(location.toString())) {
					isfriend = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return isfriend;
			}
		}
		return isfriend;
	}

	/**
	 * Returns null for empty input. Otherwise it always returns a three-slot array of latitude,
	 * longitude and address, whose slots stay null unless the type is 0 and both coordinates are
	 * non-empty. Callers therefore check slot 0, not the array, to know whether a location was
	 * found.
	 */
	public static String[] getLocationLatandlng(String msg) {
		String[] latandlng;
		if (StringUtils.isEmpty(msg)) {
			latandlng = null;
		} else {

			latandlng = new String[3];
			if (!TextUtils.isEmpty(msg)) {
				JSONObject location;
				try {
					JSONObject json = new JSONObject(msg);
					location = json.getJSONObject("location");
					if (location != null && !TextUtils.isEmpty(location.toString())) {
						String type = location.getString("type");
						if ("0".equals(type)) {
							JSONObject param = location
									.getJSONObject("param");
							if (param != null && !TextUtils.isEmpty(param.toString())) {
								String lat = param.getString("latitude");
								String lnt = param.getString("longitude");
								String adr = param.getString("address");
								if (StringUtils.isNotEmpty(lat)
										&& StringUtils.isNotEmpty(lnt)) {
									latandlng[0] = lat;
									latandlng[1] = lnt;
									latandlng[2] = adr;
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		return latandlng;
	}

	/**
	 * Presence of a friend object marks a friend-system message. Its type string tells requests
	 * apart in the methods below: 1 accept, 2 delete, 3 reject.
	 */
	public static boolean jsonisfriend(String msg) {
		boolean isfriend = false;
		if (!TextUtils.isEmpty(msg)) {
			JSONObject location;
			try {
				JSONObject json = new JSONObject(msg);
				location = json.optJSONObject("friend");
				if (location != null && !TextUtils.isEmpty(location.toString())) {
					isfriend = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return isfriend;
			}
		}
		return isfriend;
	}
	
	/**
	 * Checks a separate friendtype key. A missing key throws inside the try and gives false.
	 */
	public static boolean jsonisfriendType(String msg) {
		boolean isfriend = false;
		if (!TextUtils.isEmpty(msg)) {
			JSONObject location;
			try {
				JSONObject json = new JSONObject(msg);
				location = json.getJSONObject("friendtype");
				if (location != null && !TextUtils.isEmpty(location.toString())) {
					isfriend = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return isfriend;
			}
		}
		return isfriend;
	}
	/**
	 * Detects a group announcement by a notice object in the user data; the same missing-key
	 * handling applies.
	 */
	public static boolean jsonisGonggao(String msg) {
		boolean isGonggao = false;
		if (!TextUtils.isEmpty(msg)) {
			JSONObject location;
			try {
				JSONObject json = new JSONObject(msg);
				location = json.getJSONObject("notice");
				if (location != null && !TextUtils.isEmpty(location.toString())) {
					isGonggao = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return isGonggao;
			}
		}
		return isGonggao;
	}
	/**
	 * A friend block without a type key throws at getString and gives false; the same holds in the
	 * accept and reject checks.
	 */
	public static boolean jsonisdeletefriend(String msg) {
		boolean isfriend = false;
		if (!TextUtils.isEmpty(msg)) {
			JSONObject location;
			try {
				JSONObject json = new JSONObject(msg);
				location = json.optJSONObject("friend");
				if (location != null && !TextUtils.isEmpty(location.toString())) {
					String type = location.getString("type");
					if ("2".equals(type)) {
						isfriend = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return isfriend;
			}
		}
		return isfriend;
	}
	public static boolean jsonisacceptfriend(String msg) {
		boolean isfriend = false;
		if (!TextUtils.isEmpty(msg)) {
			JSONObject location;
			try {
				JSONObject json = new JSONObject(msg);
				location = json.optJSONObject("friend");
				if (location != null && !TextUtils.isEmpty(location.toString())) {
					String type = location.getString("type");
					if ("1".equals(type)) {
						isfriend = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return isfriend;
			}
		}
		return isfriend;
	}

	public static boolean jsonisrejcedfriend(String msg) {
		boolean isfriend = false;
		if (!TextUtils.isEmpty(msg)) {
			JSONObject location;
			try {
				JSONObject json = new JSONObject(msg);
				location = json.optJSONObject("friend");
				if (location != null && !TextUtils.isEmpty(location.toString())) {
					String type = location.getString("type");
					if ("3".equals(type)) {
						isfriend = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return isfriend;
			}
		}
		return isfriend;
	}

	/**
	 * True when any userinfos entry names the current login account, or the special account all,
	 * which mentions everyone. Data without an atinfo block ends in an exception that is caught
	 * below and gives false.
	 */
	public static boolean jsonisatself(String msg) {
		boolean isatme = false;
		if (!TextUtils.isEmpty(msg)) {
			JSONObject atinfo;
			try {
				JSONObject json = new JSONObject(msg);
				atinfo = json.optJSONObject("atinfo");
				JSONObject param = atinfo.optJSONObject("param");
				if (atinfo != null && !TextUtils.isEmpty(param.toString())
						&& StringUtils.isNotEmpty(param
								.getString("userinfos"))) {
					JSONArray ja0 = new JSONArray(
							param.getString("userinfos"));
					for (int i = 0; i < ja0.length(); i++) {
						JSONObject userinfos = new JSONObject(ja0.get(i)
								.toString());
						if (IMUtil.getMineLoginName().equals(
								userinfos.get("account"))) {
							isatme = true;
						}
						if ("all"
								.equals(userinfos
										.get("account"))) {
							isatme = true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return isatme;
			}
		}
		return isatme;
	}

	/**
	 * For each session with unread messages, finds the last unread message that mentions the user
	 * and records its id. The record is written only when the session has no non-empty entry yet,
	 * so the first mention recorded survives later calls until the entry is removed.
	 */
	public static void getAtme(List<YuntxNoticeMsg> msglist) {
		if (msglist != null && msglist.size() > 0) {
			for (int i = 0; i < msglist.size(); i++) {
				int unReadNum = msglist.get(i).getUnreadcount();
				if (unReadNum > 0) {
					List<YuntxBaseMsg> yuntxBaseList = YuntxMsgManger.getInstance(
							mContext).getGroupMsgUnreadList(
							msglist.get(i).getSessionid());
					if (yuntxBaseList != null && yuntxBaseList.size() > 0) {
						YuntxBaseMsg yuntxBasemsg = whichJsonatme(yuntxBaseList);
						if (yuntxBasemsg != null) {
							if (StringUtils.isEmpty(atmeGroupHashmap
									.get(yuntxBasemsg.getSessionid()))) {
								atmeGroupHashmap.put(yuntxBasemsg
										.getSessionid(), yuntxBasemsg
										.getMessageid());
							}
						}

					}
				}
			}
		}
	}

	/**
	 * Stops at the first message that mentions the user.
	 */
	public static boolean isJsonatme(List<YuntxBaseMsg> msglist) {
		boolean isatme = false;
		if (msglist != null && msglist.size() > 0) {
			for (int i = 0; i < msglist.size(); i++) {
				if (jsonisatself(msglist.get(i).getUserdata()) == true) {
					return true;
				}
			}
		}
		return isatme;
	}

	/**
	 * Scans the whole list and keeps the last match, so with mentions at positions 1 and 4 the
	 * message at position 4 is returned.
	 */
	public static YuntxBaseMsg whichJsonatme(List<YuntxBaseMsg> msglist) {
		YuntxBaseMsg yuntxBasemsg = null;
		if (msglist != null && msglist.size() > 0) {
			for (int i = 0; i < msglist.size(); i++) {
				if (jsonisatself(msglist.get(i).getUserdata()) == true) {
					yuntxBasemsg = msglist.get(i);
				}
			}
		}
		return yuntxBasemsg;
	}

	/**
	 * Adds or replaces a sendfile block {type "0", param {terminaltype "2"}} in existing user data
	 * and keeps its other keys. Non-JSON input comes back unchanged; empty input produces a new
	 * object. fileDownloadDataFrom reads terminaltype back on the receiving side.
	 */
	public static String setFileFromUserData(String oldUserdata) {
		JSONObject jsonnew = new JSONObject();

		if (StringUtils.isNotEmpty(oldUserdata)) {
			try {
				jsonnew = new JSONObject(oldUserdata);
			} catch (Exception e) {
				e.printStackTrace();
				return oldUserdata;
			}
		}

		try {
			JSONObject json = new JSONObject();
			json.put("type", "0");
			JSONObject paramjson = new JSONObject();

			paramjson.put("terminaltype", "2");
			json.put("param", paramjson);
			jsonnew.put("sendfile", json);

		} catch (Exception e) {
			e.printStackTrace();
			return oldUserdata;
		}
		oldUserdata = jsonnew.toString();
		return oldUserdata;
	}

	/**
	 * Builds the prompt block used for the file-received notice. With empty userData, param stays
	 * an empty object. Otherwise terminaltype is "2" on a first send, or is copied from the
	 * sendfile block of userData, which itself may be empty.
	 */
	public static String setfileDownloadData(String type, String userData,boolean isFirstSend) {
		JSONObject json = new JSONObject();
		JSONObject prompt = new JSONObject();
		try {
			JSONObject paramjson = new JSONObject();
			if (StringUtils.isNotEmpty(userData)) {
				if(isFirstSend){
					paramjson.put("terminaltype", "2");
				}else{
					paramjson.put("terminaltype", fileDownloadDataFrom(userData));	
				}				
			}
			prompt.put("param", paramjson);
			prompt.put("type", type);

			json.put("prompt", prompt);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return json.toString();
	}

	public static boolean isFileDownloadData(String msg) {

		boolean isFiledownload = false;
		if (!TextUtils.isEmpty(msg)) {
			JSONObject location;
			try {
				JSONObject json = new JSONObject(msg);
				if (!json.has("prompt")) {
					return isFiledownload;
				}
				location = json.optJSONObject("prompt");
				if (location != null && !TextUtils.isEmpty(location.toString())) {
					String type = location.getString("type");
					if ("0".equals(type)) {
						JSONObject param = location
								.optJSONObject("param");
						if (param != null
								&& !TextUtils.isEmpty(param.toString())
								&& StringUtils.isNotEmpty(param.getString("terminaltype"))
										&& "2".equals(param
												.getString("terminaltype"))) {
							// 缺少 terminaltype 时 getString 抛出异常，结果保持 false
						}
						isFiledownload = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return isFiledownload;
			}
		}
		return isFiledownload;
	}

	/**
	 * Reads sendfile.param.terminaltype only when sendfile.type is "0"; any other shape gives
	 * empty.
	 */
	public static String fileDownloadDataFrom(String msg) {
		String isFileFrom = "";
		if (!TextUtils.isEmpty(msg)) {
			JSONObject location;
			try {
				JSONObject json = new JSONObject(msg);
				if (!json.has("sendfile")) {
					return isFileFrom;
				}
				location = json.optJSONObject("sendfile");
				if (location != null && !TextUtils.isEmpty(location.toString())) {
					String type = location.getString("type");
					if ("0".equals(type)) {
						JSONObject param = location
								.optJSONObject("param");
						if (param != null && !TextUtils.isEmpty(param.toString())) {
							isFileFrom = param.getString("terminaltype");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return isFileFrom;
			}
		}
		return isFileFrom;
	}

	/**
	 * True for a type 0 prompt whose param object is absent, or whose terminaltype is non-empty
	 * and not "2": terminaltype "1" gives true, "2" gives false. A param without terminaltype
	 * throws inside the try and gives false.
	 */
	public static boolean isFileDownloadDataFromOther(String msg) {
		boolean isFiledownload = false;
		if (!TextUtils.isEmpty(msg)) {
			JSONObject location;
			try {
				JSONObject json = new JSONObject(msg);
				if (!json.has("prompt")) {
					return isFiledownload;
				}
				location = json.optJSONObject("prompt");
				if (location != null && !TextUtils.isEmpty(location.toString())) {
					String type = location.getString("type");
					if ("0".equals(type)) {
						JSONObject param = location
								.optJSONObject("param");
						if (param != null
								&& !TextUtils.isEmpty(param.toString())) {
							if (StringUtils.isNotEmpty(param.getString("terminaltype"))
									&& !"2".equals(param
											.getString("terminaltype"))) {
								isFiledownload = true;
							}
						} else {
							isFiledownload = true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return isFiledownload;
			}
		}
		return isFiledownload;
	}

	// 平板端刷新通讯录中的群组列表
	public static void refreshContactGroup() {

		// On tablets only, reaches the contact fragment through the main activity and reloads its
		// group list; on phones nothing happens.
		if (ActivityUtil.isPad(mContext)) {
			MainPadActivity panal = (MainPadActivity) ActivityManager
					.getScreenManager().getMainActivity();
			ContactIndexPadFragment contactFragment = (ContactIndexPadFragment) panal
					.getContactFragment();
			if (contactFragment.getContactFragment() != null) {
				contactFragment.getContactFragment().refreshGroupToLeft();
			}

		}
	}

	// 平板端刷新通讯录中的群组拼图头像
	public static void refreshContactGroupPuzzle() {
		// Same route as refreshContactGroup, refreshing the tiled group avatars instead.
		if (ActivityUtil.isPad(mContext)) {
			MainPadActivity panal = (MainPadActivity) ActivityManager
					.getScreenManager().getMainActivity();
			ContactIndexPadFragment contactFragment = (ContactIndexPadFragment) panal
					.getContactFragment();
			if (contactFragment.getContactFragment() != null) {
				contactFragment.getContactFragment().refreshGroupPuzzle();
			}
		}
	}
	
	/**
	 * Refreshes the friend list at once, then again when Util's online refresh posts to the
	 * handler. Each new Handler() binds to the calling thread's Looper, so this must run on a
	 * thread that has one. On phones the immediate refresh is skipped while mdatatypeisonline is
	 * set, and the callback rebuilds the friend groups before refreshing.
	 */
	public static void refreshMyFriendPad() {
		if (ActivityUtil.isPad(mContext)) {
			final MainPadActivity panal = (MainPadActivity) ActivityManager
					.getScreenManager().getMainActivity();
			final ContactIndexPadFragment contactFragment = (ContactIndexPadFragment) panal
					.getContactFragment();
			if (contactFragment.getContactFragment() != null) {
				contactFragment.getContactFragment().refreshMyFriend();
				Util.refreshMyFriendGroupPad();
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						contactFragment.getContactFragment().refreshMyFriend();
					}

				};
				Util.getOnLineRefreshPad(handler);
				L.e("online", "IM");
			}
		} else {
			if (!GlobalConfig.mdatatypeisonline) {
				Util.refreshMyFriend();
			}
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					Util.refreshMyFriendGroup();
					Util.deleMyFriendGroup();
					Util.reNameRootFriend();
					Util.refreshMyFriend();
				}
			};
			Util.getOnLineRefresh(handler);
		}
	}

	/**
	 * Returns a freshly decoded bitmap rather than the input, and null for null input. Size is
	 * measured in whole kilobytes, so 82,900 bytes counts as 80 and passes.
	 */
	public static Bitmap compressImage(Bitmap image) {
		Bitmap bitmap = null;
		if (image != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
			int options = 100;
			// Re-encodes at falling quality until the JPEG is at most 80 KB or quality 0 has been
			// tried. The first retry is again at 100, then 90, 80 and so on, so a 200 KB image is
			// encoded several times.
			while (baos.toByteArray().length / 1024 > 80 && options >= 0) { // 循环判断如果压缩后图片是否大于80kb,大于继续压缩
				baos.reset();// 重置baos即清空baos
				image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
				options -= 10;// 每次都减少10
			}
			ByteArrayInputStream isBm = new ByteArrayInputStream(
					baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
			bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片

		}
		return bitmap;
	}
	/**
	 * Stores an image in the session's image folder under its own file name. isOrigal copies the
	 * file as is; otherwise IMUtil.getimage decodes it with 800 as its size argument and it is
	 * re-encoded as JPEG. An existing destination is returned untouched. Null means the image
	 * could not be decoded or written.
	 */
	public static String saveImageLocal(String sessionid,String filePath ,boolean isOrigal){
		File file = new File(filePath);
		
		String imagepahth = IMUtil.getImageSavePath(sessionid);
		String destPath = imagepahth+file.getName();
		File pfile = new File(imagepahth);
		if(!pfile.exists())
			pfile.mkdirs();
		FileOutputStream out=null;
		File destfile = new File(destPath);
		if(!destfile.exists()){
			if(isOrigal){			
				FileUtil.copyFile(file, destfile);
			}else{
				Bitmap bitmap = IMUtil.getimage(filePath, 800.0F);
				if (bitmap == null) {
					destPath= null;
				} else {
					try {
						out = new FileOutputStream(destPath);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.flush();
						out.close();
					} catch (FileNotFoundException e) {
						
						e.printStackTrace();
						destPath = null;
					}catch (IOException e) {
						destPath = null;
					} finally {
						Utils.closeQuietly(out);
					}
					

				}
			}
		}
		

		return destPath;
	}
	/**
	 * Writes a small_-prefixed thumbnail into the session's image folder and returns its path, or
	 * null if decoding or writing fails. The file is created first, so a failed write leaves it
	 * empty, and the next call retries because only a non-empty file is reused.
	 */
	public static String createSmallImage(String oriPath,String chatID) {
		
		File attach = new File(oriPath);
		Bitmap bitmap = null;
		String smalldestPath = IMUtil.getImageSavePath(chatID)+"small_"+attach.getName();
		File file = new File(smalldestPath);
		FileOutputStream out = null;
		// A non-empty thumbnail already on disk is reused without decoding the original again. The
		// JPEG encoding further down only feeds the size log line.
		boolean isfile = file.exists() && file.length()>0;
		if(isfile){
			Log.d("tupiansize","tupiansize3");
		} else {
			com.welmerex.loc.utils.FileUtil.createFile(smalldestPath);
			FileInputStream ins = null;
			try {
				Log.d("tupiansize4",""+attach.length());
				bitmap = IMUtil.getimage(oriPath, 400.0F);
				out = new FileOutputStream(smalldestPath);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				Log.d("tupiansize",""+baos.toByteArray().length);
			} catch (Exception e) {
				e.printStackTrace();
				smalldestPath = null;
			} finally {
				if (isfile) {
					try {
						ins.close();
					} catch (IOException e) {

					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {

					}
				}
			}
		}
		
		return smalldestPath;
	}



	/**
	 * Returns false and shows the init-error toast when the message has no id; a true result means
	 * the message has an id.
	 */
	public static boolean imisSendfailed(YuntxBaseMsg msg) {
		boolean issuc = true;
		if (StringUtils.isEmpty(msg.getMessageid())) {
			issuc = false;
			Toast.makeText(mContext,
					Utils.getString(R.string.toast_im_initerror), Toast.LENGTH_LONG)
					.show();

		}
		return issuc;
	}

	/**
	 * Both overloads replace the cached online state for an account in
	 * ImMessageListAdapter.personOnlineMap and do nothing while that map is null.
	 */
	public static void setImuserState(String imaccount, ECUserState ecuserState) {

		if (ImMessageListAdapter.personOnlineMap != null) {
			YuntxImUserStateInfo yuntxImUserStateInfo = new YuntxImUserStateInfo();
			yuntxImUserStateInfo.isOnline = ecuserState.isOnline();
			ImMessageListAdapter.personOnlineMap.put(imaccount,
					yuntxImUserStateInfo);
		}

	}
	public static void setImuserState(String imaccount, boolean ecuserState) {

		if (ImMessageListAdapter.personOnlineMap != null) {
			YuntxImUserStateInfo yuntxImUserStateInfo = new YuntxImUserStateInfo();
			yuntxImUserStateInfo.isOnline = ecuserState;
			ImMessageListAdapter.personOnlineMap.put(imaccount,
					yuntxImUserStateInfo);
		}

	}
	

	/**
	 * Reads the sync frame closest to 1 microsecond into the video, the first key frame, from a
	 * URL or local path. Failures are printed and give null, and the retriever is released in
	 * every case.
	 */
	private static Bitmap createVideoThumbnail(String url, int width, int height) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		int kind = MediaStore.Images.Thumbnails.MINI_KIND;
		try {
			if (Build.VERSION.SDK_INT >= 14) {
			    retriever.setDataSource(url, new HashMap<String, String>());
			} else {
			    retriever.setDataSource(url);
			}
			bitmap = retriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
		}

		catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} finally {
			try {

				retriever.release();
			} catch (RuntimeException | java.io.IOException ex) {

				ex.printStackTrace();
			}
		}

		if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}

	/**
	 * Saves the frame as a .jpg in the session's file folder, named by dropping the last four
	 * characters of the base file name: clip.mp4 becomes clip.jpg. A double slash produced by the
	 * join is collapsed. getThumbnailPath computes the same path for readers.
	 */
	public static void saveThumbnailBitmapToFile(ECMessage msg, Bitmap bitmap){
		String recordDir = IMUtil.getImFileSavePath(msg.getSessionId());
		ECFileMessageBody body = (ECFileMessageBody)msg.getBody();
		String bodyFileName = baseFileName(body.getFileName());
		String fileName = bodyFileName.substring(0, bodyFileName.length() - 4);
		String thuumbnailPath = (recordDir + "/" +fileName + ".jpg").replace("//", "/");
		Utils.saveBitmapToFile(bitmap, thuumbnailPath);
	}
	
	/**
	 * Must match the naming in saveThumbnailBitmapToFile, or screens will look for a thumbnail
	 * that was saved under another name.
	 */
	public static String getThumbnailPath(String sessionid, String fileName) {
		String recordDir = IMUtil.getImFileSavePath(sessionid);
		fileName = baseFileName(fileName);
		String thuumbnailPath = (recordDir+"/"+fileName.substring(0, fileName.length() - 4) + ".jpg").replace("//", "/");
		return thuumbnailPath;
	}
	
	/**
	 * Same naming rule with .mp4: clip.mp4 stays clip.mp4, while clip.mov becomes clip.mp4.
	 */
	public static String getSmallVideoPath(String sessionid, String fileName) {
		String recordDir = IMUtil.getImFileSavePath(sessionid);
		fileName = baseFileName(fileName);
		String thuumbnailPath = (recordDir+"/"+fileName.substring(0, fileName.length() - 4) + ".mp4").replace("//", "/");
		return thuumbnailPath;
	}

	/**
	 * For group sessions, writes the current database group name into a groupmessage block. An
	 * existing param.groupname is updated in place; otherwise the block is replaced by {type "",
	 * param {groupname}}, and other keys survive. Non-group sessions and unparseable data come
	 * back unchanged. getGroupnameByJson reads the name back when the message arrives.
	 */
	public static String setGroupUserData(String oldUserdata, String sessionId) {
		if (IsGroupMessage(sessionId)) {
			String groupName = getGroupNameFromDB(sessionId);

			JSONObject jsonnew = new JSONObject();
	
			if (StringUtils.isNotEmpty(oldUserdata)) {
				try {
					jsonnew = new JSONObject(oldUserdata);
				} catch (Exception e) {
					e.printStackTrace();
					return oldUserdata;
				}
			}
			try {
				JSONObject oldRroup = jsonnew
						.optJSONObject("groupmessage");
				if (oldRroup != null
						&& !TextUtils.isEmpty(oldRroup.toString())) {
					JSONObject param = oldRroup.optJSONObject("param");
					if (param != null && !TextUtils.isEmpty(param.toString())) {
						if(param.has("groupname")) {
							param.put("groupname", groupName);
							jsonnew.put("groupmessage", oldRroup);
							oldUserdata = jsonnew.toString();
							return oldUserdata;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				JSONObject json = new JSONObject();
				json.put("type", "");
				JSONObject paramjson = new JSONObject();
				paramjson.put("groupname", groupName);
				json.put("param", paramjson);
				jsonnew.put("groupmessage", json);

			} catch (Exception e) {
				e.printStackTrace();
				return oldUserdata;
			}
			oldUserdata = jsonnew.toString();
		}
		return oldUserdata;
	}

	/**
	 * Returns empty unless groupmessage.param.groupname exists; EcmessageToBaseMsg then falls back
	 * to the database.
	 */
	public static String getGroupnameByJson(String msg) {
		String groupname = "";
		if (!StringUtils.isEmpty(msg)) {
			JSONObject location;
			try {
				JSONObject json = new JSONObject(msg);
				location = json.optJSONObject("groupmessage");
				if (location != null
						&& !TextUtils.isEmpty(location.toString())) {
					JSONObject param = location.optJSONObject("param");
					if (param != null
							&& !TextUtils.isEmpty(param.toString())) {
						groupname = param.getString("groupname");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return groupname;
	}
	public static String getGroupNotice(String groupId) {
		GetIMGroupResponse.IMGroupInfo groupInfo = IMUtil.getIMGroupByIMGroupId(mContext, groupId);
		String notice = "";
		if (groupInfo != null && !StringUtils.isEmpty(groupInfo.declared)) {		
			if (!groupInfo.declared.contains("####")) {
				notice = groupInfo.declared;
			}else{
				int end = groupInfo.declared.lastIndexOf("####");
				if(end>0) {
				notice = groupInfo.declared.substring(0, end);
				}
			}
		}
		return notice;
	}

	/**
	 * Takes what follows the last ####: a####b####c gives c, and text without a marker gives
	 * empty.
	 */
	public static String getGroupTodo(String s) {
		String todo = "";
		if (!StringUtils.isEmpty(s)) {
			int end = s.lastIndexOf("####");
			if (end >= 0) {
				todo = s.substring(end + 4, s.length());
			}
		}
		return todo;
	}	
	//群待办摘要
	public static String getGroupTodoByGroupId(String groupId) {
		String todo = "";
		YuntxGroupInfo mYuntxGroupInfo = YuntxMsgManger.getInstance(mContext)
								.getGroupByGroupId(groupId);
		if (mYuntxGroupInfo != null ) {
			todo = Utils.base64Decode(mYuntxGroupInfo.getGrouptodo());
         JSONObject location;         
         try {
        	 if (StringUtils.isNotEmpty(todo)) {
                 JSONObject json = new JSONObject(todo);
                 if (json != null ) {
                     location = json.optJSONObject("appevent");
                     if (location != null
                             && !TextUtils.isEmpty(location.toString())) {
		                	 todo = location.getString("summary");
		                 }
                 }  
        	 } 
         } catch (Exception e) {
             e.printStackTrace();
         }
		}
		return todo;
	}
	//待办appid，解析失败时返回原始待办 JSON
	public static String getGroupTodoAppId(String groupId) {
		// Chooses appid_apad on tablets and appid_aphone on phones.
		String json = getGroupTodoJson(groupId);
		String todo = json;
      JSONObject location;         
      try {
          JSONObject jsonobject = new JSONObject(json);
          if (jsonobject != null ) {
              location = jsonobject.optJSONObject("appevent");
              if (location != null
                      && !TextUtils.isEmpty(location.toString())) {
            	 if(ActivityUtil.isPad(Global.getInstance().getContext())){
            		 todo = location
                         .getString("appid_apad");
            	 }
            else {
		              todo = location
		                      .getString("appid_aphone");
			           }
		          }
          }  
      } catch (Exception e) {
          e.printStackTrace();
      }
		return todo;
	}	
	//待办scheme，解析失败时返回原始待办 JSON
	public static String getGroupTodoScheme(String groupId) {
		String json = getGroupTodoJson(groupId);
		String todo = json;
      JSONObject location;         
      try {
          JSONObject jsonobject = new JSONObject(json);
          if (jsonobject != null ) {
              location = jsonobject.optJSONObject("appevent");
              if (location != null
                      && !TextUtils.isEmpty(location.toString())) {
            	  todo = location
                      .getString("scheme");
              }
          }  
      } catch (Exception e) {
          e.printStackTrace();
      }
		return todo;
	}
	//type
	public static String getGroupTodoType(String groupId) {
		String json = getGroupTodoJson(groupId);
      JSONObject location;  
      String type = "";
      try {
          JSONObject jsonobject = new JSONObject(json);
          if (jsonobject != null ) {
              location = jsonobject.optJSONObject("appevent");
              if (location != null
                      && !TextUtils.isEmpty(location.toString())) {
            	  type = location
                      .getString("type");
              }
          }  
      } catch (Exception e) {
          e.printStackTrace();
      }
      if("0".equals(type)){
      	type = "2";
      }else if("1".equals(type)){
      	type = "1";
      }else{
      	type = "4";
      }
		return type;
	}		
	//群待办 JSON
	public static String getGroupTodoJson(String groupId) {
		String todo = "";
		YuntxGroupInfo mYuntxGroupInfo = YuntxMsgManger.getInstance(mContext)
								.getGroupByGroupId(groupId);
		if (mYuntxGroupInfo != null ) {
			todo = Utils.base64Decode(mYuntxGroupInfo.getGrouptodo());
		}
		return todo;
	}
	/**
	 * Encodes the bitmap as PNG, then Base64 with DEFAULT flags, which insert line breaks, and
	 * wraps it as a type 0 smallvideo thumb, the shape getSmallVideoString reads.
	 */
	public static String bitmaptoString(Bitmap bitmap) {  
		  
	    ByteArrayOutputStream bStream = new ByteArrayOutputStream();   
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);  
	    byte[] bytes = bStream.toByteArray();  
	    String string = Base64.encodeToString(bytes, Base64.DEFAULT);  
	    JSONObject smallvideoJson = new JSONObject();
		try {
	
			JSONObject json = new JSONObject();
			json.put("type", "0");
			JSONObject paramjson = new JSONObject();

			paramjson.put("thumb", string);
			json.put("param", paramjson);
			smallvideoJson.put("smallvideo", json);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	    return smallvideoJson.toString();  
	}  

	/** 
	 *  将string 转为 bitmap 
	 * @param st 
	 */  
	public static Bitmap stringToBitmap(String st) {  
	   
	    // Reverses only the Base64 step, so it expects the bare thumb string rather than the JSON
	    // built by bitmaptoString. Input that cannot be decoded gives null.
	    Bitmap bitmap = null;  
	    try {  
	        byte[] bitmapArray = Base64.decode(st, Base64.DEFAULT);  
	        bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,  

	        bitmapArray.length);  

	    } catch (Exception e) {  
	    }  
	    return bitmap;  
	}  

}
