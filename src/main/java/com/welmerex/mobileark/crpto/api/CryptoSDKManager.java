package com.welmerex.mobileark.crpto.api;

import android.content.Context;

/**
 * Entry to the app's data encryption: the password and the file encryption using it.
 */
public class CryptoSDKManager {

	private static CryptoSDKManager instance;

	private final CryptoInterface cryptoInterface = new CryptoInterface();

	public static synchronized CryptoSDKManager getInstance() {
		if (instance == null) {
			instance = new CryptoSDKManager();
		}
		return instance;
	}

	public CryptoInterface getCryptoInterface() {
		return cryptoInterface;
	}

	public FileMInterface getFileMInterface(Context context) {
		return new FileMInterface(cryptoInterface);
	}
}
