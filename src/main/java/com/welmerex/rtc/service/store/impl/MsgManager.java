package com.welmerex.rtc.service.store.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.imsdk.network.IMCommCallbacks;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.rtc.SystemConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages of the store (table im_msg) and the offline sync.
 */
class MsgManager {
	private static final int PAGE_SIZE = 20;
	// a failed offline sync is tried again after this many ticks of the store timer
	private static final int SYNC_RETRY_TICKS = 15;

	private final IMStoreServiceImpl mImpl;
	private int mRetryTicks = -1;

	MsgManager(IMStoreServiceImpl impl) {
		mImpl = impl;
	}

	private SQLiteDatabase db() {
		return mImpl.mImDb.getDb();
	}

	/**
	 * Asks the server for the messages after the highest id received so far.
	 */
	void syncOfflineMsg() {
		mRetryTicks = -1;
		long from = 0;
		try {
			from = Long.parseLong(SystemConfig.instance().getStrConfig(SystemConfig.SysCfgItems.LOCMAX_MESSAGEID));
		} catch (NumberFormatException e) {
			// nothing received yet
		}
		mImpl.mCommService.getOfflineMsgs(from, new IMCommCallbacks.GetOfflineMsgsCallback() {
			@Override
			public void onResult(int result, String msg, List<IMCommNormalMessage> messages) {
				if (result == 200) {
					if (messages != null && messages.size() > 0) {
						mImpl.processOfflineMsgs(messages);
					}
				} else {
					mRetryTicks = SYNC_RETRY_TICKS;
				}
			}
		});
	}

	void onTimer() {
		if (mRetryTicks > 0 && --mRetryTicks == 0 && mImpl.isOnline()) {
			syncOfflineMsg();
		}
	}

	/**
	 * Up to a page of messages older than minMsgId (all when minMsgId is 0 or less), oldest first.
	 */
	List<IMCommNormalMessage> getHistoryMessagesOfDialog(String dialogKey, long minMsgId) {
		if (minMsgId > 0) {
			return query("dlgkey=? AND msgid<?", new String[] { dialogKey, String.valueOf(minMsgId) }, "msgid DESC");
		}
		return query("dlgkey=?", new String[] { dialogKey }, "msgid DESC");
	}

	/**
	 * The messages newer than maxMsgId, oldest first.
	 */
	List<IMCommNormalMessage> getNewestMessagesOfDialog(String dialogKey, long maxMsgId) {
		return query("dlgkey=? AND msgid>?", new String[] { dialogKey, String.valueOf(maxMsgId) }, "msgid ASC");
	}

	private List<IMCommNormalMessage> query(String where, String[] args, String order) {
		List<IMCommNormalMessage> list = new ArrayList<IMCommNormalMessage>();
		Cursor c = db().query("im_msg", new String[] { "msgid", "localseq", "sender", "receiver", "grp", "time", "mime", "content", "userdata", "readed" },
				where, args, null, null, order, String.valueOf(PAGE_SIZE));
		try {
			while (c.moveToNext()) {
				IMCommNormalMessage msg = new IMCommNormalMessage();
				msg.msgid = c.getLong(0);
				msg.localseq = c.getLong(1);
				msg.sender = c.getInt(2);
				msg.receiver = c.getInt(3);
				msg.group = c.getLong(4);
				msg.time = c.getLong(5);
				msg.mime = c.getString(6);
				msg.content = c.getString(7);
				msg.userdata = c.getString(8);
				msg.readed = c.getInt(9) != 0;
				list.add(msg);
			}
		} finally {
			c.close();
		}
		IMCommNormalMessage.sort(list);
		return list;
	}

	void removeMsgsInDialog(String dialogKey) {
		db().delete("im_msg", "dlgkey=?", new String[] { dialogKey });
	}

	void setMsgReaded(long msgId) {
		ContentValues values = new ContentValues();
		values.put("readed", 1);
		db().update("im_msg", values, "msgid=?", new String[] { String.valueOf(msgId) });
	}
}
