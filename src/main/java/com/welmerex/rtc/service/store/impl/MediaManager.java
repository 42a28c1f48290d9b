package com.welmerex.rtc.service.store.impl;

/**
 * Media of the store. Images and voice are moved by IMStoreServiceImpl itself; this part holds no
 * work of its own yet.
 */
class MediaManager {
	private final IMStoreServiceImpl mImpl;

	MediaManager(IMStoreServiceImpl impl) {
		mImpl = impl;
	}
}
