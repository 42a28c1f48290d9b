package com.welmerex.util;

/**
 * Encrypts the login password for LoginEvent's "encryptpwd": AES with the same key the push
 * connection uses (pushsdk.utils.KAesUtil), Base64 encoded.
 */
public class KAesUtil {
	private static final String KEY = "YOUR_AES_KEY_16B";

	public static String encrypt(String content) throws Exception {
		byte[] data = com.welmerex.pushsdk.utils.KAesUtil.encrypt(KEY.getBytes("UTF-8"),
				content.getBytes("UTF-8"));
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
