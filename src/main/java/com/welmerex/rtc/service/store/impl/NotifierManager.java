/*
 * Keeps a list of IMStoreListener objects and fans each store event out to them. Registration is
 * synchronized and skips duplicates; each notify method iterates over a copy taken under the lock,
 * so listeners may add or remove themselves during a callback and are called without the lock
 * held. Callbacks run on whichever thread calls the notify method.
 */
package com.welmerex.rtc.service.store.impl;

import android.content.Context;

import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.rtc.service.store.IMStoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes store events on to every registered IMStoreListener.
 */
class NotifierManager {
	private final List<IMStoreListener> mListeners = new ArrayList<IMStoreListener>();

	NotifierManager(Context context) {
	}

	synchronized void addListener(IMStoreListener listener) {
		// contains uses equals, so a listener equal to one already registered is not added twice.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	synchronized void removeListener(IMStoreListener listener) {
		// Removing a listener that was never registered changes nothing.
		mListeners.remove(listener);
	}

	/**
	 * The snapshot is what lets callbacks run outside the lock.
	 */
	private synchronized List<IMStoreListener> listeners() {
		return new ArrayList<IMStoreListener>(mListeners);
	}

	void notifyConnecting() {
		for (IMStoreListener l : listeners()) l.IMStore_onConnecting();
	}

	void notifyConnectResult(boolean success) {
		for (IMStoreListener l : listeners()) l.IMStore_onConnectResult(success);
	}

	void notifyConnectionClosed() {
		for (IMStoreListener l : listeners()) l.IMStore_onConnectionClosed();
	}

	void notifyLoginResult(int result, String msg) {
		for (IMStoreListener l : listeners()) l.IMStore_onLoginResult(result, msg);
	}

	void notifyKickoff() {
		for (IMStoreListener l : listeners()) l.IMStore_onKickoff();
	}

	void notifyNewMsgWithMsg(IMCommNormalMessage msg) {
		for (IMStoreListener l : listeners()) l.IMStore_onNewMsg(msg);
	}

	void notifyMsgSent(IMCommNormalMessage msg, int result, String resultmsg) {
		for (IMStoreListener l : listeners()) l.IMStore_onMsgSent(msg, result, resultmsg);
	}

	/**
	 * Listeners get the progress in percent.
	 */
	void notifyMsgSendProgress(IMCommNormalMessage msg, String taskId, long totalBytes, long doneBytes) {
		// Multiplying before dividing keeps precision in long arithmetic: 512 of 2048 bytes gives
		// 25; a total of 0 or less gives 0 instead of dividing by zero.
		int percent = totalBytes > 0 ? (int) (doneBytes * 100 / totalBytes) : 0;
		for (IMStoreListener l : listeners()) l.IMStore_onMsgSendProgress(msg, percent);
	}

	void notifyOnlineStatusChanged() {
		for (IMStoreListener l : listeners()) l.IMStore_onOnlineStatusChanged();
	}

	void notifyMsgReadedChanged(int userid, long[] msgids) {
		for (IMStoreListener l : listeners()) l.IMStore_onMsgReadedChanged(userid, msgids);
	}

	void notifyMsgInput(int userId, int status) {
		for (IMStoreListener l : listeners()) l.IMStore_onInputStatusChanged(userId, status);
	}

	void notifySeltStatus(int pcOnline, int mobileOnline) {
		for (IMStoreListener l : listeners()) l.IMStore_onSelfStatusChange(pcOnline, mobileOnline);
	}

	void notifyGetOfflineMsgs(List<IMCommNormalMessage> msgs) {
		for (IMStoreListener l : listeners()) l.IMStore_onGetOfflineMsgs(msgs);
	}

	void notifyDialogChanged() {
		for (IMStoreListener l : listeners()) l.IMStore_onDialogChanged();
	}

	void notifyGroupChanged(long groupId) {
		for (IMStoreListener l : listeners()) l.IMStore_onGroupChanged(groupId);
	}
}
