/*
 * Tracks transfer status per document id in memory, creating an entry the first time an upload or
 * download result is recorded for that id. Lookups return null for ids never recorded.
 */
package com.welmerex.rtc.service.store.impl;

import com.welmerex.rtc.service.store.DocumentTransferStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * Transfer state of the documents sent or fetched in this session, by document id.
 */
class DocumentManager {
	private final IMStoreServiceImpl mImpl;
	private final Map<String, DocumentTransferStatus> mStatus = new HashMap<String, DocumentTransferStatus>();

	DocumentManager(IMStoreServiceImpl impl) {
		mImpl = impl;
	}

	synchronized DocumentTransferStatus getDocTransferStatus(String docId) {
		return mStatus.get(docId);
	}

	synchronized void setDownloadResult(String docId, int result) {
		status(docId).downloadResult = result;
	}

	synchronized void setUploadResult(String docId, int result) {
		status(docId).uploadResult = result;
	}

	/**
	 * Not synchronized itself; both callers already hold the manager's lock.
	 */
	private DocumentTransferStatus status(String docId) {
		DocumentTransferStatus s = mStatus.get(docId);
		if (s == null) {
			s = new DocumentTransferStatus();
			s.docId = docId;
			mStatus.put(docId, s);
		}
		return s;
	}
}
