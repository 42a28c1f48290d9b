package com.welmerex.pushsdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with the key the caller passes, used for the TCP push frames, and
 * Base64 of UTF-8 text for the sub-app broadcasts.
 */
public class KAesUtil {

	public static byte[] encrypt(byte[] key, byte[] data) throws Exception {
		return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
	}

	public static byte[] decrypt(byte[] key, byte[] data) throws Exception {
		return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
	}

	private static Cipher cipher(int mode, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher;
	}

	public static String base64Encode(String text) {
		if (text == null) {
			return "";
		}
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String base64Decode(String text) {
		if (text == null) {
			return "";
		}
		return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
	}
}
