/*
 * Acts as the client-side store for an instant-messaging session: it owns the per-user database,
 * the local folders for media, documents, temporary files and image cache, and a set of managers
 * for dialogs, messages, groups, documents, connectivity and history cleanup. Callers create it,
 * call onCreate, then setMyImNo and then login. Login registers this object as the event listener
 * of the shared communication service, and it turns those events into notifier calls and manager
 * updates. Sends build a message, hand it and any file to the service, and report results through
 * the notifier from asynchronous callbacks. A two-second handler timer drives the managers'
 * periodic work.
 */
package com.welmerex.rtc.service.store.impl;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welmerex.common.components.db.DbAccess;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.imsdk.network.IMCommCallbacks;
import com.welmerex.imsdk.network.IMCommDownloadListener;
import com.welmerex.imsdk.network.IMCommEventListener;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.imsdk.network.IMCommService;
import com.welmerex.imsdk.network.IMCommUploadListener;
import com.welmerex.imsdk.network.impl.IMUtil;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.rtc.SystemConfig;
import com.welmerex.rtc.service.store.ContactDelegate;
import com.welmerex.rtc.service.store.DocumentDownloadListener;
import com.welmerex.rtc.service.store.DocumentTransferStatus;
import com.welmerex.rtc.service.store.IMStoreCallback;
import com.welmerex.rtc.service.store.IMStoreListener;
import com.welmerex.rtc.service.store.dataobj.DialogKey;
import com.welmerex.rtc.service.store.dataobj.GroupEntity;
import com.welmerex.rtc.service.store.dataobj.RecentDialog;
import com.welmerex.rtc.service.store.dataobj.content.DocumentContent;
import com.welmerex.rtc.service.store.dataobj.content.ImageContent;
import com.welmerex.rtc.service.store.dataobj.content.LocationContent;
import com.welmerex.rtc.service.store.dataobj.content.MediaContent;
import com.welmerex.rtc.service.store.dataobj.content.VoiceContent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang.StringUtils;

/**
 * Holds the session identity in mImNo and mImSec: setMyImNo sets both and logout resets only
 * mImNo. Most public methods pass straight through to a manager or to mCommService.
 */
public class IMStoreServiceImpl implements IMCommEventListener {
	private static final String TAG="StoreImpl";
	Context mContext;
	/**
	 * Current user's IM number; it names the folder of the per-user database and is reset to 0 on
	 * logout.
	 */
	int mImNo;
	String mImSec;
	
	DbAccess mImDb;
	
	IMCommService mCommService;
	NotifierManager mNotifier;
	DialogManager mDialogMng;
	MsgManager mMsgMng;
	GroupManager mGroupMng;
	DocumentManager mDocMng;
	MediaManager mMediaMng;
	HistoryDataClean mHistoryClean;
	ConnectivityMng mConnectivityMng;
	ContactDelegate mContactDelegate;
	
	/**
	 * Set by a kick-off event and cleared on connecting or on a successful login; while it is
	 * true, isOnline reports false even with a live websocket.
	 */
	boolean mIsKickoff;
	
	String mMediaStorePath;
	String mDocStorePath;
	String mTmpStorePath;
	String mImageCachePath;
	
	/**
	 * Counter appended to temporary filenames, so two names made in the same millisecond still
	 * differ.
	 */
	long mTmpFileSeq=1;
	/**
	 * Source of localseq for outgoing messages; seeded randomly in onCreate and incremented once
	 * per send.
	 */
	long mLocalMsgSeq;
	/**
	 * Message with the highest msgid seen so far, from live or offline delivery; null until the
	 * first one arrives.
	 */
	IMCommNormalMessage mLastReceivedMsg;
	
	public IMStoreServiceImpl(Context context) {
		mContext=context;
	}
	
	/**
	 * Must run before setMyImNo, login or any send, since those use the managers and mCommService
	 * created here.
	 */
	public void onCreate() {
		// Random starting point for local sequence numbers; each send takes the current value and
		// then increments it.
		mLocalMsgSeq=Math.abs(new Random().nextLong());
		mCommService=IMCommService.instance;
		mNotifier=new NotifierManager(mContext);
		mDialogMng=new DialogManager(this);
		mMsgMng=new MsgManager(this);
		mGroupMng=new GroupManager(this);
		mMediaMng=new MediaManager(this);
		mDocMng=new DocumentManager(this);
		
		// Starts the periodic timer: the first tick comes two seconds after onCreate, and each
		// tick schedules the next.
		mTimerHandler.sendEmptyMessageDelayed(0x001, 2000);
		mConnectivityMng=new ConnectivityMng(this);
		mHistoryClean=new  HistoryDataClean(this);
	}
	
	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * constructs this object, and that thread must have one.
	 */
	Handler mTimerHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0x001) {
				// Drops any other pending tick before running, so the timer keeps a single
				// two-second chain even if another message with what 1 was posted.
				removeMessages(0x001);
				onTimer();
				// Rescheduled after onTimer returns; onTimer catches its own exceptions, so a
				// failing manager does not stop the chain.
				mTimerHandler.sendEmptyMessageDelayed(0x001, 2000);
			}
			super.handleMessage(msg);
		}
	};
	
	private void onTimer() {
		// Managers tick in a fixed order inside one try; an exception in one skips the managers
		// after it, for this tick only.
		try {
			mMsgMng.onTimer();
			mConnectivityMng.onTimer();
			mDialogMng.onTimer();
			mHistoryClean.onTimer();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setContactDelegate(ContactDelegate delegate) {
		mContactDelegate=delegate;
	}
	
	/**
	 * Returns null when no contact delegate has been set, so names on outgoing messages can be
	 * null.
	 */
	public String getUsername(int imId) {
		if(mContactDelegate==null) {return null;}
		else {return mContactDelegate.getUsername(imId);}
	}
	
	/**
	 * Switches the store to another user: closes any open database, opens im.db in a folder named
	 * after the IM number, creates the schema, loads dialogs and groups, then prepares the four
	 * external folders. Returns false only when the database fails to open, and in that case the
	 * folder paths keep their earlier values. Example: imno 1234 opens im.db under folder "1234".
	 */
	public boolean setMyImNo(int imno, String imsec) {
		Log.i(TAG,"setMyimno, imno="+imno);
		mImNo=imno;
		mImSec=imsec;
		if(mImDb!=null) {
			mImDb.close();
			mImDb=null;
		}
		String dbFolder=mImNo+"";
		mImDb=new DbAccess(dbFolder, "im.db", mContext);
		if(!mImDb.open()) {
			return false;
		}
		// The schema must exist before the dialog and group managers load from the database.
		IMDatabaseDDL.initIMDB(mImDb);
		
		mDialogMng.loadRecentDialogs();
		mGroupMng.loadGroups();
		
		File mediaFolder=mContext.getExternalFilesDir("im/media");
		mediaFolder.mkdirs();
		mMediaStorePath=mediaFolder.getAbsolutePath();
		
		mediaFolder=mContext.getExternalFilesDir("im/doc");
		mediaFolder.mkdirs();
		mDocStorePath=mediaFolder.getAbsolutePath();
		
		File tmpFolder=mContext.getExternalFilesDir("im/tmp");
		tmpFolder.mkdirs();
		mTmpStorePath=tmpFolder.getAbsolutePath();
		
		tmpFolder=mContext.getExternalFilesDir("im/imgcache");
		tmpFolder.mkdirs();
		mImageCachePath=tmpFolder.getAbsolutePath();
		
		// Startup cleanup runs last, after every storage path has been set.
		mHistoryClean.cleanOnStatup();
		
		return true;
	}
	
	public int getMyImNo() {
		return mImNo;
	}
	
	public void setIMServerAddress(String ip, int port, int sslPort, boolean useSSL) {
		mCommService.setIMServerAddress(ip, port, sslPort, useSSL);
	}
	
	/**
	 * Logs out any previous session first, then registers this object for events before logging
	 * in, so the login result reaches IMComm_onLoginResult.
	 */
	public void login() {
		mCommService.logout();
		mCommService.setEventListener(this);
		mCommService.login(mImNo, mImSec);
	}
	
	public void onAppBecomeForeground() {
		mConnectivityMng.onAppBecomeForeground();
	}
	
	public void onAppBecomeBackground() {
		mConnectivityMng.onAppBecomeBackground();
	}
	
	public String getTmpStorePath() {
		return mTmpStorePath;
	}
	
	public String getImageCachePath() {
		return mImageCachePath;
	}
	
	/**
	 * Example: with the clock at 5000 and the counter at 3, the name is the tmp path plus /5000-3,
	 * and the counter becomes 4.
	 */
	public String getTmpFilename() {
		return mTmpStorePath+"/"+System.currentTimeMillis()+"-"+(mTmpFileSeq++);
	}
	
	public boolean isOnline() {
		return !mIsKickoff && mCommService.isWebsocketConnected();
	}
	
	/**
	 * Detaches this object from events and resets mImNo to 0; the database stays open and mImSec
	 * is kept until the next setMyImNo.
	 */
	public void logout() {
		Log.d(TAG, "logout");
		mCommService.logout();
		mCommService.setEventListener(null);
		mImNo = 0;
	}
	
	public List<RecentDialog> getRecentDialogs() {
		return mDialogMng.getRecentDialogs();
	}
	
	public void addListener(IMStoreListener listener) {
		mNotifier.addListener(listener);
	}
	
	public void removeListener(IMStoreListener listener) {
		mNotifier.removeListener(listener);
	}
	
	public List<IMCommNormalMessage> getHistoryMessagesOfDialog(String dialogKey, long minMsgId) {
		return mMsgMng.getHistoryMessagesOfDialog(dialogKey, minMsgId);
	}
	
	public List<IMCommNormalMessage> getNewestMessagesOfDialog(String dialogKey, long maxMsgId) {
		return mMsgMng.getNewestMessagesOfDialog(dialogKey, maxMsgId);
	}

	public IMCommNormalMessage getLastReceivedMsg() {
		return mLastReceivedMsg;
	}
	

	public void removeUnUnsedDialog() {
		mDialogMng.removeUnUnsedDialog();
	}

	/**
	 * Removes the dialog entry before its messages, then notifies listeners once.
	 */
	public void removeDialog(String key) {
		mDialogMng.removeDialog(key);
		mMsgMng.removeMsgsInDialog(key);
		mNotifier.notifyDialogChanged();
	}
	
	public String getMediaStoreUrl(String mediaId) {
		return "file://"+mMediaStorePath+"/"+mediaId;
	}
	
	public String getMediaStorePath(String mediaId) {
		return mMediaStorePath+"/"+mediaId;
	}
		
	/**
	 * Checks the connection, then external storage, then the network, and returns the message of
	 * the first check that fails, or null when a send may go ahead.
	 */
	public String checkSendMsgCondition(Context context) {
		if(!mCommService.isWebsocketConnected()) {
			return "未连接到IM服务器";
		}
		if(!IMUtil.isSdCardAvailable()) {
			return "大容量存储暂不可用！";
		}
		if(!IMUtil.isNetWorkAvalible(context)) {
			return "没有可用的网络连接";
		}

		return null;
	}

	/**
	 * Builds the message locally and returns it at once with msgid 0; the callback fills in the
	 * server id later and notifies listeners whatever the result code. For a group dialog receiver
	 * is 0 and the group fields are set; for a peer dialog group is 0. Unlike the file senders,
	 * this takes the sender name from GlobalConfig.
	 */
	public IMCommNormalMessage sendTextMessageToUser(DialogKey dialog, String mime, String content, String userData) {
		final IMCommNormalMessage msg=new IMCommNormalMessage();
		msg.msgid=0;
		msg.localseq=mLocalMsgSeq++;
		msg.sender=mImNo;
		msg.senderName= GlobalConfig.user_displayname;
		msg.receiver=dialog.isGroup?0:dialog.getPeerId(mImNo);
		msg.receiverName =getUsername(msg.receiver);
		msg.group=dialog.isGroup?dialog.getGroupId():0;
		msg.groupName=dialog.isGroup? FhimUtils.getGroupNameFromDB(FhimUtils.getLocStringGroupId(dialog.getGroupId())):null;
		msg.time=System.currentTimeMillis();
		msg.mime=mime;
		msg.content=content;
		msg.readed=true;
		msg.userdata=userData;

		mCommService.sendMsg(msg, new IMCommCallbacks.SendMsgCallback() {
			@Override
			public void onResult(int result, String resultmsg, long msgid) {
				msg.msgid=msgid;
				mNotifier.notifyMsgSent(msg, result, resultmsg);
			}
		});
		
		return msg;
	}

	/**
	 * Copies the image into the media store, then reads only its bounds to fill width and height
	 * before the upload. Returns null if the file cannot be opened or read.
	 */
	public IMCommNormalMessage sendImageFileToUser(DialogKey destImUser, String filepath) {
		ImageContent image=new ImageContent();
		setMediaContent(filepath, image);
		BufferedInputStream in=null;
		try {
			in = new BufferedInputStream(new FileInputStream(new File(filepath)));
			BitmapFactory.Options options=new BitmapFactory.Options();
			// Decodes the header only, so the dimensions are known without allocating the bitmap.
			options.inJustDecodeBounds=true;
			BitmapFactory.decodeStream(in, null, options);
			image.width=options.outWidth;
			image.height=options.outHeight;
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try { in.close();} catch(Exception e) {}
		}	
		return sendSmallFileToUser(destImUser, filepath, "image", image);
	}

	/**
	 * Same flow as image sending, but the snapshot dimensions go into the given location content
	 * and the mime is loc.
	 */
	public IMCommNormalMessage sendLocationToUser(DialogKey destImUser, LocationContent location, String filepath) {
		setMediaContent(filepath, location);
		BufferedInputStream in=null;
		try {
			in = new BufferedInputStream(new FileInputStream(new File(filepath)));
			BitmapFactory.Options options=new BitmapFactory.Options();
			options.inJustDecodeBounds=true;
			BitmapFactory.decodeStream(in, null, options);
			location.imagewidth=options.outWidth;
			location.imageheight=options.outHeight;
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try { in.close();} catch(Exception e) {}
		}	
		return sendSmallFileToUser(destImUser, filepath, "loc", location);
	}

	/**
	 * Nothing is decoded here: the voice length comes from the caller and the filename from the
	 * path.
	 */
	public IMCommNormalMessage sendVoiceFileToUser(DialogKey destImUser, int voiceLen, String filepath) {
		VoiceContent voice=new VoiceContent();
		setMediaContent(filepath, voice);
		File file=new File(filepath);
		voice.filename=file.getName();
		voice.voicelen=voiceLen;
		return sendSmallFileToUser(destImUser, filepath, "voice", voice);
	}
	
	public DocumentTransferStatus getDocTransferStatus(String docId) {
		return mDocMng.getDocTransferStatus(docId);
	}
	
	/**
	 * Returns null if the file does not exist. Unlike media sends, the message is sent first and
	 * the upload starts only after the server accepts it with 200. The document id is a fresh
	 * UUID, so the same file sent twice gets two ids. On success listeners get notifyMsgSent
	 * twice, once for the message and once when the upload ends.
	 */
	public IMCommNormalMessage sendDocumentToUser(DialogKey dialog, final String filepath, String userData) {
		File file=new File(filepath);
		if(!file.exists()) {
			return null;
		}
		
		final DocumentContent doc=new DocumentContent();
		doc.fileid=IMUtil.newUUID();
		doc.setDocumentSize(file.length());
		doc.filename=file.getName();
		
		final IMCommNormalMessage msg=new IMCommNormalMessage();
		msg.msgid=0;
		msg.localseq=mLocalMsgSeq++;
		Log.e("fhimm1", ""+msg.localseq);
		msg.sender=mImNo;
		msg.senderName=getUsername(msg.sender);
		msg.receiver=dialog.isGroup?0:dialog.getPeerId(mImNo);
		msg.receiverName =getUsername(msg.receiver);
		msg.group=dialog.isGroup?dialog.getGroupId():0;
		msg.groupName=dialog.isGroup?mGroupMng.getGroupName(dialog.getGroupId()):null;
		msg.time=System.currentTimeMillis();
		msg.mime="file";
		msg.content=doc.toString();
		msg.readed=true;
		msg.userdata=userData;

		mCommService.sendMsg(msg, new IMCommCallbacks.SendMsgCallback() {
				@Override
				public void onResult(int result, String resultmsg, long msgid) {
					msg.msgid=msgid;
					Log.d("fhim", "sendDocumentToUser");
					
					Log.e("fhimm2", ""+msgid);
					mNotifier.notifyMsgSent(msg, result, resultmsg);
					if(result==200) {
						sendDocumentToUser_onSendMsgOK(msg, msgid, doc, filepath);
					}
				}
			});
		return msg;	
	}

	/**
	 * Progress and the final upload result are reported against the same message object, whose
	 * msgid the send callback has already set.
	 */
	private void sendDocumentToUser_onSendMsgOK(final IMCommNormalMessage msg, long msgId, DocumentContent doc, String filepath) {
		mCommService.uploadDocument(doc.fileid, filepath, new IMCommUploadListener() {
				@Override
				public void onUploadProcess(String docId, long totalBytes, long uploadedBytes) {
					mNotifier.notifyMsgSendProgress(msg, docId, totalBytes, uploadedBytes);
				}
				
				@Override
				public void onUploadFinished(String docId, int result, String err, String[] sliceHashs) {
					mNotifier.notifyMsgSent(msg, result, err);
				}
			});
	}
	
	/**
	 * Names the stored copy by the file's MD5, so identical content is copied into the media store
	 * only once. If hashing fails the content fields stay unset and the caller still goes on. The
	 * slice strings are joined with commas, the separator that downloadMedia splits on.
	 */
	private void setMediaContent(String filepath, MediaContent content) {
		File file=new File(filepath);
		
		List<String> slices=new ArrayList<String>();
		String fileid=IMUtil.getFileMD5AndSliceStrings(file, slices);
		if(fileid==null) {return;}
		
		File mediaFile=new File(mMediaStorePath, fileid);
		if(!mediaFile.exists()) {
			IMUtil.copyFile(file, mediaFile);
		}
		
		content.setFileId(fileid);
		content.setFilename(file.getName());
		content.setFilesize(mediaFile.length());
		content.setFileSlices(IMUtil.join(slices, ","));
	}
	
	/**
	 * The file is uploaded first, and the message is sent only after the upload returns 200. Here
	 * time is in milliseconds, as in the text and document senders.
	 */
	private IMCommNormalMessage sendSmallFileToUser(DialogKey dialog, final String filepath, String mime, Object contentObject) {
		// Message fields match sendDocumentToUser except userdata, which is not set here.
		final IMCommNormalMessage msg=new IMCommNormalMessage();
		msg.msgid=0;
		msg.localseq=mLocalMsgSeq++;
		msg.sender=mImNo;
		msg.senderName=getUsername(msg.sender);
		msg.receiver=dialog.isGroup?0:dialog.getPeerId(mImNo);
		msg.receiverName =getUsername(msg.receiver);
		msg.group=dialog.isGroup?dialog.getGroupId():0;
		msg.groupName=dialog.isGroup?mGroupMng.getGroupName(dialog.getGroupId()):null;
		msg.time=System.currentTimeMillis();
		msg.mime=mime;
		msg.content=contentObject.toString();
		msg.readed=true;

		Log.d(TAG, "send msg");
		// Uploads the original path, not the copy in the media store.
		mCommService.uploadMedia(filepath, new IMCommUploadListener() {
				@Override
				public void onUploadProcess(String taskId, long totalBytes, long uploadedBytes) {
					mNotifier.notifyMsgSendProgress(msg, taskId, totalBytes, uploadedBytes);
				}
				
				@Override
				public void onUploadFinished(String taskId, int result, String err, String[] sliceHashs) {
					Log.d(TAG, "onUploadFinished taskId="+taskId+", result="+result+", err="+err);
					// Files under the temporary folder are deleted once the upload ends, whether
					// or not it succeeded.
					if(filepath.startsWith(mTmpStorePath)) {
						new File(filepath).delete();
					}
					if(result==200) {
						onSendFileToUser_FileOK(msg, filepath, taskId, sliceHashs);
					} else {
						// An upload failure is reported with a fixed text while msgid is still 0,
						// since the message was never sent.
						mNotifier.notifyMsgSent(msg, result, "上传文件失败");
					}
				}
			});
		return msg;	
	}
	
	// Splits filename into base and extension; returns the number of a trailing "(n)" or -1.
	private static int getFilenameSuffixNumber(String filename, String[] basename) {
		int n1=filename.lastIndexOf('(');
		int n2=filename.lastIndexOf(").");
		
		if(n1>0 && n2>0 && n2>n1) {
			String num=filename.substring(n1+1, n2);
			try {
				basename[0]=filename.substring(0, n1);
				basename[1]=filename.substring(n2+1);
				return Integer.parseInt(num);
			} catch(Exception e) {
				int n=filename.lastIndexOf('.');
				basename[0]=filename.substring(0, n>0?n:filename.length());
				basename[1]=filename.substring(n>0?n:filename.length());
				return -1;
			}
		} else {
			int n=filename.lastIndexOf('.');
			basename[0]=filename.substring(0, n>0?n:filename.length());
			basename[1]=filename.substring(n>0?n:filename.length());
			return -1;
		}
	}
	
	private String getNotUsedFilename(String folder, String filename) {
		File file=new File(folder, filename);
		if(file.exists()) {
			String[] basename=new String[2];
			getFilenameSuffixNumber(filename, basename);
			
			for(int i=1; i<100; i++) {
				String newFilename=basename[0]+"("+i+")"+basename[1];
				file=new File(folder, newFilename);
				if(!file.exists()) {
					return newFilename;
				}
			}
			return basename[0]+"(太多了)"+basename[1];
		} else {
			return filename;
		}
	}

	/**
	 * Downloads to the target path plus .downloading and renames into place only on result 200, so
	 * a partial file never sits at the final path. Progress reports the document's recorded size
	 * as the total, not the byte count from the service. Example: savaPath /x/a.pdf downloads to
	 * /x/a.pdf.downloading.
	 */
	public void downloadDocument(String savaPath, final DocumentContent doc, final DocumentDownloadListener listener) {
		final String localFilepath =savaPath;
		final String tmpFilepath=localFilepath+".downloading";
		mCommService.downloadDocument(doc.fileid, doc.filesize, doc.slicenum, tmpFilepath, new IMCommDownloadListener() {
				@Override
				public void onDownloadProcess(String taskId, long totalBytes, long downloadedBytes) {
					listener.DownloadProgress(doc.fileid,doc.filename, localFilepath, doc.filesize,downloadedBytes);
				}
				
				@Override
				public void onDownloadFinished(String taskId, int result, String err) {
					if(result==200) {
						new File(tmpFilepath).renameTo(new File(localFilepath));
					}
					if(listener!=null){
						listener.DocumentDownloadListener_onDownloadResult(result, taskId, doc.filename,doc.filesize);
					}
				}
			});
	}
	
	/**
	 * Cancels the transfer in the service, then records result code 5014 for this document id in
	 * the document manager.
	 */
	public void cancelDownloadDocument(DocumentContent doc) {
		mCommService.cancelDocDownload(doc.fileid);
		mDocMng.setDownloadResult(doc.fileid, 5014);
	}
	
	/**
	 * Cancels the upload in the service, then records result code 5010 for this document id in the
	 * document manager.
	 */
	public void cancelUploadDocument(DocumentContent doc) {
		mCommService.cancelDocUpload(doc.fileid);
		mDocMng.setUploadResult(doc.fileid, 5010);
	}
	
	/**
	 * Reports 200 through the callback at once, with no network call, if the target file already
	 * exists. Otherwise it downloads into a uniquely named temp file in the tmp folder and moves
	 * that into place on success. A temp file that cannot be created gives 5009.
	 */
	public void downloadMedia(final IMCommNormalMessage msg, final String filePath, String fileId, long filesize, String slices, final IMStoreCallback.DownloadCallback callback) {
		final String mediaPath = filePath;
		File file=new File(mediaPath);
		if(file.exists()) {
			callback.onFinished(200, "already in store");
			return;
		}
		
		File tmpFolder=new File(mTmpStorePath);
		File tmpFile=null;
		try {
			tmpFile = File.createTempFile("tmp", ".download", tmpFolder);
		} catch (IOException e1) {
			e1.printStackTrace();
			callback.onFinished(5009, "create tmp file fail");
			return;
		}
		final String tmpFilePath=tmpFile.getAbsolutePath();
		// slices must be the comma-joined list that setMediaContent stores, and must not be null.
		String[] sliceArray = slices.split(",");
		
		mCommService.downloadMedia(fileId, filesize, sliceArray, tmpFilePath,new IMCommDownloadListener() {
			@Override
			public void onDownloadProcess(String taskId, long totalBytes, long downloadedBytes) {
				Log.d(TAG, "file "+taskId+" download "+downloadedBytes+"bytes");
				callback.onProgress(msg, taskId, totalBytes, downloadedBytes);
			}
			
			@Override
			public void onDownloadFinished(String taskId, int result, String err) {
				if(result==200) {
					// On 200 the final code comes from the move step, which can turn success into
					// 5009.
					int i = onDownloadFile_OK(taskId,mediaPath,tmpFilePath);
					callback.onFinished(i, "");
				} else {
					callback.onFinished(result, err);
				}
			}
		
		});
	}
	
	/**
	 * Counts an existing target as success and discards the temp copy, which covers two downloads
	 * of the same media that finish one after the other. Otherwise it renames the temp file and
	 * returns 5009 if that fails.
	 */
	private int onDownloadFile_OK(String fileId,String mediaPath,String tmpFilePath) {
		int result=200;
		
		File mediaFile=new File(mediaPath);
		File tmpFile=new File(tmpFilePath);
		
		if(mediaFile.exists()) {
			tmpFile.delete();
			return result;
		} else {
			if(tmpFile.renameTo(mediaFile)) {
				return result;
			} else {
				return 5009;
			}
		}
	}
	
	/**
	 * Second step of a small-file send: runs only after a 200 upload, sends the prebuilt message,
	 * stores the server msgid on it and notifies listeners of the send result.
	 */
	private void onSendFileToUser_FileOK(final IMCommNormalMessage msg,String filepath,String taskId,String[] sliceHashs) {
			mCommService.sendMsg(msg, new IMCommCallbacks.SendMsgCallback() {
					@Override
					public void onResult(int result, String resultmsg, long msgid) {
						msg.msgid=msgid;
						mNotifier.notifyMsgSent(msg, result, resultmsg);
					}
				});
	}

	public void setMsgReaded(long msgId) {
		mMsgMng.setMsgReaded(msgId);
	}
	
	public void setDialogReaded(String dlgKey) {
		mDialogMng.setDialogReaded(dlgKey);
	}
	
	/**
	 * Passes the caller's own ids array back with the statuses, so each status can be matched to
	 * its id by position.
	 */
	public void getOnlineStatus(final int[] ids, final IMStoreCallback.GetOnlineStatusCallback callback) {
		mCommService.getOnlineStatus(ids, new IMCommCallbacks.GetOnlineStatusCallback() {
				@Override
				public void onResult(int result, String msg, int[] status) {
					callback.onResult(result, msg, ids, status);
				}
			});
	}
	
	public void setMaxSecondsInBackground(int seconds) {
		mConnectivityMng.setMaxSecondsInBackground(seconds);
	}
	
	/**
	 * Each connection attempt clears the kick-off flag before listeners hear about it.
	 */
	@Override
	public void IMComm_onConnecting() {
		System.out.println("====connecting");
		mIsKickoff=false;
		mNotifier.notifyConnecting();
	}

	@Override
	public void IMComm_onConnectResult(boolean success) {
		System.out.println("====connect result "+success);
		mNotifier.notifyConnectResult(success);
	}
	
	/**
	 * Listeners are told before the connectivity manager reacts to the close.
	 */
	@Override
	public void IMComm_onConnectionClosed() {
		System.out.println("====connection closed");
		mNotifier.notifyConnectionClosed();
		mConnectivityMng.onConnectionClosed();
	}
	
	/**
	 * Listeners hear the login result in every case. Only on 200 does it clear kick-off, ask the
	 * message manager to sync offline messages, notify a status change and inform the connectivity
	 * manager.
	 */
	@Override
	public void IMComm_onLoginResult(int result, String msg) {
		mNotifier.notifyLoginResult(result, msg);
		System.out.println("====login result "+result+", msg="+msg);
		if(result==200) {
			mIsKickoff=false;
			mMsgMng.syncOfflineMsg();
			mNotifier.notifyOnlineStatusChanged();
			mConnectivityMng.onConnected();
		}
	}
	
	@Override
	public void IMComm_onKickOff() {
		System.out.println("====kickoff");
		mIsKickoff=true;
		mNotifier.notifyKickoff();
	}
	
	/**
	 * Listeners receive the message before processMsg runs, so they see it before the readed flag
	 * is set on own messages and before the maximum id is updated.
	 */
	@Override
	public void IMComm_onNormalMessage(IMCommNormalMessage msg) {
		System.out.println("fhimOnMessage10");
		mNotifier.notifyNewMsgWithMsg(msg);
		processMsg(msg);
	}

	/**
	 * Non-positive ids are ignored; any positive id starts a full group sync, not a refresh of
	 * that one group.
	 */
	@Override
	public void IMComm_onGroupMemberChanged(long groupId) {
		if(groupId>0) {
			// member changed, update group info.
			mGroupMng.startSyncFromServer();
		}
	}
	
	
	
	@Override
	public void IMComm_onOnlineStatusChanged() {
		System.out.println("fhimOnMessage11");
		mNotifier.notifyOnlineStatusChanged();
	}
	
	/**
	 * Marks each id read locally, then one notification carries the whole array to listeners.
	 */
	@Override
	public void IMComm_onMsgReaded(int userid, long[] msgids) {
		for(int i=0; i<msgids.length; i++) {
			mMsgMng.setMsgReaded(msgids[i]);
		}
		mNotifier.notifyMsgReadedChanged(userid,msgids);
	}

	@Override
	public void IMComm_onInputStatusChanged(int userId, int status) {
		mNotifier.notifyMsgInput(userId,status);
	}
		
	@Override
	public void IMComm_onSeltOtherStatus(int pcOnline, int mobileOnline) {
		mNotifier.notifySeltStatus(pcOnline, mobileOnline);
	}
	
	@Override
	public void IMComm_onHeartbeat() {
		mConnectivityMng.onReceiveHeartbeat();
	}

	//处理离线消息
	void processOfflineMsgs(List<IMCommNormalMessage> msgs) {
		for (IMCommNormalMessage m : msgs) {
			if(mLastReceivedMsg==null) {mLastReceivedMsg=m;}
			if(m.msgid>mLastReceivedMsg.msgid) {
				mLastReceivedMsg=m;
			}
		}
		// A long turned into a string is never empty, so the only check here that can fail is
		// msgid being 0.
		if(StringUtils.isNotEmpty(""+mLastReceivedMsg.msgid)&&!"0".equals(""+mLastReceivedMsg.msgid)){
			SystemConfig.instance().setStrConfig(SystemConfig.SysCfgItems.LOCMAX_MESSAGEID, ""+mLastReceivedMsg.msgid);
		}
		mNotifier.notifyGetOfflineMsgs(msgs);
	}
	
	//通过消息判断最大消息id
	private void setLastReceivedMsg(IMCommNormalMessage msg){
		if(mLastReceivedMsg==null) {mLastReceivedMsg=msg;}
		if(msg.msgid>mLastReceivedMsg.msgid) {
			mLastReceivedMsg=msg;
		}
		if(StringUtils.isNotEmpty(""+mLastReceivedMsg.msgid)&&!"0".equals(""+mLastReceivedMsg.msgid)){
			SystemConfig.instance().setStrConfig(SystemConfig.SysCfgItems.LOCMAX_MESSAGEID, ""+mLastReceivedMsg.msgid);
		}
	}
	
	/**
	 * Own messages echoed back to this user are marked read.
	 */
	private void processMsg(IMCommNormalMessage msg) {
		if(msg.sender==mImNo){
			msg.readed = true;
		}
		setLastReceivedMsg(msg);
		Log.e(TAG, "save=============end");
	}
	
	public List<GroupEntity> getGroups() {
		return mGroupMng.getGroups();
	}
	
	public GroupEntity getGroupInfo(long groupId) {
		return mGroupMng.getGroupInfo(groupId);
	}
	
	/**
	 * The callback, if given, gets the result code and the group id captured here; the server's
	 * message text is dropped.
	 */
	public void reqSetGroupProp(final long groupId, String name, String prop, final IMStoreCallback.SetGroupNameCallback callback) {
		mCommService.setGroupProp(groupId, name, prop, new IMCommCallbacks.SetGroupNameCallback() {
				@Override
				public void onResult(int result, String msg) {
					if(callback!=null) {callback.onResult(result, groupId);}
				}
			});
	}
	
	public void reqSetGroupOwner(final long groupId, String name, String owner, String prop, final IMStoreCallback.SetGroupNameCallback callback) {
		mCommService.setGroupOwner(groupId, name, owner, prop, new IMCommCallbacks.SetGroupNameCallback() {
				@Override
				public void onResult(int result, String msg) {
					if(callback!=null) {callback.onResult(result, groupId);}
				}
			});
	}
	
	/**
	 * On 200 only this group's info is refreshed from the server; the callback runs first and may
	 * be null.
	 */
	public void reqAddGroupMember(final long groupId, final int[] members, final IMStoreCallback.GroupAddMemberCallback callback) {
		mCommService.addGroupMember(groupId, members, new IMCommCallbacks.AddGroupMemberCallback() {
					@Override
					public void onResult(int result, String msg) {
						if(callback!=null) {callback.onGroupAddMember(result, groupId);}
						if(result==200) {
							mGroupMng.getGroupInfoFromServerAnve(groupId);
						}
					}
				});
	}
	
	/**
	 * If the current user is among the removed members, the whole group list is synced, since this
	 * user's own membership changed; otherwise only this group's info is refreshed.
	 */
	public void reqRemoveGroupMember(final long groupId, final int[] members, final IMStoreCallback.GroupRemoveMemberCallback callback) {
		mCommService.removeGroupMember(groupId, members, new IMCommCallbacks.RemoveGroupMemberCallback() {
					@Override
					public void onResult(int result, String msg) {
						if(callback!=null) {callback.onGroupRemoveMember(result, groupId);}
						if(result==200) {
							if(IMUtil.containsValue(members, mImNo)) {
								mGroupMng.startSyncFromServer();
							} else {
								mGroupMng.getGroupInfoFromServerAnve(groupId);
							}
						}
					}
				});
	}
	
	/**
	 * A successful delete triggers a full group sync rather than a refresh of a single group.
	 */
	public void reqDeleteGroup(final long groupId, final IMStoreCallback.DeleteGroupCallback callback) {
		mCommService.deleteGroup(groupId, new IMCommCallbacks.DeleteGroupCallback() {
			@Override
			public void onResult(int result, String msg) {
				if(callback!=null) {callback.onResult(result, groupId);}
				if(result==200) {mGroupMng.startSyncFromServer();}
			}
		});
	}
	
	/**
	 * The local block status changes only on 200; the callback then runs in every case and must
	 * not be null here.
	 */
	public void reqSetGroupBlockStatus(final long groupId, final int blockStatus, final IMStoreCallback.SetGroupBlockStatusCallback callback) {
		mCommService.setGroupBlockStatus(groupId, blockStatus, new IMCommCallbacks.SetGroupBlockStatusCallback() {
			@Override
			public void onResult(int result, String msg) {
				if(result==200) {
					mGroupMng.setGroupBlockStatus(groupId, blockStatus);
				}
				callback.onResult(result, groupId);
			}
		});
	}
	
	public int getGroupBlockStatus( long groupId) {
		return mGroupMng.getGroupBlockStatus(groupId);
	}
	
	/**
	 * callback must not be null; on 200 the new group's info is fetched using the id the server
	 * returned.
	 */
	public void reqCreateGroup(String groupName, final int[] members, int groupType, String groupDeclare, String groupTodo, final IMStoreCallback.GroupCreateCallback callback) {
		mCommService.createGroup(groupName, members, groupType, groupDeclare, groupTodo, 
				new IMCommCallbacks.CreateGroupCallback() {
					@Override
					public void onResult(int result, String msg, long groupId) {
						callback.onGroupCreateResult(result, groupId);
						if(result==200) {
							mGroupMng.getGroupInfoFromServerAnve(groupId);
						}
					}
				});
	}
	
	/**
	 * Unlike the no-argument getGroups, this asks the service directly and does not read the group
	 * manager.
	 */
	public void getGroups(IMCommCallbacks.GetGroupsCallback callback) {
		mCommService.getGroups(callback);
	}
	
	public void getGroupDetail(long groupId, IMCommCallbacks.GetGroupInfoCallback callback) {
		mCommService.getGroupInfo(groupId, callback);
	}

	public void sendInputStatus(int receiver,boolean isInputing,IMCommCallbacks.InputStatusCallback callback) {
		mCommService.sendInputStatus(receiver,isInputing,callback);
	}
	/**
	 * A null or empty array makes no service call, and then the callback is never invoked.
	 */
	public void setSeltMsgRead(long[] msgids,IMCommCallbacks.SetMsgReadedCallback callback){
		if(msgids!=null && msgids.length > 0){
			mCommService.setMsgReaded(msgids,callback);
		}
	}

	private enum DelayCode {
		processMsgs
	}
	
	private List<IMCommNormalMessage> mDelayedProcessMsgs=new ArrayList<IMCommNormalMessage>();

	
	/**
	 * Runs the Runnable carried in msg.obj, so every message sent here must carry one. Pending
	 * messages with the same what are removed first, so when several are queued under one code
	 * only the first one handled runs. Exceptions from the Runnable are caught and printed.
	 */
	public Handler mDelayedHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			removeMessages(msg.what);
			Runnable r=(Runnable) msg.obj;
			try {
				r.run();
			} catch(Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};
}
