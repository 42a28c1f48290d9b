/*
 * Converts between the network message type (IMCommNormalMessage) and the app's stored message
 * (YuntxBaseMsg), derives session and group ids, starts media and document downloads, and sends or
 * applies read receipts. IMCommToBaseMsg is the hub: the image and voice download callbacks
 * rebuild a stored message through it and pass that message to MessageManger with a success flag.
 * Group sessions are "g" plus the numeric group id, and private sessions use the peer's account.
 * Shared static state includes the revoke id list with its delayed removal, MESSAGE_LOGINID as the
 * revoke threshold, and YuntxImUtil's group-name cache and download map.
 */
package com.welmerex.im.imManger;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.imgroup.GroupChangedDescribe;
import com.welmerex.im.imgroup.YuntxGroupChange;
import com.welmerex.im.iminfo.GroupRefreshEvent;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.imsdk.network.IMCommCallbacks;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.pad.fragment.MessageIndexPadFragment;
import com.welmerex.mobileark.ui.activity.im.shortview.VideoPlayFullScreenActivity;
import com.welmerex.mobileark.ui.adapter.im.ChatMsgViewAdapter;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.rtc.service.store.DocumentDownloadListener;
import com.welmerex.rtc.service.store.IMStoreCallback;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.rtc.service.store.dataobj.DialogKey;
import com.welmerex.rtc.service.store.dataobj.content.ContentParser;
import com.welmerex.rtc.service.store.dataobj.content.DocumentContent;
import com.welmerex.rtc.service.store.dataobj.content.ImageContent;
import com.welmerex.rtc.service.store.dataobj.content.VoiceContent;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gzcentaline.mobileark.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FhimUtils {

	/**
	 * Result codes returned by isMsgCanRevoke.
	 */
	public static int MESSAGE_CAN_REVOKE = 0;
	public static int MESSAGE_TIME_OUT = 1;
	public static int MESSAGE_INVALID = 2;
	/**
	 * Milliseconds an id stays in revokeMsgIdList after saveRevokeMsg; 300000 ms is five minutes.
	 */
	public static int REVOKE_MSG_TIME_LIMIT = 300000;
	
	private static List<String> revokeMsgIdList = new ArrayList<String>();
	/**
	 * A no-argument Handler binds to the Looper of the thread that loads this class, so the
	 * delayed removals run on that thread.
	 */
	private static Handler revokeMsgRemoveHandler = new Handler();
	
	/**
	 * Threshold id for isMsgCanRevoke; it starts empty.
	 */
	public static String MESSAGE_LOGINID = "";
	/**
	 * HTML escaping is off, so characters such as < and & in a group notice are written literally
	 * by createGroupProp.
	 */
	private static Gson gson = new GsonBuilder().disableHtmlEscaping().disableInnerClassSerialization().create();
    
	/**
	 * Only group id 0 means a private message; any other value, negative included, counts as a
	 * group.
	 */
	public static boolean isGroup(long groupId){
		boolean isgroup ;
		if(0L == groupId){
			isgroup = false;
		}else{
			isgroup = true;
		}
		return isgroup;
	}
	
	/**
	 * Both sides of a private chat map to the peer: the sender's id, unless the sender is the
	 * logged-in user, in which case the receiver's id is used. Group 123 gives "g123".
	 */
	public static String getSessionid(IMCommNormalMessage iMCommNormalMessage){
		boolean isgroup = isGroup(iMCommNormalMessage.group);
		String sessionid = "" + iMCommNormalMessage.sender;
		if(isgroup){
			sessionid = getLocStringGroupId(iMCommNormalMessage.group);
		}else {
			if((""+iMCommNormalMessage.sender).equals(IMUtil.getMineLoginName())){//当前消息是我发给别人的
				sessionid = "" + iMCommNormalMessage.receiver;
			}
		}
		return sessionid;
	}
	
	
	/**
	 * @param messageFrom 0代表发送  1是接收
	 */
	public static YuntxBaseMsg IMCommToBaseMsg(IMCommNormalMessage iMCommNormalMessage,int messageFrom){
		// Passes isOffMessage false, so the stored timestamp is the time of conversion.
		return IMCommToBaseMsg(iMCommNormalMessage,messageFrom,false);
	}
	

	/**
	 * @param messageFrom 0代表发送  1是接收
	 * @param isOffMessage 离线消息使用消息自带的时间
	 */
	public static YuntxBaseMsg IMCommToBaseMsg(IMCommNormalMessage iMCommNormalMessage,int messageFrom,boolean isOffMessage){
		// Later steps overwrite earlier ones: the body type comes from the content, then may
		// become 13 for small video or 10 for notices, and the read flags set for received
		// messages can be forced back to read.
		boolean isgroup = isGroup(iMCommNormalMessage.group);
		YuntxBaseMsg yuntxmsg = new YuntxBaseMsg();
		// Others-have-read starts at 1 and is 0 only for sent messages (messageFrom 0).
		yuntxmsg.setOtherIsRead(1);
		if(messageFrom == 0){//发送消息对方已读为0，未读
			yuntxmsg.setOtherIsRead(0);
		}
		// Because "" + msgid is never empty, only a msgid of 0 makes the local sequence the
		// message id; msgid 0 with localseq 17 gives id "17".
		if(StringUtils.isEmpty("" +iMCommNormalMessage.msgid)||0L == iMCommNormalMessage.msgid){
			yuntxmsg.setMessageid("" +iMCommNormalMessage.localseq);
		}else {
			yuntxmsg.setMessageid("" +iMCommNormalMessage.msgid);
		}
		// The same concatenation is never empty, so the local sequence id is always recorded.
		if(StringUtils.isNotEmpty("" +iMCommNormalMessage.localseq)){//使用流水号
			yuntxmsg.setFhimLocReqId("" +iMCommNormalMessage.localseq);
		}
		
		String sessionid = getSessionid(iMCommNormalMessage);
		yuntxmsg.setSessionid(sessionid);
		// Session names fall back in order: for groups, the name in the message, then the cached
		// or database name, then the numeric group id; for private chats, the peer's name, then
		// the peer's id.
		if(isgroup){
			String groupname = iMCommNormalMessage.groupName;
			if(!TextUtils.isEmpty(groupname)){
				yuntxmsg.setSessionname(groupname);
			}else {
				if(!TextUtils.isEmpty(getGroupNameFromDB(sessionid))){
					yuntxmsg.setSessionname(getGroupNameFromDB(sessionid));
				}else {
					yuntxmsg.setSessionname("" +iMCommNormalMessage.group);
				}
			}
		}else {
			if((""+iMCommNormalMessage.sender).equals(IMUtil.getMineLoginName())){//当前消息是我发给别人的
				yuntxmsg.setSessionname(iMCommNormalMessage.receiverName);
				if(StringUtils.isEmpty(iMCommNormalMessage.receiverName)){
					yuntxmsg.setSessionname("" +iMCommNormalMessage.receiver);
				}
			}else {//这里就是别人的session
				yuntxmsg.setSessionname(iMCommNormalMessage.senderName);
				if(StringUtils.isEmpty(iMCommNormalMessage.senderName)){
					yuntxmsg.setSessionname("" +iMCommNormalMessage.sender);
				}
			}
		}
		
		yuntxmsg.setFrom("" +iMCommNormalMessage.sender);
		if(StringUtils.isNotEmpty(iMCommNormalMessage.senderName)){

			yuntxmsg.setSendername(iMCommNormalMessage.senderName);
		}else {

			yuntxmsg.setSendername("" +iMCommNormalMessage.sender);
		}
		yuntxmsg.setTo("" +iMCommNormalMessage.receiver);
		// Offline messages keep the message's own time; every other caller, including the download
		// callbacks that rebuild a message later, gets the current device time.
		if(isOffMessage){
			yuntxmsg.setTimestamp(iMCommNormalMessage.time);
		}else{
			yuntxmsg.setTimestamp(System.currentTimeMillis());
		}
		yuntxmsg.setText(iMCommNormalMessage.content);
		yuntxmsg.setMessagebodytype(ContentParser.getMimeType(iMCommNormalMessage));//按内容类型
		// Any non-empty small-video string in userdata makes the message type 13, whatever its
		// content type.
		if (!"".equals(YuntxImUtil.getSmallVideoString(iMCommNormalMessage.userdata))) {
			yuntxmsg.setMessagebodytype(13);//视频类型
			yuntxmsg.setUserdata(iMCommNormalMessage.userdata);
		}
		// Content type 8 is stored as body type 10, attributed to the logged-in user and marked
		// read. The new-notice text is added in front of the content only when userdata contains
		// "declared".
		if(ContentParser.getMimeType(iMCommNormalMessage) == 8){
			yuntxmsg.setMessagebodytype(10);//公告类型
			yuntxmsg.setSendername(IMUtil.getMineLoginName());
			yuntxmsg.setFrom(IMUtil.getMineLoginName());
			yuntxmsg.setIsread(1);
			if (iMCommNormalMessage.userdata.contains("declared")) {
				yuntxmsg.setText(Utils.getString(R.string.im_groupmessage_newnotice) + iMCommNormalMessage.content);
			}
		}


		// Received messages get state 2. They are marked unplayed, and unread unless they are
		// notices, only when the sender is not GlobalConfig.im_account.
		if(messageFrom == 1){//如果是接收新消息
			yuntxmsg.setMessagestate(2);//接收类型状态
			if(!(""+iMCommNormalMessage.sender).equals(GlobalConfig.im_account)){//判断消息不是自己发就设置未播放
				yuntxmsg.setIsplay(0);
			if(ContentParser.getMimeType(iMCommNormalMessage) != 8){//不是公告类型
					yuntxmsg.setIsread(0);
					yuntxmsg.setIsServerRead(0);
				}
			}
			// A message counts as read at once when the pad's right pane shows this session and
			// the main activity's current fragment is MessageIndexPadFragment.
			if (IMUtil.padRightFragmentSessionid.equals(sessionid) && ((MainPadActivity)ActivityManager.getScreenManager().
					getMainActivity()).getCurrentFragment() instanceof MessageIndexPadFragment
					) {
				yuntxmsg.setIsread(1);
			}
			// A readed flag set by the server forces read.
			if (iMCommNormalMessage.readed) {
				yuntxmsg.setIsread(1);
			}

		}else{
			//如果是发送消息
			yuntxmsg.setMessagestate(iMCommNormalMessage.sendingStatus);
			// Sent messages take their state from sendingStatus and are always read locally.
			yuntxmsg.setIsread(1);
		}
		// State -1 on content type 1 is rewritten to 3.
		if(yuntxmsg.getMessagestate() == -1&&ContentParser.getMimeType(iMCommNormalMessage) == 1)
		{
			yuntxmsg.setMessagestate(3);
		}
		// Userdata is copied only when non-empty; the video branch above may already have set it.
		if(StringUtils.isNotEmpty(iMCommNormalMessage.userdata)){
			yuntxmsg.setUserdata(iMCommNormalMessage.userdata);
		}
		// Each media branch replaces the text with a localized placeholder and builds paths in
		// that session's directories. getFileBaseName turns "a/b/pic.png" into "pic.png", so the
		// thumbnail path ends in "small_pic.png".
		if(ContentParser.getMimeType(iMCommNormalMessage) == 2){//image
			ImageContent file = ContentParser.getImage(iMCommNormalMessage);
			yuntxmsg.setText(Utils.getString(R.string.im_messagetype_image));
			String imageName = getFileBaseName(file.filename);
			yuntxmsg.setFilename(imageName);
			yuntxmsg.setLocalpath(IMUtil.getImageSavePath(sessionid) + imageName);
			yuntxmsg.setThumbnaillocalpath(IMUtil.getImageSavePath(sessionid) + "small_" + imageName);
		}else if(ContentParser.getMimeType(iMCommNormalMessage) == 3){//file

			DocumentContent doc = ContentParser.getDocument(iMCommNormalMessage);
			yuntxmsg.setText(Utils.getString(R.string.im_messagetype_file));
			String docName = getFileBaseName(doc.filename);
			yuntxmsg.setFilename(docName);
			yuntxmsg.setFilelength(doc.filesize + "");
			// The local path uses the base name, and the remote path is the message content.
			final String FilePath = IMUtil.getImFileSavePath(sessionid) + docName;
			yuntxmsg.setLocalpath(FilePath);
			yuntxmsg.setRemotepath(iMCommNormalMessage.content);
			// A file that carries small-video data becomes body type 13, with its thumbnail path
			// taken from VideoPlayFullScreenActivity.
			if (!"".equals(YuntxImUtil.getSmallVideoString(iMCommNormalMessage.userdata))) {
				yuntxmsg.setText(Utils.getString(R.string.im_messagetype_video));
				yuntxmsg.setMessagebodytype(13);
				yuntxmsg.setThumbnaillocalpath(VideoPlayFullScreenActivity.thumbnailVideoPath);
			}
		}else if(ContentParser.getMimeType(iMCommNormalMessage) == 4){//voice
			VoiceContent voicefile = ContentParser.getVoice(iMCommNormalMessage);
			yuntxmsg.setText(Utils.getString(R.string.im_messagetype_voice));
			String voiceName = getFileBaseName(voicefile.filename);
			yuntxmsg.setFilename(voiceName);
			// The duration is stored as text with a trailing quote; voicelen 5 gives 5".
			yuntxmsg.setDuration(voicefile.voicelen + "\"");
			yuntxmsg.setLocalpath(IMUtil.getAudioSavePath(sessionid) + voiceName);
			yuntxmsg.setRemotepath(iMCommNormalMessage.content);
		}
		return yuntxmsg;
	}
	
	/**
	 * Images and voice are downloaded here. For files, only the video thumbnail embedded in
	 * userdata is written locally; the document itself waits for downloadDoc. Other content types
	 * do nothing.
	 */
	public static void FhimDownload(final IMCommNormalMessage iMCommNormalMessage){
		if(ContentParser.getMimeType(iMCommNormalMessage)==2){//image
			downloadImage(iMCommNormalMessage);
		}
		else if(ContentParser.getMimeType(iMCommNormalMessage)==3) {//file
			String test = YuntxImUtil.getSmallVideoString(iMCommNormalMessage.userdata);
			if (!TextUtils.isEmpty(test)) {
				// The thumbnail string is decoded into a bitmap and saved in the session's file
				// directory, then a refresh broadcast is sent.
				Bitmap ThumbnailBitmap = YuntxImUtil.stringToBitmap(test);
				saveThumbnailBitmapToFile(iMCommNormalMessage,ThumbnailBitmap);//接收后缩略图放到文件中
				YuntxImUtil.sendBroadCastRefresh(Global.getInstance().getContext());
			}
		}
		else if(ContentParser.getMimeType(iMCommNormalMessage)==4){//voice
			downloadVoice(iMCommNormalMessage);
		}

	}	
	/**
	 * 下载图片
	 */
	public static void downloadImage(final IMCommNormalMessage iImcomMessage){
		// The target is the session's image directory plus the base name. The small image is
		// derived from that same path after a successful download.
		final ImageContent file = ContentParser.getImage(iImcomMessage);
		String imagepahth = IMUtil.getImageSavePath(getSessionid(iImcomMessage));
		final String imageName = getFileBaseName(file.filename);
		String filepath = imagepahth + imageName;
		IMStoreService.instance.downloadMedia(iImcomMessage, filepath, file.hash, file.filesize, file.imageslices, new IMStoreCallback.DownloadCallback(){

			/**
			 * 下载进度
			 */
			@Override
			public void onProgress(IMCommNormalMessage iimcommnormalmessage, String taskid, long totaltes, long uploadedBytes) {
				// Percent = 100 * uploadedBytes / totaltes in float; 512 of 2048 gives 25.0. It is
				// stored, then broadcast with issend true.
				YuntxMsgManger.getInstance(Global.getInstance().getContext()).updateMsgProgress((iimcommnormalmessage.msgid)+"",100.0F * uploadedBytes / totaltes,1 ,0,null);
				Intent it = new Intent();
		        it.setAction("refresh_progress_action");
		        it.putExtra("issend", true);
		        it.putExtra("messageid", iimcommnormalmessage.msgid+"");
		        it.putExtra("isComplete",false);
		        it.putExtra("progress", 100.0F * uploadedBytes / totaltes);
		        Global.getInstance().getContext().sendBroadcast(it);
		        
			}

			@Override
			public void onFinished(int result, String errorMsg) {
				// Only result 200 counts as success. In both cases the message is rebuilt as
				// received and handed to MessageManger with the matching flag.
				if(result == 200){
					MessageManger.getInstance().updateMsgAfterRecResult(IMCommToBaseMsg(iImcomMessage, 1),FhimUtils.isGroup(iImcomMessage.group), true);
					// The thumbnail is made only after success because it reads the downloaded
					// file.
					YuntxImUtil.createSmallImage(IMUtil.getImageSavePath(getSessionid(iImcomMessage)) + imageName,getSessionid(iImcomMessage));
				}else{
					MessageManger.getInstance().updateMsgAfterRecResult(IMCommToBaseMsg(iImcomMessage, 1),FhimUtils.isGroup(iImcomMessage.group), false);
				}
			}
			
		});
	}

	
	public static void downloadVoice(final IMCommNormalMessage iImcomMessage){
		final VoiceContent file = ContentParser.getVoice(iImcomMessage);
		String voicepath = IMUtil.getAudioSavePath(getSessionid(iImcomMessage));
		String filepath = voicepath + getFileBaseName(file.filename);
		// Voice downloads report no progress.
		IMStoreService.instance.downloadMedia(iImcomMessage, filepath, file.hash, file.filesize, file.voiceslices, new IMStoreCallback.DownloadCallback(){
			/**
			 * 下载进度
			 */
			@Override
			public void onProgress(IMCommNormalMessage iimcommnormalmessage,
					String taskid, long totaltes, long uploadedBytes) {
				
			}

			@Override
			public void onFinished(int result, String errorMsg) {
				if(result == 200){
					// loadingStatus is set to 2 on success or 3 on failure before the message is
					// converted and handed on.
					iImcomMessage.loadingStatus = 2;
					MessageManger.getInstance().updateMsgAfterRecResult(IMCommToBaseMsg(iImcomMessage, 1),FhimUtils.isGroup(iImcomMessage.group), true);
				}else{
					iImcomMessage.loadingStatus = 3;
					MessageManger.getInstance().updateMsgAfterRecResult(IMCommToBaseMsg(iImcomMessage, 1),FhimUtils.isGroup(iImcomMessage.group), false);
				}
				
			}
			
		});
	}
	
	
	/**
	 * The stored message is rebuilt as a network message, a free local name is chosen and saved,
	 * the message is marked as downloading, and on success a receipt may go back to the sender.
	 */
	public static void downloadDoc(final YuntxBaseMsg notice){
		final IMCommNormalMessage msg = yuntxBaseToFhim(notice);
		final DocumentContent doc = ContentParser.getDocument(msg);
		String savepath = IMUtil.getImFileSavePath(notice.getSessionid());
		final String docName = getFileBaseName(doc.filename);
		String path = savepath+docName;
		// Each suffix is built from the original name, not the previous try: an existing
		// "report.pdf" leads to "report(1).pdf", then "report(2).pdf"; a name without a dot gives
		// "notes(1)".
		int i = 0;//后缀
		File tmpFile = new File(path);
		String docFileName = docName;
		while (tmpFile.exists()) {//文件是重复名称的
			i ++;
			int pointindex = docName.lastIndexOf(".");
			if(pointindex == -1){
				docFileName = docName + "("+i+")";
			}else{
				docFileName = docName.substring(0,pointindex) + "("+i+")" +docName.substring(pointindex,docName.length());
			}
			path = savepath+docFileName;
			tmpFile = new File(path);
		}
		
		// Only a renamed file updates the database name and path, so the stored record points at
		// the file actually written.
		if(i!=0){
			YuntxMsgManger.getInstance(Global.getInstance().getContext()).updateMsgFileName(msg.msgid+"", docFileName,0, null);
			
			YuntxMsgManger.getInstance(Global.getInstance().getContext()).updateMsgLocalPath(msg.msgid +"", path, 0,null);
		}

		// The message is marked downloading and its progress reset to 0 before the transfer
		// starts.
		YuntxImUtil.fileDownLoadHahmap.put(notice.getMessageid(), "downloading");
		YuntxMsgManger.getInstance(Global.getInstance().getContext()).updateMsgProgress(msg.msgid+"",(float) 0,1, 0, null);
		IMStoreService.instance.downloadDocument(path, doc, new DocumentDownloadListener() {
			
			@Override
			public void DocumentDownloadListener_onDownloadResult(int resultCode, String fileid, String filename, long filesize) {
				if(resultCode == 200){
					// For groups, the video-play map is cleared and holds only this message.
					if(isGroup(msg.group)){
						ChatMsgViewAdapter.isPlayVideo.clear();
						ChatMsgViewAdapter.isPlayVideo.put(msg.msgid + "", true);
					}
					// Success passes the original stored message rather than a rebuilt one.
					MessageManger.getInstance().updateMsgAfterRecResult(notice,FhimUtils.isGroup(msg.group), true);
					String test = YuntxImUtil.getSmallVideoString(msg.userdata);
					// Only private chats send a receipt. A plain file triggers a text message
					// naming the file, with userdata from setfileDownloadData. Because "" + msgid
					// is never empty, every video file takes the second branch and gets a play
					// flag and an immediate read receipt.
					if (!isGroup(msg.group)) {//不是群消息，要回执
						if (TextUtils.isEmpty(test)) {
							ImCoreHelperManger.getInstance().sendMessage_Txt(GlobalConfig.im_account,
									msg.sender + "", Utils.getString(R.string.im_message_anotherreceivedfile) + "\"" + doc.filename + "\"",
									YuntxImUtil.setfileDownloadData("0", msg.userdata, false));

						} else if(!TextUtils.isEmpty(msg.msgid+"")){
							ChatMsgViewAdapter.isPlayVideo.clear();
							ChatMsgViewAdapter.isPlayVideo.put(msg.msgid + "", true);
							FhimUtils.sendOtherMessagereadNow("" + msg.sender, "" + msg.msgid);
						}

					}

				}else{
					MessageManger.getInstance().updateMsgAfterRecResult(notice,FhimUtils.isGroup(msg.group), false);
				}
			}

			@Override
			public void DownloadProgress(String fileid, String filename, String localFilepath,long filesize, long downloadedBytes) {
				// The percent uses long integer division before the cast, so it is whole: 1500 of
				// 4000 bytes gives 150000 / 4000 = 37, sent as 37.0.
				YuntxMsgManger.getInstance(Global.getInstance().getContext()).updateMsgProgress(msg.msgid+"",(float) (100*downloadedBytes/filesize),1, 0, null);
				Intent it = new Intent();
				it.setAction("refresh_progress_action");
				it.putExtra("issend", false);
				it.putExtra("messageid", msg.msgid+"");
				it.putExtra("isComplete",false);
				it.putExtra("progress", (float) (100*downloadedBytes/filesize));
				Global.getInstance().getContext().sendBroadcast(it);
			}
		});
	}
	
	
	/**
	 * Only group, sender, receiver, content (the remote path), msgid and userdata are filled in. A
	 * non-numeric from, to or message id throws NumberFormatException.
	 */
	public static IMCommNormalMessage yuntxBaseToFhim(final YuntxBaseMsg notice){
		IMCommNormalMessage msg = new IMCommNormalMessage();
		if(YuntxImUtil.IsGroupMessage(notice.getSessionid())){//是群，获取群ID
			msg.group = FhimUtils.getLongGroupId(notice.getSessionid());
		}else{
			msg.group = 0L;
		}
		msg.sender = Integer.parseInt(notice.getFrom());
		msg.receiver = Integer.parseInt(notice.getTo());
		msg.content = notice.getRemotepath();
		msg.msgid = Long.parseLong(notice.getMessageid());
		msg.userdata = notice.getUserdata();
		return msg;
	}
	

	
	/**
	 * Group sessions key on the group id; private sessions key on two ints, with 65535 passed to
	 * Utils.parseToInt for each.
	 */
	public static DialogKey getSendMsgDialog(String imaccount,String sessionid){
		boolean isgroup = YuntxImUtil.IsGroupMessage(sessionid);
		if(isgroup){
			return new DialogKey(FhimUtils.getLongGroupId(sessionid).longValue());
		}else {
			return new DialogKey(Utils.parseToInt(imaccount,65535),Utils.parseToInt(sessionid,65535));
		}
	}


	/**
	 * Long 123 gives "g123"; a null Long gives "gnull" through string concatenation.
	 */
	public static String getLocStringGroupId(Long groupId) {
		String groupid = "g" +groupId;
		return groupid;
	}
	
	/**
	 * The inverse of getLocStringGroupId: one leading "g" is stripped, so "g123" gives 123. A
	 * plain "123" is also accepted, and any other text throws NumberFormatException.
	 */
	public static Long getLongGroupId(String groupId) {
		if(groupId.startsWith("g")){
			String longgroup = groupId.substring(1);
			return Long.parseLong(longgroup);
		}else {
			return Long.parseLong(groupId);
		}

	}
	
    /**
     * The cache is checked first, and a database hit is cached. A miss returns "" and is not
     * cached, so repeated misses query the database again.
     */
    public static String getGroupNameFromDB(String groupid){//从数据库获取群名 注意没有群人数
    	String name = "";
    	if(!YuntxImUtil.groupNameHashmap.containsKey(groupid)){
	    	YuntxGroupInfo mYuntxGroupInfo = YuntxMsgManger.getInstance(YuntxImUtil.mContext).getGroupByGroupId(groupid);
	    	if(mYuntxGroupInfo != null){
	    		name = mYuntxGroupInfo.getName();
	    		YuntxImUtil.groupNameHashmap.put(groupid, name);
	    	}
    	}else{
    		name = YuntxImUtil.groupNameHashmap.get(groupid);
    	}
    	return name;
    }

	
	/**
	 * The thumbnail takes the document's base name minus its last four characters plus ".jpg", so
	 * "clip.mp4" gives "clip.jpg". "//" is collapsed, and getFileNameNoRepeat avoids overwriting
	 * an existing file.
	 */
	public static void saveThumbnailBitmapToFile(IMCommNormalMessage iMCommNormalMessage,Bitmap bitmap){
		String sessionid = getSessionid(iMCommNormalMessage);
		String  recordDir = IMUtil.getImFileSavePath(sessionid);
		DocumentContent doc = ContentParser.getDocument(iMCommNormalMessage);
		String docName = getFileBaseName(doc.filename);
		String filename = docName.substring(0,docName.length() - 4);
		String thuumbnailPath = getFileNameNoRepeat((recordDir + "/" +filename + ".jpg").replace("//", "/"));
		Utils.saveBitmapToFile(bitmap,thuumbnailPath);
	}
	
	/**
	 * A null group does nothing. If the members list does not include the logged-in user, the
	 * group is exited locally with code 6. Every non-null group then posts a refresh event and
	 * updates the stored name.
	 */
	public static void omparecIncludeme(IMCommCallbacks.GroupInfo group){
    	if(group != null){
    	    boolean hasme = false;
    		for(int i = 0;i<group.members.length;i++){
    			if((""+group.members[i]).equals(IMUtil.getMineLoginName())){
    				hasme = true;
    			}
    		}
    		if(!hasme){
    			YuntxGroupChange.exitImGroup(Global.getInstance().getContext(),"",FhimUtils.getLocStringGroupId(group.groupId),6,null);
    		}
    		EventBus.getDefault().post(new GroupRefreshEvent());

			GroupChangedDescribe.getHelper().refreshGroupName(FhimUtils.getLocStringGroupId(group.groupId),group.name);
    	}
	}
	
	/**
	 * Same membership test without side effects and without a null check.
	 */
	public static boolean omparecIncludemeOnly(IMCommCallbacks.GroupInfo group){
		boolean hasme = false;
		for(int i = 0;i<group.members.length;i++){
			if((""+group.members[i]).equals(IMUtil.getMineLoginName())){
				hasme = true;
			}
		}
		return hasme;
	}
	
	/**
	 * The receipt names the latest unread non-audio message from that account, not curmessageid;
	 * nothing is sent if there is none.
	 */
	public static void sendOtherMessageread(String otheraccount,String curmessageid){
		YuntxBaseMsg lastMessage = YuntxMsgManger.getInstance(Global.getInstance().getContext()).getLastUnreadMsgexceptAudio(otheraccount);
		if(lastMessage != null){
			ImCoreHelperManger.getInstance().sendMsgOtherReaded(otheraccount, lastMessage.getMessageid());
		}
	}
	
	/**
	 * Sends a receipt for exactly curmessageid, and only when isFhim is set.
	 */
	public static void sendOtherMessagereadNow(String otheraccount,String curmessageid){
		if(ImCoreHelperManger.isFhim){
			ImCoreHelperManger.getInstance().sendMsgOtherReaded(otheraccount, curmessageid);
		}
	}
	
	/**
	 * Null is ignored. Each call adds one entry and schedules one removal. remove drops only the
	 * first equal string, so duplicate ids leave one at a time, each after its own delay.
	 */
	public static void saveRevokeMsg(final IMCommNormalMessage msg) {
		if (msg != null) {
			revokeMsgIdList.add(msg.msgid + "");
			revokeMsgRemoveHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if(revokeMsgIdList.contains(msg.msgid + "")){
						revokeMsgIdList.remove(msg.msgid + "");
					}
				}
			}, REVOKE_MSG_TIME_LIMIT);

		}
	}

	/**
	 * Numeric ids are compared by digit count first, then digit by digit: "100" sorts after "95". While
	 * MESSAGE_LOGINID is empty, every non-empty id that is not in the list yields
	 * MESSAGE_TIME_OUT.
	 */
	public static int isMsgCanRevoke(String msgId){
		// Example with MESSAGE_LOGINID "500": "600" gives time out, while "499" and "500" give
		// invalid.
		if(revokeMsgIdList.contains(msgId)){
			return MESSAGE_CAN_REVOKE;
		} else if(msgId.length() > MESSAGE_LOGINID.length()
				|| (msgId.length() == MESSAGE_LOGINID.length() && msgId.compareTo(MESSAGE_LOGINID) > 0)){
			return MESSAGE_TIME_OUT;
		} else {
			return MESSAGE_INVALID;
		}
	}

	/**
	 * The result has unquoted keys, with each value serialized by Gson. A non-empty groupDeclare
	 * replaces declared. Declared "Hi", a null groupTodo and isdiscuss "2" give
	 * {notice:"Hi",param:null,type:"1"}.
	 */
	public static String createGroupProp(GetIMGroupResponse.IMGroupInfo imGroupInfo ,String groupDeclare ) {
		StringBuilder prop = new StringBuilder(256);
		String s = TextUtils.isEmpty(groupDeclare) ? imGroupInfo.declared : groupDeclare;

		prop.append("{notice:").append(gson.toJson(s));
		prop.append(",param:").append(gson.toJson(imGroupInfo.groupTodo));

		String discuss = imGroupInfo.isdiscuss;
		// "2" maps to "1", "3" maps to "0", and any other value passes through unchanged.
		if("2".equals(imGroupInfo.isdiscuss)){
			discuss ="1";
		}else if("3".equals(imGroupInfo.isdiscuss)){
			discuss = "0";
		}

		prop.append(",type:").append(gson.toJson(discuss));
		prop.append("}");
		return prop.toString();
	}
	

	/**
	 * receiverSelMsgRead passes this handler to persionMsgUnreadNumZero together with 1. A message
	 * with what 1 broadcasts "com.fh.im.notice" through YuntxImUtil.mContext; other codes are
	 * ignored.
	 */
	static Handler mMessageChangeHandler = new Handler() {//未读数量改变
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Intent intent = new Intent();
				intent.setAction("com.fh.im.notice");
				YuntxImUtil.mContext.sendBroadcast(intent);
				break;
			default:
				break;
			}
		}
	};

    /**
     * Same suffix rule as downloadDoc, applied to a full path: an existing "/d/a.jpg" gives
     * "/d/a(1).jpg". The dot is searched in the whole path, so a dot in a directory name with none
     * in the file name puts the suffix inside the directory part. A free path is returned
     * unchanged.
     */
    public static String getFileNameNoRepeat(String path){
		int i = 0;//后缀
		File tmpFile = new File(path);
		String docFileName = path;
		while (tmpFile.exists()) {//文件是重复名称的
			i ++;
			int pointindex = path.lastIndexOf(".");
			if(pointindex == -1){
				docFileName = path + "("+i+")";
			}else{
				docFileName = path.substring(0,pointindex) + "("+i+")" +path.substring(pointindex,path.length());
			}
			tmpFile = new File(docFileName);
		}
		return docFileName;
	}
	
	/**
	 * Keeps the text after the last '/' or '\\', so "C:\\x\\a.txt" gives "a.txt". "." and ".."
	 * become "", and null stays null.
	 */
	private static String getFileBaseName(String filename) {
		if (filename == null) {
			return null;
		}
		int index = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
		String name = filename.substring(index + 1);
		if (".".equals(name) || "..".equals(name)) {
			return "";
		}
		return name;
	}

	/**
	 * 发送自己已读回执
	 */
	public static void setMsgReadandFhimAck(final String sessiond){
		// Works only when isFhim is set and the session is non-empty. All messages still unread at
		// the server are sent in one self-read receipt. An empty list sends nothing, and one
		// non-numeric id skips the whole send.
		if(ImCoreHelperManger.isFhim && !TextUtils.isEmpty(sessiond)){
			if(YuntxImUtil.IsGroupMessage(sessiond)){//群消息
					List<YuntxBaseMsg> list = YuntxMsgManger.getInstance(Global.getInstance().getContext()).getGroupMsgServiceUnreadList(sessiond);
					if(list != null){
						try {
							if(list.size() > 0){
								long[] msgs = new long[list.size()];
								for(int i = 0;i< list.size();i++){
									msgs[i] = Long.parseLong(list.get(i).getMessageid());
								}
								ImCoreHelperManger.getInstance().sendMsgselfReaded(sessiond, msgs);
							}
						}catch (NumberFormatException e){
							e.printStackTrace();
						}
					}
			}else{
				// Private sessions read from the person table instead.
				List<YuntxBaseMsg> list = YuntxMsgManger.getInstance(Global.getInstance().getContext()).persionMsgServiceUnreadList(sessiond);
				if(list != null){
					try {
						if(list.size() > 0){
							long[] msgs = new long[list.size()];
							for(int i = 0;i< list.size();i++){
								msgs[i] = Long.parseLong(list.get(i).getMessageid());
							}
							ImCoreHelperManger.getInstance().sendMsgselfReaded(sessiond, msgs);
						}
					}catch (NumberFormatException e){
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * 将未读设为已读
	 */
	public static void reSetSelMsgRead(final String sessiond){
		// Sets the session's server-unread state in the database to 0, using the group or person
		// table according to the session id.
		if(YuntxImUtil.IsGroupMessage(sessiond)){//群消息
			YuntxMsgManger.getInstance(Global.getInstance().getContext()).groupMsgUpdateServiceUnread(sessiond, 0,null);
		}else{//个人消息
			YuntxMsgManger.getInstance(Global.getInstance().getContext()).persionMsgUpdateServiceUnread(sessiond, 0,null);
		}
	}

	/**
	 * 回执了消息的已读未读
	 *
	 */
	public static void receiverSelMsgRead(final int userid ,long[] msgids){
		// Only the first id locates the session: the person table is searched first, then the
		// group table. An unknown id changes nothing.
		if(msgids != null && msgids.length > 0){//只按第一条消息确定会话
			String messageId = msgids[0] + "";
			YuntxBaseMsg msg = YuntxMsgManger.getInstance(Global.getInstance().getContext()).getPersionMessagebyMsgId(messageId); //首先从个人消息里面取
			if(msg == null || TextUtils.isEmpty(msg.getSessionid())){
				msg = YuntxMsgManger.getInstance(Global.getInstance().getContext()).getGroupMessagebyMsgId(messageId);
			}
			if(msg != null && !TextUtils.isEmpty(msg.getSessionid())){
				if(YuntxImUtil.IsGroupMessage(msg.getSessionid())){
					// Groups clear the unread state, zero the session's unread count, which
					// notifies mMessageChangeHandler, and reset the @me marker to "".
					YuntxMsgManger.getInstance(Global.getInstance().getContext()).groupMsgUpdateUnread(msg.getSessionid(), 0, null);
					YuntxMsgManger.getInstance(Global.getInstance().getContext()).persionMsgUnreadNumZero(msg.getSessionid(),1,mMessageChangeHandler);
					YuntxImUtil.atmeGroupHashmap.put(msg.getSessionid(), "");
				}else{
					// Private sessions clear and zero the same way, with no @me marker.
					YuntxMsgManger.getInstance(Global.getInstance().getContext()).persionMsgUpdateUnread(msg.getSessionid(), 0, null);
					YuntxMsgManger.getInstance(Global.getInstance().getContext()).persionMsgUnreadNumZero(msg.getSessionid(),1,mMessageChangeHandler);
				}
			}
		}
	}
}
