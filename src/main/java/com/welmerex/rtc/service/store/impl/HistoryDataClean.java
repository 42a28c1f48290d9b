package com.welmerex.rtc.service.store.impl;

import java.io.File;

/**
 * Removes leftovers: temporary transfer files older than a day, and messages whose dialog was
 * removed. Runs at start-up and then once an hour.
 */
class HistoryDataClean {
	private static final long TMP_MAX_AGE = 24L * 3600 * 1000;
	private static final long INTERVAL = 3600L * 1000;

	private final IMStoreServiceImpl mImpl;
	private long mLastClean;

	HistoryDataClean(IMStoreServiceImpl impl) {
		mImpl = impl;
	}

	void cleanOnStatup() {
		clean();
	}

	void onTimer() {
		if (mImpl.mImDb != null && System.currentTimeMillis() - mLastClean > INTERVAL) {
			clean();
		}
	}

	private void clean() {
		mLastClean = System.currentTimeMillis();
		String tmpPath = mImpl.getTmpStorePath();
		File[] files = tmpPath == null ? null : new File(tmpPath).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && mLastClean - f.lastModified() > TMP_MAX_AGE) {
					f.delete();
				}
			}
		}
		mImpl.mImDb.getDb().delete("im_msg", "dlgkey NOT IN (SELECT dlgkey FROM im_dialog)", null);
	}
}
