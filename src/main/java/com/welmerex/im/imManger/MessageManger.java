/*
 * Routes chat messages between SDK callbacks, the local message database helper YuntxMsgManger,
 * and the broadcasts that refresh the UI. Received messages go through postReceiveMessage or
 * postReceiveMessageOff. These decide whether to alert the user, treat friend and announcement
 * messages separately, and save chat and notice records with an integer code and an optional
 * Handler. The shared static mNotifyHandler maps those codes to refresh broadcasts, and it also
 * replays offline batches: getOffLineMessage loads them on a background thread and posts them as
 * code 18. Resend, read-receipt and revoke handling write through the same helper and report back
 * through the same handler.
 */
package com.welmerex.im.imManger;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welmerex.im.friends.ImFriendsManger;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.ImMsgModify;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.imnotify.imShowNotify;
import com.welmerex.im.yuntx.YuntxChattingHelper;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.util.IMUtil;
import com.welmerex.util.L;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gzcentaline.mobileark.R;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECMessage;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class MessageManger {
	private static final String TAG = MessageManger.class.getSimpleName();
	public static final int messageSending = 0;
	public static final int messageReceive = 1;
	public static final int messageSendResult = 2;
	/**
	 * Code whose Message.obj must hold a List<ECMessage>; mNotifyHandler passes that list to
	 * saveOfflineMessageToDb.
	 */
	private static final int IM_MESSAGESOFFLINE = 3;
	public static final String INTENT_ACTION_SYNC_MESSAGE = "com.yuntongxun.ecdemo_sync_message";
	private HashMap<String, Float> msgDownloadSend = new HashMap<String, Float>();
	private static MessageManger sInstance;
	/**
	 * Read once when the class loads, so Global must already hold a Context by then; every static
	 * method below uses this value.
	 */
	private static Context context = Global.getInstance().getContext();
	public static String lastMessageId = "";
	/**
	 * Time of the last foreground message in postReceiveMessage, used to space in-app alerts at
	 * least 5000 ms apart.
	 */
	private static long currentTime = 0;
	private static Context pushContext;
	private ECChatManager mChatManager;

	private boolean isFirstSync = false;

	/**
	 * Lazily created on first call; later calls return the same instance.
	 */
	public static MessageManger getInstance() {
		if (sInstance == null) {
			sInstance = new MessageManger();

		}
		return sInstance;
	}

	/**
	 * Returns true for messages that saveOfflineMessageToDb must skip. A message from the own
	 * account is skipped when it carries friend data, an announcement addressed to someone else,
	 * file-download data in a text message, or a body type of 3 derived from its type name. A text
	 * message carrying file-download-from-other data is skipped whoever sent it.
	 */
	public static boolean isMysendmessage(ECMessage msg) {
		boolean isaway = false;
		// 自己的消息或者C2C消息
		if (IMUtil.isSelfimAcount(msg.getForm())) {
			if (YuntxImUtil.jsonisfriend(msg.getUserData())) {
				isaway = true;
			}
			if (YuntxImUtil.jsonisGonggao(msg.getUserData())&&!IMUtil.isSelfimAcount(msg.getTo())) {
				isaway = true;
			}
			if (YuntxImUtil.isFileDownloadData(msg.getUserData()) && msg.getType() == ECMessage.Type.TXT) {
				isaway = true;
			}
			if(3 == YuntxImUtil.getMessageBodyType(msg.getType().name())){
				isaway = true;
		 	}
		}
		if (msg.getType() == ECMessage.Type.TXT&&YuntxImUtil.isFileDownloadDataFromOther(msg.getUserData())) {
			isaway = true;
		}
		return isaway;
	}

	/**
	 * Code 13 matches the handler case that sends the file refresh broadcast.
	 */
	public void updateMsgAfterRecResult(YuntxBaseMsg msg, boolean isgroup,boolean isSuc) {
		YuntxMsgManger.getInstance(context).updatePersionMsg(msg,isgroup,isSuc,13,mNotifyHandler);
	}
	public void updateFileMsgDownLoading(String msgid, boolean isgroup) {
		YuntxMsgManger.getInstance(context).updateFileMsgDownLoading(msgid, isgroup, 13, mNotifyHandler);
		
	}

	/**
	 * Code 14 matches the handler case that sends the send-result refresh broadcast.
	 */
	public static void updateMsgAftersendResult(YuntxBaseMsg msg, boolean isgroup) {
		YuntxMsgManger.getInstance(context).updatePersionMsg(msg,isgroup,true,14,mNotifyHandler);
	}

	public static void postReceiveMessage(YuntxBaseMsg msg, boolean isGroup,
			boolean isOffLineMsg, boolean ispush) {
		//老显式消息显示
		if(10 == msg.getMessagebodytype()){
			if (isGroup) {
				YuntxMsgManger.getInstance(context).saveYuntxGroupMsg(msg,14, mNotifyHandler);
		    }else{
	    	   YuntxMsgManger.getInstance(context).saveYuntxPersionMsg(msg,14,mNotifyHandler);
		    }
			return;
		}
		// Only messages from other accounts can remove a friend notice or raise an alert. For a
		// delete-friend message the session's notice is removed, with code 17 for push delivery
		// and 2 otherwise.
		if (!IMUtil.isSelfimAcount(msg.getFrom())) {
			if (YuntxImUtil.jsonisdeletefriend(msg.getUserdata())) {

				ImMsgModify.deletePersionNoticeBySessionid(context,
						msg.getSessionid(),
						ispush ? 17 : 2, mNotifyHandler);
			} else if (!YuntxImUtil.jsonisacceptfriend(msg.getUserdata())&&!(YuntxImUtil.isFileDownloadData(msg.getUserdata())&&1==msg.getMessagebodytype())
					&&!isOffLineMsg&&!(isGroup?IMUtil.getImGroupIsDisturb(context,msg.getSessionid()):IMUtil.getImSingleIsDisturb(context,msg.getSessionid()))) {
					// An alert is raised only when all of these hold: the message is not an
					// accept-friend message, it is not a type-1 file-download message, it is not
					// part of an offline batch, and its session is not muted. In the background a
					// system notification is shown; in the foreground IMUtil.notifyType is used
					// instead, with throttling.
					if(!IMUtil.isRunningForeground(context)){
						imShowNotify.showNotification(msg, context);
					}else{
						// Worked example: with currentTime still 0, a message at time t always
						// alerts. A message 3000 ms later is skipped (3000 < 5000). One 6000 ms
						// after that alerts again. Alerts are also skipped while
						// IMUtil.pcOnlineAndNotdistrub is set.
						if(System.currentTimeMillis()-currentTime>5000&&!IMUtil.pcOnlineAndNotdistrub){
							IMUtil.notifyType(context);
						}
						// Updated even when the alert was skipped. A steady stream of messages 4
						// seconds apart therefore alerts only for the first one.
						currentTime = System.currentTimeMillis();
					}
			} 
		}
		// Friend, friend-type and announcement messages take this branch. Every other message is
		// stored as a chat message in the else branch.
		if (YuntxImUtil.jsonisfriend(msg.getUserdata())||YuntxImUtil.jsonisGonggao(msg.getUserdata())||YuntxImUtil.jsonisfriendType(msg.getUserdata())) {
			if(YuntxImUtil.jsonisGonggao(msg.getUserdata())){
				Intent noticeIntnet = new Intent();
				// An announcement only sends this broadcast; nothing is stored for it here.
				noticeIntnet.setAction("im_isnoticegonggao");
				context.sendBroadcast(noticeIntnet);
			}else if(YuntxImUtil.jsonisfriendType(msg.getUserdata())){
				ImFriendsManger.getInstance(context).getFriendAndFriendgroup();
			}else if(YuntxImUtil.jsonisfriend(msg.getUserdata())){
				ImFriendsManger.getInstance(context).getFriendAndFriendgroup();
				if(YuntxImUtil.jsonisacceptfriend(msg.getUserdata())){
					//同意好友处理
					//3.在聊天记录表里添加对方已同意的记录
					if(YuntxImUtil.imisSendfailed(msg)){
						YuntxMsgManger.getInstance(context).saveYuntxPersionMsg(msg, 0,null);
					}
					//4.发送添加成功的通知消息
					updateNoticeMessage(isOffLineMsg, msg, false,1,mNotifyHandler);
				}else{
					//非同意好友的处理
					YuntxBaseMsg msgf =  ImFriendsManger.getInstance(context).changeImfriendToYuntxbaseMsg(msg);
				     // The converted msgf is stored in the group table and as a group notice
				     // (isGroup true), even though it came from a single contact.
				     if (!IMUtil.isSelfimAcount(msg.getFrom())&&!YuntxImUtil.jsonisdeletefriend(msg.getUserdata())&&!YuntxImUtil.jsonisacceptfriend(msg.getUserdata())) {
				    	 // A rejection updates the friend database first, then takes the same
				    	 // save-and-notice steps as other requests. Push delivery uses code 17
				    	 // with no handler; otherwise code 1 with mNotifyHandler, so a refresh
				    	 // broadcast follows.
				    	 if(YuntxImUtil.jsonisrejcedfriend(msg.getUserdata())){
				    		 ImFriendsManger.getInstance(context).rejectFriendChangedb(msg);
				    		 if (ispush) {
				    			 if(YuntxImUtil.imisSendfailed(msg)){
				    				 YuntxMsgManger.getInstance(context).saveYuntxGroupMsg(msgf,17, null);
				    			 }
				    			 updateNoticeMessage(isOffLineMsg, msgf, true,17,null);
								}else{
									if(YuntxImUtil.imisSendfailed(msg)){
										YuntxMsgManger.getInstance(context).saveYuntxGroupMsg(msgf, 0,null);
									}
									updateNoticeMessage(isOffLineMsg, msgf, true, 1, mNotifyHandler);
								}
				    	 }else{
				    		 if (ispush) {
				    			 if(YuntxImUtil.imisSendfailed(msg)){
				    				 YuntxMsgManger.getInstance(context).saveYuntxGroupMsg(msgf,17, null);
				    			 }
				    			 updateNoticeMessage(isOffLineMsg, msgf, true,17,null);
								}else{
									if(YuntxImUtil.imisSendfailed(msg)){
										YuntxMsgManger.getInstance(context).saveYuntxGroupMsg(msgf, 0,null);
									}
									updateNoticeMessage(isOffLineMsg, msgf, true, 1, mNotifyHandler);
								}
				    	 }
				    	 
				     }
				}
			 }
		} else {
			if (isGroup) {
				if(YuntxImUtil.imisSendfailed(msg)){
					if(ispush){
						YuntxMsgManger.getInstance(context).saveYuntxGroupMsg(msg,17, null);
						updateNoticeMessage(true, msg, isGroup,17,null);
					}else{
						// Without push, the notice is written only from this callback, so it comes
						// after the chat row is saved. new Handler() binds to the calling thread's
						// Looper, so this path must run on a thread that has one.
						YuntxMsgManger.getInstance(context).saveYuntxGroupMsg(msg,0, new Handler(){
							@Override
							public void handleMessage(Message msg2) {
								super.handleMessage(msg2);
								//讨论组同步消息处理
								if(YuntxImUtil.jsonisatself(msg.getUserdata())
										&&StringUtils.isEmpty(YuntxImUtil.atmeGroupHashmap.get(msg.getSessionid()))){
									// Only the first @-me message id per session is kept; later
									// ones do not replace an entry that is already present.
									YuntxImUtil.atmeGroupHashmap.put(msg.getSessionid(), msg.getMessageid());
								}
								updateNoticeMessage(isOffLineMsg, msg, isGroup, 1, mNotifyHandler);
							}
						});
					}
				}
			} else {
				if(YuntxImUtil.imisSendfailed(msg)){
					// Skips only type-1 file-download messages sent from this account, which are
					// synced from another device. Example: such a message from self makes both
					// sides false and is skipped; the same message from another account makes the
					// second side true and is processed.
					if(!(YuntxImUtil.isFileDownloadData(msg.getUserdata())&&1==msg.getMessagebodytype())||
							!msg.getFrom().equals(GlobalConfig.im_account)){
						//非多端同步文件消息的处理
						 if (ispush) {
							 YuntxMsgManger.getInstance(context).saveYuntxPersionMsg(msg, 17,null);
							 // With push, a file-download message is saved but gets no notice
							 // record.
							 if(!(YuntxImUtil.isFileDownloadData(msg.getUserdata())&&1==msg.getMessagebodytype())){
								 updateNoticeMessage(true, msg, isGroup,17,null);
							 }
						}else{
							YuntxMsgManger.getInstance(context).saveYuntxPersionMsg(msg, 0,new Handler(){
								@Override
								public void handleMessage(Message msg1) {
									super.handleMessage(msg1);
									// A file-download message from another account triggers a
									// refresh broadcast instead of a notice update.
									if(YuntxImUtil.isFileDownloadData(msg.getUserdata())&&1==msg.getMessagebodytype()){
										//消息成功后发送广播刷新
										YuntxImUtil.sendBroadCastRefresh(context);
									}else{
										updateNoticeMessage(isOffLineMsg, msg, isGroup, 1, mNotifyHandler);
									}
								}
							});
						}
					}
				}
			}
		}
	}

	/**
	 * Follows the same routing as postReceiveMessage with these differences: it never raises an
	 * alert, and it removes a delete-friend notice whoever sent the message. Most notice updates
	 * pass a null handler, so no refresh broadcast follows them. The accept-friend path and body
	 * type 10 still use mNotifyHandler.
	 */
	public static void postReceiveMessageOff(YuntxBaseMsg msg, boolean isGroup,
			boolean isOffLineMsg, boolean ispush) {
		//老显式消息显示
		if(10 == msg.getMessagebodytype()){
			if (isGroup) {
				YuntxMsgManger.getInstance(context).saveYuntxGroupMsg(msg,14, mNotifyHandler);
		    }else{
	    	   YuntxMsgManger.getInstance(context).saveYuntxPersionMsg(msg,14,mNotifyHandler);
		    }
			return;
		}
		if (YuntxImUtil.jsonisdeletefriend(msg.getUserdata())) {

			ImMsgModify.deletePersionNoticeBySessionid(context,
					msg.getSessionid(),
					ispush ? 17 : 2, mNotifyHandler);
		} 
		if (YuntxImUtil.jsonisfriend(msg.getUserdata())||YuntxImUtil.jsonisGonggao(msg.getUserdata())||YuntxImUtil.jsonisfriendType(msg.getUserdata())) {
			if(YuntxImUtil.jsonisGonggao(msg.getUserdata())){
				Intent noticeIntnet = new Intent();
				noticeIntnet.setAction("im_isnoticegonggao");
				context.sendBroadcast(noticeIntnet);
			}else if(YuntxImUtil.jsonisfriendType(msg.getUserdata())){
				ImFriendsManger.getInstance(context).getFriendAndFriendgroup();
			}else if(YuntxImUtil.jsonisfriend(msg.getUserdata())){
				ImFriendsManger.getInstance(context).getFriendAndFriendgroup();
				if(YuntxImUtil.jsonisacceptfriend(msg.getUserdata())){
					//同意好友处理
					//3.在聊天记录表里添加对方已同意的记录
					
					if(YuntxImUtil.imisSendfailed(msg)){
						YuntxMsgManger.getInstance(context).saveYuntxPersionMsg(msg, 0,null);
					}
					//4.发送添加成功的通知消息
					updateNoticeMessage(isOffLineMsg, msg, false,1,mNotifyHandler);
				}else{
					//非同意好友的处理
					YuntxBaseMsg msgf =  ImFriendsManger.getInstance(context).changeImfriendToYuntxbaseMsg(msg);
					if (!IMUtil.isSelfimAcount(msg.getFrom())&&!YuntxImUtil.jsonisdeletefriend(msg.getUserdata())&&!YuntxImUtil.jsonisacceptfriend(msg.getUserdata())) {
						if(YuntxImUtil.jsonisrejcedfriend(msg.getUserdata())){
							ImFriendsManger.getInstance(context).rejectFriendChangedb(msg);
							if (ispush) {
								if(YuntxImUtil.imisSendfailed(msg)){
									YuntxMsgManger.getInstance(context).saveYuntxGroupMsg(msgf,17, null);
								}
								updateNoticeMessage(isOffLineMsg, msgf, true,17,null);
							}else{
								if(YuntxImUtil.imisSendfailed(msg)){
									YuntxMsgManger.getInstance(context).saveYuntxGroupMsg(msgf, 0,null);
								}
								updateNoticeMessage(isOffLineMsg, msgf, true, 1, null);
							}
						}else{
							if (ispush) {
								if(YuntxImUtil.imisSendfailed(msg)){
									YuntxMsgManger.getInstance(context).saveYuntxGroupMsg(msgf,17, null);
								}
								updateNoticeMessage(isOffLineMsg, msgf, true,17,null);
							}else{
								if(YuntxImUtil.imisSendfailed(msg)){
									YuntxMsgManger.getInstance(context).saveYuntxGroupMsg(msgf, 0,null);
								}
								updateNoticeMessage(isOffLineMsg, msgf, true, 1, null);
							}
						}
					}
				}
			}

		} else {
			if (isGroup) {
				if(YuntxImUtil.imisSendfailed(msg)){
				if(ispush){
					YuntxMsgManger.getInstance(context).saveYuntxGroupMsg(msg,17, null);
					updateNoticeMessage(true, msg, isGroup,17,null);
				}else{
					YuntxMsgManger.getInstance(context).saveYuntxGroupMsg(msg,0, new Handler(){
						@Override
						public void handleMessage(Message msg2) {
							super.handleMessage(msg2);
							//讨论组同步消息处理
							if(YuntxImUtil.jsonisatself(msg.getUserdata())
									&&StringUtils.isEmpty(YuntxImUtil.atmeGroupHashmap.get(msg.getSessionid()))){
								YuntxImUtil.atmeGroupHashmap.put(msg.getSessionid(), msg.getMessageid());
							}
							updateNoticeMessage(isOffLineMsg, msg, isGroup, 1,  null);
						}
					});
				}
				}
			} else {
				if(YuntxImUtil.imisSendfailed(msg)){
					if(!(YuntxImUtil.isFileDownloadData(msg.getUserdata())&&1==msg.getMessagebodytype())||
							!msg.getFrom().equals(GlobalConfig.im_account)){
						//非多端同步文件消息的处理
						 if (ispush) {
							 YuntxMsgManger.getInstance(context).saveYuntxPersionMsg(msg, 17,null);
							 if(!(YuntxImUtil.isFileDownloadData(msg.getUserdata())&&1==msg.getMessagebodytype())){
								 updateNoticeMessage(true, msg, isGroup,17,null);
							 }
						}else{
							YuntxMsgManger.getInstance(context).saveYuntxPersionMsg(msg, 0,new Handler(){
								@Override
								public void handleMessage(Message msg1) {
									super.handleMessage(msg1);
									if(!(YuntxImUtil.isFileDownloadData(msg.getUserdata())&&1==msg.getMessagebodytype())){
										// Here a file-download message gets neither a notice nor a
										// refresh broadcast.
										updateNoticeMessage(isOffLineMsg, msg, isGroup, 1, null);
									}
								}
							});
						}
					}
				}
			}
		}
	
	}
	/**
	 * 给通知显示表里发消息
	 * @param isOffLine
	 * @param yuntx
	 * @param isGroup
	 * @param whattodo
	 * @param handler
	 */
	private static void updateNoticeMessage(boolean isOffLine,YuntxBaseMsg yuntx,boolean isGroup, int whattodo, Handler handler){
		// In an offline batch the handler is dropped, so replaying many messages does not
		// broadcast once per message. The push paths pass true here explicitly for the same
		// reason.
		if (isOffLine) {
			YuntxMsgManger.getInstance(context).updateNoticeMessage(YuntxImUtil.msgChangtoNotice(yuntx, isGroup),isGroup,whattodo,null);
		
		}else {
			YuntxMsgManger.getInstance(context).updateNoticeMessage(YuntxImUtil.msgChangtoNotice(yuntx, isGroup),isGroup,whattodo,handler);
		}
	}

	/**
	 * Created when the class loads, with the no-argument Handler constructor. It therefore runs on
	 * the Looper of whichever thread first touched this class.
	 */
	public static Handler mNotifyHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case messageReceive:
				YuntxImUtil.sendBroadCastRefresh(context);
				
				break;
			case messageSendResult:
				YuntxImUtil.sendBroadCastRefresh(context);
				break;
			case IM_MESSAGESOFFLINE:
				@SuppressWarnings("unchecked")
				final List<ECMessage> msgs = (List<ECMessage>) msg.obj;
					saveOfflineMessageToDb(msgs);
				break;
			case 13:
				// 消息成功后发送广播刷新
				YuntxImUtil.sendBroadCastfileFresh(context);
				break;
			case 14:
				YuntxImUtil.sendBroadCastRefreshSendResult(context);
				break;
			case 18:
				// Clears the stored offline history before replaying; the list to replay was
				// already read into memory by getOffLineMessage.
				YuntxMsgManger.getInstance(context).deleteAllOffLineHisMsg(0, null);
				@SuppressWarnings("unchecked")
				final List<YuntxBaseMsg> offLineMessageList = (List<YuntxBaseMsg>) msg.obj;
				if (offLineMessageList != null) {
					final int length = offLineMessageList.size();
					for (int i = 0; i < length; i++) {
						// Only the last message is replayed as online. Example with three
						// messages: indexes 0 and 1 pass isOffLineMsg true, so they get no alert
						// and no notice handler; index 2 passes false, so it can alert and trigger
						// the refresh.
						if (i == length - 1) {
							MessageManger.postReceiveMessage(offLineMessageList.get(i), YuntxImUtil.IsGroupMessage(offLineMessageList.get(i).getSessionid()),
									false, false);
						} else {
							MessageManger.postReceiveMessage(offLineMessageList.get(i), YuntxImUtil.IsGroupMessage(offLineMessageList.get(i).getSessionid()),
									true, false);
						}
					}
					// Downloads for the whole batch run on a separate thread after the replay has
					// been queued, keeping this handler's thread free.
					new Thread() {

						public void run() {
							super.run();
							for (int i = 0; i < length; i++) {
								YuntxImUtil.YuntxDownloadOffLineMessage(offLineMessageList.get(i));
							}
						}
					}.start();
				}

				break;
			case 19:
				YuntxImUtil.sendBroadCastRefresh(context);
				break;
			default:
				break;
			}
			return;
		};
	};

	/** 修改离线消息到本地数据库 **/
	public static void saveOfflineMessageToDb(List<ECMessage> msgs) {
		if (msgs != null) {
			for (int i = 0; i < msgs.size(); i++) {
				L.e(TAG,
						"===========  onReceiveOfflineMessage  ==============");
				if (!isMysendmessage(msgs.get(i))) {
					if (i == msgs.size() - 1) {
						MessageManger.postReceiveMessage(
								YuntxImUtil
										.EcmessageToBaseMsg(msgs.get(i),
												1),
								YuntxImUtil.IsGroupMessage(msgs.get(i).getSessionId()), false, false);
					} else {
						MessageManger.postReceiveMessage(YuntxImUtil
								.EcmessageToBaseMsg(msgs.get(i),
										1),
								YuntxImUtil.IsGroupMessage(msgs.get(i).getSessionId()), true, false);
					}
					YuntxImUtil.YuntxDownload(msgs.get(i));
				}
			}
		}
	}

	/**
	 * 消息重发
	 * 
	 */
	public static void reSendMessage() {
		// Resends every pending single-chat message first, then every pending group message.
		List<YuntxBaseMsg> persionlist = YuntxMsgManger.getInstance(context)
				.getResendMessageperson();
		List<YuntxBaseMsg> grouplist = YuntxMsgManger.getInstance(context)
				.getResendMessagegroup();
		if (persionlist != null && persionlist.size() > 0) {
			for (int i = 0; i < persionlist.size(); i++) {
				reSendMessage(persionlist.get(i));
			}
		}
		if (grouplist != null && grouplist.size() > 0) {
			for (int i = 0; i < grouplist.size(); i++) {
				reSendMessage(grouplist.get(i));
			}
		}
	}
	/**
	 * 消息重发（fhim）
	 * 
	 */
	public static void reSendMessageFhim() {
		// Reads the same two lists and resends them through the same private method as
		// reSendMessage().
		List<YuntxBaseMsg> persionlist = YuntxMsgManger.getInstance(context)
				.getResendMessageperson();
		List<YuntxBaseMsg> grouplist = YuntxMsgManger.getInstance(context)
				.getResendMessagegroup();
		if (persionlist != null && persionlist.size() > 0) {
			for (int i = 0; i < persionlist.size(); i++) {
				reSendMessage(persionlist.get(i));
			}
		}
		if (grouplist != null && grouplist.size() > 0) {
			for (int i = 0; i < grouplist.size(); i++) {
				reSendMessage(grouplist.get(i));
			}
		}
	}

	/**
	 * 消息重发
	 * 
	 * @param msg
	 */
	private static void reSendMessage(YuntxBaseMsg msg) {

		// Deletes the stored history row and sends the content again as a new message.
		String msgId = msg.getMessageid();
		boolean del = false;
		// del becomes true for any non-empty id. The row is deleted only when hasLocalFile passes.
		// Example: an image whose file is gone keeps its row, then reaches notFindFileShow below
		// instead of being sent.
		if (!TextUtils.isEmpty(msgId)) {
			del = true;
			if (hasLocalFile(msg) && YuntxImUtil.IsGroupMessage(msg.getSessionid())) {
				ImMsgModify.delGroupHisMsg(context, msg.getSessionid(), msgId,
						0, null);
			} else if (hasLocalFile(msg)) {
				ImMsgModify.delPersionHisMsg(context, msg.getSessionid(),
						msgId, 0, null);
			}

		}
		if (del) {
			// Body type 2 is resent as an image, 4 as audio, 3 as a file, and any other type as
			// text with its user data.
			if (msg.getMessagebodytype() == 2) {
				String imagefilePath = msg.getLocalpath();
				File imageFile = new File(imagefilePath);
				if (imageFile.exists()) {
					ImCoreHelperManger.getInstance().sendMessage_Image(GlobalConfig.im_account,
							msg.getSessionid(), imagefilePath, true);
				} else {
					IMUtil.notFindFileShow(context);
				}
			} else if (msg.getMessagebodytype() == 4) {
				String audiofilePath = msg.getLocalpath();
				File file = new File(audiofilePath);
				if (file.exists()) {
					// The audio message is rebuilt from the session id and the file name taken
					// from the stored local path.
					YuntxChattingHelper.getInstance().sendECMessage(
							YuntxChattingHelper.getInstance().creatAudioMessage(
									msg.getSessionid(),
									IMUtil.getFilename(msg.getLocalpath())));
				} else {
					IMUtil.notFindFileShow(context);
				}
			} else if (msg.getMessagebodytype() == 3) {
				String filePath = msg.getLocalpath();
				File file = new File(filePath);
				if (file.exists()) {
					ImCoreHelperManger.getInstance()
							.sendMessage_File(GlobalConfig.im_account, msg.getSessionid(),
									msg.getLocalpath());
				} else {
					IMUtil.notFindFileShow(context);
				}
			} else {
				ImCoreHelperManger.getInstance().sendMessage_Txt(GlobalConfig.im_account,
						msg.getSessionid(), msg.getText(), msg.getUserdata());
			}
		}
	}

	private static boolean hasLocalFile(YuntxBaseMsg msg) {
		int type = msg.getMessagebodytype();
		// True for every type other than 2, 3 and 4; for those three it is true only when the
		// local path exists.
		return (type != 2 && type != 3 && type != 4) || new File(msg.getLocalpath()).exists();
	}

	public void modifyOhterMsgRead(String content) {
		JsonParser parser = new JsonParser();
		String reader = "";
		String msgId = "";
		try {
			// Reads reader and msgid as JSON numbers and turns them into strings. If parsing
			// fails, the values already read are kept and both updates below still run.
			JsonElement jelement = parser.parse(content);
			JsonObject jobject = jelement.getAsJsonObject();
			if (jobject.has("reader")) {
				reader = ""+jobject.get("reader").getAsLong();
			}
			if (jobject.has("msgid")) {
				msgId = ""+jobject.get("msgid").getAsLong();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The first update passes no handler and the second passes mNotifyHandler, so only one
		// code 19 refresh broadcast follows.
		YuntxMsgManger.getInstance(Global.getInstance().getContext()).persionMsgUpdateMsgRead(""+reader,""+ msgId,
				19, null);
		YuntxMsgManger.getInstance(Global.getInstance().getContext()).persionMsgUpdatethisMsgRead(""+reader,""+ msgId,
				19, mNotifyHandler);
		
	}
	public void message_Revoke(String content, IMCommNormalMessage msg) {
		JsonParser parser = new JsonParser();
		String msgId = "";
		String texttip = "";
		try {
			JsonElement jelement = parser.parse(content);
			JsonObject jobject = jelement.getAsJsonObject();
			if (jobject.has("command")) {
			}
			if (jobject.has("msgid")) {
				// The revoked message id is read as a JSON number. If parsing fails, msgId keeps
				// its initial value and the updates below still run.
				msgId = ""+jobject.get("msgid").getAsLong();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The tip uses the "you" string when the revoker is the logged-in user; otherwise it
			// prefixes the sender's name.
			if(IMUtil.getMineLoginName().equals(""+msg.sender)){
				texttip = Utils.getString(R.string.im_message_revise_you)
						+ Utils.getString(R.string.im_message_revise_message);
			}else{
				texttip = msg.senderName + Utils.getString(R.string.im_message_revise_message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The notice row is updated first without a handler. Then the group or single-chat row is
		// updated with mNotifyHandler, so the code 19 refresh follows the final update.
		YuntxMsgManger.getInstance(Global.getInstance().getContext()).noticeMsgUpdateRevoke(""+msg.localseq,""+ msgId,
				10, IMUtil.getMineLoginName(), texttip, 19, null);
		if(FhimUtils.isGroup(msg.group)){
			YuntxMsgManger.getInstance(Global.getInstance().getContext()).groupMsgUpdateRevoke(""+msg.localseq,""+ msgId,
					10, IMUtil.getMineLoginName(), texttip,  19, mNotifyHandler);
		}else{
			YuntxMsgManger.getInstance(Global.getInstance().getContext()).persionMsgUpdateRevoke(""+msg.localseq,""+ msgId,
					10, IMUtil.getMineLoginName(), texttip, 19, mNotifyHandler);	
		}
	}
	public void getOffLineMessage() {
		// Reads the offline list off the main thread. It posts code 18 only when the list is
		// non-empty, and the replay itself then runs on mNotifyHandler's thread.
		Thread offLlineThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<YuntxBaseMsg> offLineMessageList = YuntxMsgManger.getInstance(context).getOffLineMsgList();
				if (offLineMessageList != null&&offLineMessageList.size()>0) {
					Message msg = new Message();
					msg.what = 18;
					msg.obj = offLineMessageList;
					mNotifyHandler.sendMessage(msg);
				}
			}
		});
		offLlineThread.start();
		
	}

}
