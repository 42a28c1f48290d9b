package com.welmerex.rtc.service.store.impl;

/**
 * Keeps the IM connection up: logs in again after a failure (waiting 5 s, doubling up to 5 min),
 * when the server's heartbeat stops, and when the app comes back to the foreground; drops the
 * connection after the app has been in the background longer than the allowed time.
 */
class ConnectivityMng {
	private static final long MIN_RETRY = 5000;
	private static final long MAX_RETRY = 5 * 60 * 1000;
	private static final long HEARTBEAT_TIMEOUT = 90 * 1000;

	private final IMStoreServiceImpl mImpl;
	private boolean mConnected;
	private boolean mInBackground;
	private long mBackgroundSince;
	private int mMaxSecondsInBackground;
	private long mLastHeartbeat;
	private long mNextRetry;
	private long mRetryDelay = MIN_RETRY;

	ConnectivityMng(IMStoreServiceImpl impl) {
		mImpl = impl;
	}

	void setMaxSecondsInBackground(int seconds) {
		mMaxSecondsInBackground = seconds;
	}

	void onAppBecomeForeground() {
		mInBackground = false;
		if (!mConnected && mImpl.mImNo != 0) {
			relogin();
		}
	}

	void onAppBecomeBackground() {
		mInBackground = true;
		mBackgroundSince = System.currentTimeMillis();
	}

	void onConnected() {
		mConnected = true;
		mLastHeartbeat = System.currentTimeMillis();
		mRetryDelay = MIN_RETRY;
		mNextRetry = 0;
	}

	void onConnectionClosed() {
		mConnected = false;
	}

	void onReceiveHeartbeat() {
		mLastHeartbeat = System.currentTimeMillis();
	}

	void onTimer() {
		if (mImpl.mImNo == 0) {
			return;
		}
		long now = System.currentTimeMillis();
		if (mConnected) {
			if (mInBackground && mMaxSecondsInBackground > 0
					&& now - mBackgroundSince > mMaxSecondsInBackground * 1000L) {
				mConnected = false;
				mImpl.mCommService.logout();
			} else if (now - mLastHeartbeat > HEARTBEAT_TIMEOUT) {
				relogin();
			}
		} else if (!mInBackground) {
			if (mNextRetry == 0) {
				mNextRetry = now + mRetryDelay;
			} else if (now >= mNextRetry) {
				relogin();
			}
		}
	}

	private void relogin() {
		mConnected = false;
		mNextRetry = System.currentTimeMillis() + mRetryDelay;
		mRetryDelay = Math.min(mRetryDelay * 2, MAX_RETRY);
		mImpl.login();
	}
}
