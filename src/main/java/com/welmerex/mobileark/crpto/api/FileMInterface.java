/*
 * Encrypts a file into a new file, and back, with AES in CBC mode and PKCS5 padding. encryFile
 * writes a fresh random 16-byte IV first and then the ciphertext. decryptFile reads those 16 bytes
 * back as the IV and streams the rest through the cipher. The key is rebuilt on each call from the
 * password in the shared CryptoInterface, so that password must be set before either call.
 */
package com.welmerex.mobileark.crpto.api;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts files with AES (CBC, key = MD5 of the data password). An encrypted file
 * starts with its 16-byte IV.
 */
public class FileMInterface {

	private final CryptoInterface crypto;

	FileMInterface(CryptoInterface crypto) {
		this.crypto = crypto;
	}

	public void encryFile(String srcPath, String destPath) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			InputStream in = new FileInputStream(srcPath);
			OutputStream out = new FileOutputStream(destPath);
			try {
				out.write(iv);
				// Padding fills the last block: a 100-byte file becomes 16 + 112 = 128 bytes, and
				// a 96-byte one also takes 16 + 112, since a whole padding block is added.
				copy(in, new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE, iv)));
			} finally {
				try {
					out.close();
				} finally {
					in.close();
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public void decryptFile(String srcPath, String destPath) {
		try {
			InputStream in = new FileInputStream(srcPath);
			try {
				byte[] iv = new byte[16];
				int read = 0;
				// Loops because read may return fewer bytes than asked; a file shorter than 16
				// bytes ends as IllegalStateException.
				while (read < iv.length) {
					int n = in.read(iv, read, iv.length - read);
					if (n < 0) {
						throw new IOException("not an encrypted file: " + srcPath);
					}
					read += n;
				}
				copy(new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, iv)),
						new FileOutputStream(destPath));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
		// The 16-byte MD5 digest gives an AES-128 key, and getBytes uses the platform's default
		// charset.
		byte[] key = MessageDigest.getInstance("MD5").digest(crypto.getPws().getBytes());
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			// Closing a CipherOutputStream writes the final padded block before closing the stream
			// under it.
			out.close();
		}
	}
}
