package com.welmerex.imsdk.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Connection to the Fhim IM server. The websocket transport is not built yet: login reports a
 * failed connection, the connection never comes up, and every request is answered on the main
 * thread with RESULT_NOT_CONNECTED.
 */
public class IMCommService {

	public static final int RESULT_NOT_CONNECTED = 5001;
	private static final String NOT_CONNECTED = "not connected to the IM server";

	public static IMCommService instance = null;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private IMCommEventListener mListener;
	private String mHost;
	private int mPort;
	private int mSslPort;
	private boolean mUseSSL;
	private int mImNo;
	private String mImSec;

	public static void init(Context context) {
		if (instance == null) {
			instance = new IMCommService();
		}
	}

	public void setIMServerAddress(String host, int port, int sslPort, boolean useSSL) {
		mHost = host;
		mPort = port;
		mSslPort = sslPort;
		mUseSSL = useSSL;
	}

	public void setEventListener(IMCommEventListener listener) {
		mListener = listener;
	}

	public void login(int imNo, String imSec) {
		mImNo = imNo;
		mImSec = imSec;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				IMCommEventListener listener = mListener;
				if (listener != null) {
					listener.IMComm_onConnecting();
					listener.IMComm_onConnectResult(false);
				}
			}
		});
	}

	public void logout() {
		mImNo = 0;
		mImSec = null;
	}

	public boolean isWebsocketConnected() {
		return false;
	}

	public void sendMsg(IMCommNormalMessage msg, final IMCommCallbacks.SendMsgCallback callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(RESULT_NOT_CONNECTED, NOT_CONNECTED, 0);
			}
		});
	}

	public void getOfflineMsgs(long fromMsgId, final IMCommCallbacks.GetOfflineMsgsCallback callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(RESULT_NOT_CONNECTED, NOT_CONNECTED, null);
			}
		});
	}

	public void setMsgReaded(long[] msgids, final IMCommCallbacks.SetMsgReadedCallback callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onResult(RESULT_NOT_CONNECTED, NOT_CONNECTED);
				}
			}
		});
	}

	public void sendInputStatus(int receiver, boolean isInputing, final IMCommCallbacks.InputStatusCallback callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onResult(RESULT_NOT_CONNECTED, NOT_CONNECTED);
				}
			}
		});
	}

	public void getOnlineStatus(int[] ids, final IMCommCallbacks.GetOnlineStatusCallback callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(RESULT_NOT_CONNECTED, NOT_CONNECTED, null);
			}
		});
	}

	public void uploadMedia(String path, IMCommUploadListener listener) {
		uploadFailed(path, listener);
	}

	public void uploadDocument(String fileid, String path, IMCommUploadListener listener) {
		uploadFailed(fileid, listener);
	}

	private void uploadFailed(final String taskId, final IMCommUploadListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onUploadFinished(taskId, RESULT_NOT_CONNECTED, NOT_CONNECTED, null);
			}
		});
	}

	public void downloadMedia(String fileId, long filesize, String[] slices, String tmpPath, IMCommDownloadListener listener) {
		downloadFailed(fileId, listener);
	}

	public void downloadDocument(String fileid, long filesize, int slicenum, String tmpPath, IMCommDownloadListener listener) {
		downloadFailed(fileid, listener);
	}

	private void downloadFailed(final String taskId, final IMCommDownloadListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onDownloadFinished(taskId, RESULT_NOT_CONNECTED, NOT_CONNECTED);
			}
		});
	}

	/**
	 * Nothing is in transfer, so there is nothing to stop.
	 */
	public void cancelDocDownload(String fileid) {
	}

	public void cancelDocUpload(String fileid) {
	}

	public void createGroup(String name, int[] members, int type, String declare, String todo,
			final IMCommCallbacks.CreateGroupCallback callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(RESULT_NOT_CONNECTED, NOT_CONNECTED, 0);
			}
		});
	}

	public void deleteGroup(long groupId, final IMCommCallbacks.DeleteGroupCallback callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(RESULT_NOT_CONNECTED, NOT_CONNECTED);
			}
		});
	}

	public void setGroupProp(long groupId, String name, String prop, IMCommCallbacks.SetGroupNameCallback callback) {
		answerSetGroup(callback);
	}

	public void setGroupOwner(long groupId, String name, String owner, String prop, IMCommCallbacks.SetGroupNameCallback callback) {
		answerSetGroup(callback);
	}

	private void answerSetGroup(final IMCommCallbacks.SetGroupNameCallback callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(RESULT_NOT_CONNECTED, NOT_CONNECTED);
			}
		});
	}

	public void addGroupMember(long groupId, int[] members, final IMCommCallbacks.AddGroupMemberCallback callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(RESULT_NOT_CONNECTED, NOT_CONNECTED);
			}
		});
	}

	public void removeGroupMember(long groupId, int[] members, final IMCommCallbacks.RemoveGroupMemberCallback callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(RESULT_NOT_CONNECTED, NOT_CONNECTED);
			}
		});
	}

	public void setGroupBlockStatus(long groupId, int blockStatus, final IMCommCallbacks.SetGroupBlockStatusCallback callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(RESULT_NOT_CONNECTED, NOT_CONNECTED);
			}
		});
	}

	public void getGroups(final IMCommCallbacks.GetGroupsCallback callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(RESULT_NOT_CONNECTED, NOT_CONNECTED, null, null);
			}
		});
	}

	public void getGroupInfo(long groupId, final IMCommCallbacks.GetGroupInfoCallback callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(RESULT_NOT_CONNECTED, NOT_CONNECTED, null);
			}
		});
	}
}
