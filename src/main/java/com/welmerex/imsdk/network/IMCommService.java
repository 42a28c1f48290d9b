/*
 * Keeps one websocket session to the IM server and turns each API call into a JSON request that is
 * matched to its answer by sequence number. send stamps type and seq on the request, parks the
 * Reply in mPending, and onFrame removes it when a frame with that seq arrives; frames without seq
 * become listener events. login replaces any previous Client, onOpened sends the login request,
 * and a successful login schedules the heartbeat; onClosed and logout stop the heartbeat and fail
 * every parked reply. request delivers answers on the main looper, while call blocks a worker
 * thread, which is how the upload and download loops move one slice per round trip.
 */
package com.welmerex.imsdk.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welmerex.imsdk.network.impl.IMUtil;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Connection to the Fhim IM server: one websocket carrying JSON frames. A request is
 * {type:T,seq:N,...} and its answer {type:T,seq:N,result:R,msg:"..",...}; frames without seq are
 * events pushed by the server. Callbacks and events are delivered on the main thread; files move
 * in slices on a worker thread.
 */
public class IMCommService {
	private static final String TAG = "IMCommService";

	/**
	 * Result codes produced on this side for failures that never reached the server; the server's
	 * success code, checked throughout, is 200.
	 */
	public static final int RESULT_NOT_CONNECTED = 5001;
	public static final int RESULT_TIMEOUT = 5002;
	public static final int RESULT_FILE_ERROR = 5009;
	public static final int RESULT_UPLOAD_CANCELED = 5010;
	public static final int RESULT_DOWNLOAD_CANCELED = 5014;
	private static final String NOT_CONNECTED = "not connected to the IM server";

	// frame types (requests and events)
	static final int T_LOGIN = 1;
	static final int T_HEARTBEAT = 2;
	static final int T_MSG = 3;
	static final int T_LOGOUT = 4;
	static final int T_OFFLINE = 5;
	static final int T_READED = 6;
	static final int T_INPUT = 7;
	static final int T_ONLINE = 8;
	static final int T_KICKOFF = 9;
	static final int T_GROUP_CHANGED = 10;
	static final int T_SELF_STATUS = 11;
	static final int T_ONLINE_CHANGED = 12;
	static final int T_GROUP_CREATE = 20;
	static final int T_GROUP_DELETE = 21;
	static final int T_GROUP_PROP = 22;
	static final int T_GROUP_OWNER = 23;
	static final int T_GROUP_ADD = 24;
	static final int T_GROUP_REMOVE = 25;
	static final int T_GROUP_BLOCK = 26;
	static final int T_GROUPS = 27;
	static final int T_GROUP_INFO = 28;
	static final int T_UPLOAD = 30;
	static final int T_DOWNLOAD = 31;

	/**
	 * Both are in milliseconds: the heartbeat repeats every 30 s after a successful login, and
	 * call stops waiting for an answer after 30 s.
	 */
	private static final long HEARTBEAT_INTERVAL = 30 * 1000;
	private static final long REQUEST_TIMEOUT = 30 * 1000;

	/**
	 * Set once by init; later init calls keep the first object.
	 */
	public static IMCommService instance = null;

	/**
	 * Receives either the server's answer frame or a failure object of the same shape (result and
	 * msg) built by failure.
	 */
	private interface Reply {
		void onReply(JsonObject answer);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Gson mGson = new Gson();
	/**
	 * Replies still waiting for an answer, keyed by the seq sent with the request; guarded by this
	 * object's lock and emptied by failPending.
	 */
	private final Map<Long, Reply> mPending = new HashMap<Long, Reply>();
	/**
	 * File ids whose transfer should stop, guarded by the set's own lock; an id is consumed when a
	 * running transfer notices it and cleared when a new transfer of that id starts.
	 */
	private final Set<String> mCanceled = new HashSet<String>();
	/**
	 * Next sequence number; it starts at 1 and only grows, so a late answer for an old seq cannot
	 * match a newer request.
	 */
	private long mSeq = 1;
	private IMCommEventListener mListener;
	private String mHost;
	private int mPort;
	private int mSslPort;
	private boolean mUseSSL;
	private int mImNo;
	private String mImSec;
	private Client mClient;
	/**
	 * True only between onOpened for the current mClient and its close or logout; send refuses to
	 * send while it is false.
	 */
	private boolean mConnected;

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

	/**
	 * Opens the websocket and logs in once it is up: the listener hears onConnecting, then
	 * onConnectResult and, when connected, onLoginResult.
	 */
	public void login(int imNo, String imSec) {
		mImNo = imNo;
		mImSec = imSec;
		post(new Event() {
			public void fire(IMCommEventListener l) {
				l.IMComm_onConnecting();
			}
		});
		try {
			// With useSSL the scheme is wss and sslPort is used, otherwise ws and port; the path
			// is /im in both cases.
			String url = (mUseSSL ? "wss://" : "ws://") + mHost + ":" + (mUseSSL ? mSslPort : mPort) + "/im";
			Client client = new Client(new URI(url));
			Client old;
			// mClient is swapped before the old socket is closed, so the old socket's onClose sees
			// client != mClient and is ignored instead of reporting the new connection as closed.
			synchronized (this) {
				old = mClient;
				mClient = client;
				mConnected = false;
			}
			if (old != null) {
				old.close();
				// Requests sent over the old socket can no longer be answered, so their replies
				// get RESULT_NOT_CONNECTED.
				failPending();
			}
			// connect returns without waiting; this Client's onOpen or onClose later leads to
			// onOpened or onClosed.
			client.connect();
		} catch (Exception e) {
			// A bad URI or a failing constructor is reported as a failed connect instead of being
			// thrown to the caller.
			Log.e(TAG, "connect failed", e);
			post(new Event() {
				public void fire(IMCommEventListener l) {
					l.IMComm_onConnectResult(false);
				}
			});
		}
	}

	public void logout() {
		Client client;
		// Clearing mClient first makes onClosed ignore the close below, so logout raises no
		// connection-closed event.
		synchronized (this) {
			client = mClient;
			mClient = null;
			mConnected = false;
		}
		mHandler.removeCallbacks(mHeartbeat);
		if (client != null) {
			if (client.isOpen()) {
				// The logout frame carries no seq, so no answer is awaited for it.
				JsonObject req = new JsonObject();
				req.addProperty("type", T_LOGOUT);
				client.send(req.toString());
			}
			client.close();
		}
		failPending();
		// Clears the credentials that onOpened would send on the next open.
		mImNo = 0;
		mImSec = null;
	}

	public synchronized boolean isWebsocketConnected() {
		// Synchronized so both fields are read consistently with the changes made in login,
		// logout, onOpened and onClosed.
		return mConnected && mClient != null && mClient.isOpen();
	}

	public void sendMsg(final IMCommNormalMessage msg, final IMCommCallbacks.SendMsgCallback callback) {
		StringBuilder sb = new StringBuilder(256);
		sb.append('{');
		// The message writes its own fields into the builder; wrapping them in braces and
		// reparsing gives an object to which send can add type and seq.
		msg.toString(sb);
		sb.append('}');
		JsonObject req = JsonParser.parseString(sb.toString()).getAsJsonObject();
		request(T_MSG, req, new Reply() {
			public void onReply(JsonObject a) {
				if (callback != null) {
					// msgid is 0 when the answer has none, as with the not-connected failure.
					callback.onResult(result(a), text(a), a.has("msgid") ? a.get("msgid").getAsLong() : 0);
				}
			}
		});
	}

	public void getOfflineMsgs(long fromMsgId, final IMCommCallbacks.GetOfflineMsgsCallback callback) {
		JsonObject req = new JsonObject();
		req.addProperty("from", fromMsgId);
		request(T_OFFLINE, req, new Reply() {
			public void onReply(JsonObject a) {
				// msgs stays null when the answer lacks the field, which includes every local
				// failure; otherwise the list is sorted before delivery.
				List<IMCommNormalMessage> msgs = null;
				if (a.has("msgs")) {
					msgs = new ArrayList<IMCommNormalMessage>();
					for (JsonElement e : a.getAsJsonArray("msgs")) {
						IMCommNormalMessage m = new IMCommNormalMessage();
						m.fromJson(e.getAsJsonObject());
						msgs.add(m);
					}
					IMCommNormalMessage.sort(msgs);
				}
				// The callback is called without a null check here, so it must be given.
				callback.onResult(result(a), text(a), msgs);
			}
		});
	}

	public void setMsgReaded(long[] msgids, final IMCommCallbacks.SetMsgReadedCallback callback) {
		JsonObject req = new JsonObject();
		// Gson turns the long array into a JSON array of numbers.
		req.add("msgids", mGson.toJsonTree(msgids));
		request(T_READED, req, new Reply() {
			public void onReply(JsonObject a) {
				if (callback != null) {
					callback.onResult(result(a), text(a));
				}
			}
		});
	}

	public void sendInputStatus(int receiver, boolean isInputing, final IMCommCallbacks.InputStatusCallback callback) {
		JsonObject req = new JsonObject();
		req.addProperty("receiver", receiver);
		req.addProperty("status", isInputing ? 1 : 0);
		request(T_INPUT, req, new Reply() {
			public void onReply(JsonObject a) {
				if (callback != null) {
					callback.onResult(result(a), text(a));
				}
			}
		});
	}

	public void getOnlineStatus(int[] ids, final IMCommCallbacks.GetOnlineStatusCallback callback) {
		JsonObject req = new JsonObject();
		req.add("ids", mGson.toJsonTree(ids));
		request(T_ONLINE, req, new Reply() {
			public void onReply(JsonObject a) {
				// statuses is read as int[] and is null when absent; the callback must not be
				// null.
				callback.onResult(result(a), text(a), a.has("statuses") ? mGson.fromJson(a.get("statuses"), int[].class) : null);
			}
		});
	}

	/**
	 * Uploads an image or voice file in slices named by their MD5; the task id is the file's MD5.
	 */
	public void uploadMedia(final String path, final IMCommUploadListener listener) {
		// Hashing and sending run off the main thread because call blocks for each slice.
		new Thread("im-upload") {
			public void run() {
				File file = new File(path);
				List<String> slices = new ArrayList<String>();
				// Fills slices with one MD5 per slice and returns the whole-file MD5, which
				// becomes the file id; the slice hashes travel with each slice and come back in
				// onUploadFinished.
				String fileid = IMUtil.getFileMD5AndSliceStrings(file, slices);
				if (fileid == null) {
					// Reported under the path as task id, since no file id exists yet.
					uploadFinished(listener, path, RESULT_FILE_ERROR, "cannot read " + path, null);
					return;
				}
				upload(file, fileid, "media", slices.toArray(new String[0]), listener);
			}
		}.start();
	}

	/**
	 * Uploads a document in slices numbered from 0 under its file id.
	 */
	public void uploadDocument(final String fileid, final String path, final IMCommUploadListener listener) {
		new Thread("im-upload") {
			public void run() {
				// Documents have no slice hashes, so no hash field is sent.
				upload(new File(path), fileid, "doc", null, listener);
			}
		}.start();
	}

	private void upload(File file, String fileid, String kind, String[] hashes, IMCommUploadListener listener) {
		synchronized (mCanceled) {
			// A cancel left over from an earlier transfer of the same id must not stop this one.
			mCanceled.remove(fileid);
		}
		long total = file.length();
		// Ceiling division: with 524288-byte slices a 1200000-byte file gives (1200000 + 524287) /
		// 524288 = 3 slices, the last holding 151424 bytes; an empty file gives 0 slices and
		// finishes at once with 200.
		int count = (int) ((total + IMUtil.SLICE_SIZE - 1) / IMUtil.SLICE_SIZE);
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buffer = new byte[IMUtil.SLICE_SIZE];
			long done = 0;
			for (int i = 0; i < count; i++) {
				// Checked before each slice, so slices already sent stay on the server.
				if (isCanceled(fileid)) {
					uploadFinished(listener, fileid, RESULT_UPLOAD_CANCELED, "canceled", null);
					return;
				}
				int n = 0;
				int r;
				// read may return fewer bytes than asked; this fills the buffer to a whole slice,
				// or to end of file for the last one, so boundaries match the ones hashed by
				// IMUtil.
				while (n < buffer.length && (r = in.read(buffer, n, buffer.length - n)) > 0) {
					n += r;
				}
				JsonObject req = new JsonObject();
				req.addProperty("kind", kind);
				req.addProperty("fileid", fileid);
				req.addProperty("index", i);
				req.addProperty("count", count);
				req.addProperty("filesize", total);
				if (hashes != null) {
					// hashes[i] lines up with slice i because both are cut at SLICE_SIZE.
					req.addProperty("hash", hashes[i]);
				}
				// Only the first n bytes are encoded, so the short last slice carries no stale
				// bytes from the previous one.
				req.addProperty("data", Base64.encodeToString(buffer, 0, n, Base64.NO_WRAP));
				// Blocks up to REQUEST_TIMEOUT; a timeout or lost connection gives 5002 or 5001
				// and ends the upload with that result.
				JsonObject a = call(T_UPLOAD, req);
				if (result(a) != 200) {
					uploadFinished(listener, fileid, result(a), text(a), null);
					return;
				}
				done += n;
				final long doneBytes = done;
				final long totalBytes = total;
				final IMCommUploadListener l = listener;
				final String id = fileid;
				// Progress is posted to the main thread after each accepted slice, with the
				// running byte count.
				mHandler.post(new Runnable() {
					public void run() {
						l.onUploadProcess(id, totalBytes, doneBytes);
					}
				});
			}
			// Success hands back the slice hashes, which are null for documents.
			uploadFinished(listener, fileid, 200, "", hashes);
		} catch (Exception e) {
			// An I/O error or an interrupted wait ends as RESULT_FILE_ERROR with the exception's
			// text.
			Log.e(TAG, "upload failed", e);
			uploadFinished(listener, fileid, RESULT_FILE_ERROR, String.valueOf(e), null);
		} finally {
			try { in.close(); } catch (Exception e) {}
		}
	}

	private void uploadFinished(final IMCommUploadListener listener, final String taskId, final int result, final String err,
			final String[] hashes) {
		// Posted so that onUploadFinished runs on the main thread like the progress calls.
		mHandler.post(new Runnable() {
			public void run() {
				listener.onUploadFinished(taskId, result, err, hashes);
			}
		});
	}

	public void downloadMedia(final String fileId, final long filesize, final String[] slices, final String tmpPath,
			final IMCommDownloadListener listener) {
		new Thread("im-download") {
			public void run() {
				// The slice count is the number of hashes given.
				download(fileId, "media", filesize, slices, slices.length, tmpPath, listener);
			}
		}.start();
	}

	public void downloadDocument(final String fileid, final long filesize, final int slicenum, final String tmpPath,
			final IMCommDownloadListener listener) {
		new Thread("im-download") {
			public void run() {
				download(fileid, "doc", filesize, null, slicenum, tmpPath, listener);
			}
		}.start();
	}

	private void download(final String fileid, String kind, final long filesize, String[] hashes, int count, String tmpPath,
			final IMCommDownloadListener listener) {
		synchronized (mCanceled) {
			// Clears a stale cancel mark for this id, as upload does.
			mCanceled.remove(fileid);
		}
		FileOutputStream out = null;
		int result = 200;
		String err = "";
		try {
			// Opened without append, so any file already at tmpPath is written over from its
			// start.
			out = new FileOutputStream(tmpPath);
			long done = 0;
			for (int i = 0; i < count; i++) {
				if (isCanceled(fileid)) {
					result = RESULT_DOWNLOAD_CANCELED;
					err = "canceled";
					break;
				}
				JsonObject req = new JsonObject();
				req.addProperty("kind", kind);
				req.addProperty("fileid", fileid);
				req.addProperty("index", i);
				if (hashes != null) {
					// Media slices are asked for by their hash as well as their index.
					req.addProperty("hash", hashes[i]);
				}
				JsonObject a = call(T_DOWNLOAD, req);
				if (result(a) != 200) {
					result = result(a);
					err = text(a);
					break;
				}
				// The answer's data field holds the slice bytes in base64; slices are written in
				// index order.
				byte[] data = Base64.decode(a.get("data").getAsString(), Base64.NO_WRAP);
				out.write(data);
				done += data.length;
				final long doneBytes = done;
				mHandler.post(new Runnable() {
					public void run() {
						// totalBytes is the caller's filesize, not a sum of received slices.
						listener.onDownloadProcess(fileid, filesize, doneBytes);
					}
				});
			}
		} catch (Exception e) {
			Log.e(TAG, "download failed", e);
			result = RESULT_FILE_ERROR;
			err = String.valueOf(e);
		} finally {
			try { out.close(); } catch (Exception e) {}
		}
		// One onDownloadFinished is posted for every download, whether it completed, was canceled,
		// failed on the server or threw.
		final int r = result;
		final String m = err;
		mHandler.post(new Runnable() {
			public void run() {
				listener.onDownloadFinished(fileid, r, m);
			}
		});
	}

	private boolean isCanceled(String fileid) {
		synchronized (mCanceled) {
			// remove both reports and consumes the mark, so one cancel stops one running transfer.
			return mCanceled.remove(fileid);
		}
	}

	/**
	 * The transfer stops before its next slice.
	 */
	public void cancelDocDownload(String fileid) {
		synchronized (mCanceled) {
			mCanceled.add(fileid);
		}
	}

	public void cancelDocUpload(String fileid) {
		// Uses the same set as downloads, so the id is matched by whichever transfer of that id
		// checks next.
		synchronized (mCanceled) {
			mCanceled.add(fileid);
		}
	}

	public void createGroup(String name, int[] members, int type, String declare, String todo,
			final IMCommCallbacks.CreateGroupCallback callback) {
		JsonObject req = new JsonObject();
		req.addProperty("name", name);
		req.add("members", mGson.toJsonTree(members));
		req.addProperty("grouptype", type);
		req.addProperty("declare", declare);
		req.addProperty("todo", todo);
		request(T_GROUP_CREATE, req, new Reply() {
			public void onReply(JsonObject a) {
				// The new group id is 0 when the answer lacks it.
				callback.onResult(result(a), text(a), a.has("group") ? a.get("group").getAsLong() : 0);
			}
		});
	}

	public void deleteGroup(long groupId, final IMCommCallbacks.DeleteGroupCallback callback) {
		request(T_GROUP_DELETE, group(groupId), new Reply() {
			public void onReply(JsonObject a) {
				callback.onResult(result(a), text(a));
			}
		});
	}

	public void setGroupProp(long groupId, String name, String prop, IMCommCallbacks.SetGroupNameCallback callback) {
		JsonObject req = group(groupId);
		req.addProperty("name", name);
		req.addProperty("prop", prop);
		request(T_GROUP_PROP, req, setGroupReply(callback));
	}

	public void setGroupOwner(long groupId, String name, String owner, String prop, IMCommCallbacks.SetGroupNameCallback callback) {
		JsonObject req = group(groupId);
		req.addProperty("name", name);
		req.addProperty("owner", owner);
		req.addProperty("prop", prop);
		request(T_GROUP_OWNER, req, setGroupReply(callback));
	}

	private Reply setGroupReply(final IMCommCallbacks.SetGroupNameCallback callback) {
		// Shared by the property and owner changes, whose answers carry only result and msg.
		return new Reply() {
			public void onReply(JsonObject a) {
				callback.onResult(result(a), text(a));
			}
		};
	}

	public void addGroupMember(long groupId, int[] members, final IMCommCallbacks.AddGroupMemberCallback callback) {
		JsonObject req = group(groupId);
		req.add("members", mGson.toJsonTree(members));
		request(T_GROUP_ADD, req, new Reply() {
			public void onReply(JsonObject a) {
				callback.onResult(result(a), text(a));
			}
		});
	}

	public void removeGroupMember(long groupId, int[] members, final IMCommCallbacks.RemoveGroupMemberCallback callback) {
		JsonObject req = group(groupId);
		req.add("members", mGson.toJsonTree(members));
		request(T_GROUP_REMOVE, req, new Reply() {
			public void onReply(JsonObject a) {
				callback.onResult(result(a), text(a));
			}
		});
	}

	public void setGroupBlockStatus(long groupId, int blockStatus, final IMCommCallbacks.SetGroupBlockStatusCallback callback) {
		JsonObject req = group(groupId);
		req.addProperty("status", blockStatus);
		request(T_GROUP_BLOCK, req, new Reply() {
			public void onReply(JsonObject a) {
				callback.onResult(result(a), text(a));
			}
		});
	}

	public void getGroups(final IMCommCallbacks.GetGroupsCallback callback) {
		request(T_GROUPS, new JsonObject(), new Reply() {
			public void onReply(JsonObject a) {
				// ids and tss are read as separate long arrays, each null when absent.
				callback.onResult(result(a), text(a), a.has("ids") ? mGson.fromJson(a.get("ids"), long[].class) : null,
						a.has("tss") ? mGson.fromJson(a.get("tss"), long[].class) : null);
			}
		});
	}

	public void getGroupInfo(long groupId, final IMCommCallbacks.GetGroupInfoCallback callback) {
		request(T_GROUP_INFO, group(groupId), new Reply() {
			public void onReply(JsonObject a) {
				IMCommCallbacks.GroupInfo info = null;
				if (a.has("info")) {
					// Gson fills GroupInfo from the info object by field name.
					info = mGson.fromJson(a.get("info"), IMCommCallbacks.GroupInfo.class);
				}
				callback.onResult(result(a), text(a), info);
			}
		});
	}

	// ---- transport

	private static JsonObject group(long groupId) {
		JsonObject req = new JsonObject();
		req.addProperty("group", groupId);
		return req;
	}

	private static int result(JsonObject a) {
		// A frame without result counts as not connected (5001).
		return a.has("result") ? a.get("result").getAsInt() : RESULT_NOT_CONNECTED;
	}

	private static String text(JsonObject a) {
		// Gives an empty string for a missing or JSON-null msg, so callbacks never receive null
		// text.
		return a.has("msg") && !a.get("msg").isJsonNull() ? a.get("msg").getAsString() : "";
	}

	private static JsonObject failure(int result, String msg) {
		// Builds an answer shaped like a server frame so callers handle local and server failures
		// alike.
		JsonObject a = new JsonObject();
		a.addProperty("result", result);
		a.addProperty("msg", msg);
		return a;
	}

	/**
	 * Sends a request; the answer (or a failure when the socket is down) reaches reply on the
	 * main thread.
	 */
	private void request(int type, JsonObject req, final Reply reply) {
		// send calls the reply on the caller's thread when not connected and on the websocket
		// thread from onFrame; posting to mHandler moves both onto the main thread.
		send(type, req, new Reply() {
			public void onReply(final JsonObject a) {
				mHandler.post(new Runnable() {
					public void run() {
						reply.onReply(a);
					}
				});
			}
		});
	}

	/**
	 * Sends a request and waits for its answer on the calling (worker) thread.
	 */
	private JsonObject call(int type, JsonObject req) throws InterruptedException {
		// A one-element array lets the anonymous reply hand its answer back to this thread.
		final JsonObject[] answer = new JsonObject[1];
		final CountDownLatch done = new CountDownLatch(1);
		send(type, req, new Reply() {
			public void onReply(JsonObject a) {
				answer[0] = a;
				done.countDown();
			}
		});
		// On timeout the reply stays in mPending until its late answer or failPending removes it;
		// counting down then has no waiter.
		if (!done.await(REQUEST_TIMEOUT, TimeUnit.MILLISECONDS)) {
			return failure(RESULT_TIMEOUT, "no answer from the IM server");
		}
		return answer[0];
	}

	private void send(int type, JsonObject req, Reply reply) {
		Client client;
		long seq;
		synchronized (this) {
			// A client that exists but has not opened counts as not connected; a seq is taken even
			// then.
			client = mConnected ? mClient : null;
			seq = mSeq++;
			if (client != null) {
				// Registered before sending, so an answer that arrives at once finds its reply.
				mPending.put(seq, reply);
			}
		}
		if (client == null) {
			reply.onReply(failure(RESULT_NOT_CONNECTED, NOT_CONNECTED));
			return;
		}
		// type and seq are written into the caller's object itself.
		req.addProperty("type", type);
		req.addProperty("seq", seq);
		try {
			client.send(req.toString());
		} catch (Exception e) {
			Reply r;
			synchronized (this) {
				// A failed send takes its reply back; if onFrame or failPending already removed
				// it, nothing is called, so each reply runs at most once.
				r = mPending.remove(seq);
			}
			if (r != null) {
				r.onReply(failure(RESULT_NOT_CONNECTED, NOT_CONNECTED));
			}
		}
	}

	private void failPending() {
		List<Reply> replies;
		synchronized (this) {
			// The map is copied and cleared under the lock and the replies are called after it is
			// released, so a request sent from a reply lands in the emptied map.
			replies = new ArrayList<Reply>(mPending.values());
			mPending.clear();
		}
		for (Reply r : replies) {
			r.onReply(failure(RESULT_NOT_CONNECTED, NOT_CONNECTED));
		}
	}

	private interface Event {
		void fire(IMCommEventListener l);
	}

	private void post(final Event event) {
		mHandler.post(new Runnable() {
			public void run() {
				// The listener is read when the event runs on the main thread; with none set, the
				// event is dropped.
				IMCommEventListener l = mListener;
				if (l != null) {
					event.fire(l);
				}
			}
		});
	}

	private final Runnable mHeartbeat = new Runnable() {
		public void run() {
			// Runs on the main thread; when not connected the failure comes back at once and no
			// heartbeat event is raised.
			send(T_HEARTBEAT, new JsonObject(), new Reply() {
				public void onReply(JsonObject a) {
					if (result(a) == 200) {
						post(new Event() {
							public void fire(IMCommEventListener l) {
								l.IMComm_onHeartbeat();
							}
						});
					}
				}
			});
			// Reschedules itself whether or not the previous heartbeat was answered; only
			// removeCallbacks stops the chain.
			mHandler.postDelayed(this, HEARTBEAT_INTERVAL);
		}
	};

	private void onOpened(Client client) {
		synchronized (this) {
			// Ignores an open from a Client that login or logout has since replaced.
			if (client != mClient) {
				return;
			}
			mConnected = true;
		}
		post(new Event() {
			public void fire(IMCommEventListener l) {
				l.IMComm_onConnectResult(true);
			}
		});
		JsonObject req = new JsonObject();
		// Uses the credentials from the last login call.
		req.addProperty("imno", mImNo);
		req.addProperty("imsec", mImSec);
		req.addProperty("terminalType", IMCommNormalMessage.TERMINALTYPE_MOBILE);
		request(T_LOGIN, req, new Reply() {
			public void onReply(final JsonObject a) {
				// Reads mListener directly instead of using post because request already runs this
				// reply on the main thread.
				IMCommEventListener l = mListener;
				if (l != null) {
					l.IMComm_onLoginResult(result(a), text(a));
				}
				if (result(a) == 200) {
					// Removing first keeps a single heartbeat chain when a login succeeds again.
					mHandler.removeCallbacks(mHeartbeat);
					mHandler.postDelayed(mHeartbeat, HEARTBEAT_INTERVAL);
				}
			}
		});
	}

	private void onClosed(Client client, final boolean wasOpen) {
		synchronized (this) {
			// A close from a replaced Client is ignored, so it cannot tear down the current
			// session.
			if (client != mClient) {
				return;
			}
			mClient = null;
			mConnected = false;
		}
		mHandler.removeCallbacks(mHeartbeat);
		failPending();
		post(new Event() {
			public void fire(IMCommEventListener l) {
				// wasOpen separates a lost session (onConnectionClosed) from a connect that never
				// opened (onConnectResult false).
				if (wasOpen) {
					l.IMComm_onConnectionClosed();
				} else {
					l.IMComm_onConnectResult(false);
				}
			}
		});
	}

	private void onFrame(String text) {
		final JsonObject f;
		try {
			f = JsonParser.parseString(text).getAsJsonObject();
		} catch (Exception e) {
			Log.e(TAG, "bad frame " + text);
			return;
		}
		// Any frame with seq is an answer; one whose seq has no pending reply, for example after
		// failPending, is dropped.
		if (f.has("seq")) {
			Reply r;
			synchronized (this) {
				r = mPending.remove(f.get("seq").getAsLong());
			}
			if (r != null) {
				// Called on the websocket thread: request-based replies repost to the main thread,
				// and call-based ones release the waiting worker.
				r.onReply(f);
			}
			return;
		}
		// Frames without type become 0 and, like any type without a case here, are ignored.
		switch (f.has("type") ? f.get("type").getAsInt() : 0) {
		case T_MSG:
			final IMCommNormalMessage msg = new IMCommNormalMessage();
			// Parsed on the websocket thread; only the listener call is posted.
			msg.fromJson(f);
			post(new Event() {
				public void fire(IMCommEventListener l) {
					l.IMComm_onNormalMessage(msg);
				}
			});
			break;
		case T_READED:
			// msgids is parsed now, while sender is read when the event runs.
			final long[] ids = mGson.fromJson(f.get("msgids"), long[].class);
			post(new Event() {
				public void fire(IMCommEventListener l) {
					l.IMComm_onMsgReaded(f.get("sender").getAsInt(), ids);
				}
			});
			break;
		case T_INPUT:
			post(new Event() {
				public void fire(IMCommEventListener l) {
					l.IMComm_onInputStatusChanged(f.get("sender").getAsInt(), f.get("status").getAsInt());
				}
			});
			break;
		case T_KICKOFF:
			post(new Event() {
				public void fire(IMCommEventListener l) {
					l.IMComm_onKickOff();
				}
			});
			break;
		case T_GROUP_CHANGED:
			post(new Event() {
				public void fire(IMCommEventListener l) {
					l.IMComm_onGroupMemberChanged(f.get("group").getAsLong());
				}
			});
			break;
		case T_SELF_STATUS:
			post(new Event() {
				public void fire(IMCommEventListener l) {
					l.IMComm_onSeltOtherStatus(f.get("pc").getAsInt(), f.get("mobile").getAsInt());
				}
			});
			break;
		case T_ONLINE_CHANGED:
			post(new Event() {
				public void fire(IMCommEventListener l) {
					l.IMComm_onOnlineStatusChanged();
				}
			});
			break;
		default:
			break;
		}
	}

	private class Client extends WebSocketClient {
		/**
		 * Remembers whether this socket ever opened, so onClose can tell a lost session from a
		 * failed connect.
		 */
		private boolean mOpened;

		Client(URI uri) {
			super(uri);
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
			mOpened = true;
			// Each callback passes this Client so the service can ignore one that is no longer
			// current.
			onOpened(this);
		}

		@Override
		public void onMessage(String message) {
			onFrame(message);
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			onClosed(this, mOpened);
		}

		@Override
		public void onError(Exception ex) {
			// Errors are only logged; the session state changes only through onOpen and onClose.
			Log.e(TAG, "websocket error", ex);
		}
	}
}
