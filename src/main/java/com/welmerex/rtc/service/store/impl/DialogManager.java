/*
 * Holds the recent dialog list both in memory and in im_dialog, loading it newest first and
 * applying removals and read marks to both. Changes set a flag that onTimer reads, clears and
 * turns into a single dialog-changed notice, sent after the lock is released. Every method that
 * touches the list is synchronized on the manager.
 */
package com.welmerex.rtc.service.store.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.rtc.service.store.dataobj.RecentDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent dialog list, kept in memory and in table im_dialog.
 */
class DialogManager {
	private final IMStoreServiceImpl mImpl;
	private final List<RecentDialog> mDialogs = new ArrayList<RecentDialog>();
	/**
	 * Set by read-mark and cleanup changes, cleared by onTimer.
	 */
	private boolean mChanged;

	DialogManager(IMStoreServiceImpl impl) {
		mImpl = impl;
	}

	private SQLiteDatabase db() {
		return mImpl.mImDb.getDb();
	}

	synchronized void loadRecentDialogs() {
		mDialogs.clear();
		// Ordering by lasttime descending puts the most recently active dialog first.
		Cursor c = db().rawQuery("SELECT dlgkey, lastmsgid, lasttime, unread FROM im_dialog ORDER BY lasttime DESC", null);
		try {
			while (c.moveToNext()) {
				RecentDialog dialog = new RecentDialog();
				dialog.dialogKey = c.getString(0);
				dialog.lastMsgId = c.getLong(1);
				dialog.lastMsgTime = c.getLong(2);
				dialog.unreadCount = c.getInt(3);
				mDialogs.add(dialog);
			}
		} finally {
			c.close();
		}
	}

	synchronized List<RecentDialog> getRecentDialogs() {
		// Returns a copy so callers can iterate while the list changes; the RecentDialog objects
		// themselves are shared.
		return new ArrayList<RecentDialog>(mDialogs);
	}

	synchronized void removeDialog(String key) {
		// Walking backwards keeps index removal from skipping the element after a removed one.
		for (int i = mDialogs.size() - 1; i >= 0; i--) {
			if (mDialogs.get(i).dialogKey.equals(key)) {
				mDialogs.remove(i);
			}
		}
		db().delete("im_dialog", "dlgkey=?", new String[] { key });
	}

	/**
	 * Drops the dialogs that have no message left.
	 */
	synchronized void removeUnUnsedDialog() {
		// A correlated subquery keeps only dialogs that still have at least one row in im_msg; the
		// list is then reloaded to match.
		db().delete("im_dialog", "NOT EXISTS (SELECT 1 FROM im_msg WHERE im_msg.dlgkey=im_dialog.dlgkey)", null);
		loadRecentDialogs();
		mChanged = true;
	}

	synchronized void setDialogReaded(String key) {
		for (RecentDialog dialog : mDialogs) {
			// The flag is raised only when the count actually changes, while the table update
			// below always runs.
			if (dialog.dialogKey.equals(key) && dialog.unreadCount != 0) {
				dialog.unreadCount = 0;
				mChanged = true;
			}
		}
		ContentValues values = new ContentValues();
		values.put("unread", 0);
		db().update("im_dialog", values, "dlgkey=?", new String[] { key });
	}

	/**
	 * Listeners hear about dialog changes at most once per tick.
	 */
	void onTimer() {
		boolean changed;
		// Reads and clears the flag under the lock so the listener call happens outside it.
		synchronized (this) {
			changed = mChanged;
			mChanged = false;
		}
		if (changed) {
			mImpl.mNotifier.notifyDialogChanged();
		}
	}
}
