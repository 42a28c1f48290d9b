/*
 * Static helpers for the IM client: storage and network availability, a dash-free random UUID, MD5
 * hashing of a file both whole and per slice, file copying, string joining and int-array
 * membership. The slice hashing fills each buffer the same way the upload loop does, so the hash
 * list lines up with the slices sent.
 */
package com.welmerex.imsdk.network.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;

/**
 * File, network and array helpers of the Fhim IM client.
 */
public class IMUtil {

	/** Files are hashed in slices of this many bytes. */
	public static final int SLICE_SIZE = 512 * 1024;

	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isNetWorkAvalible(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a connectivity service or an active connected network the answer is false.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String newUUID() {
		// Gives 32 hex characters: the 36-character UUID text without its four dashes.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * Returns the MD5 of the whole file (hex) and adds the MD5 of each slice to slices; null when
	 * the file cannot be read.
	 */
	public static String getFileMD5AndSliceStrings(File file, List<String> slices) {
		InputStream in = null;
		try {
			MessageDigest whole = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[SLICE_SIZE];
			int filled;
			// readFully returns 0 only at end of file, so each pass hashes one full slice except
			// perhaps the last; an empty file adds no slice hashes.
			while ((filled = readFully(in, buffer)) > 0) {
				whole.update(buffer, 0, filled);
				// A fresh digest per slice, while whole keeps accumulating across all of them.
				MessageDigest slice = MessageDigest.getInstance("MD5");
				slice.update(buffer, 0, filled);
				slices.add(toHex(slice.digest()));
			}
			return toHex(whole.digest());
		} catch (Exception e) {
			e.printStackTrace();
			// Any read or digest failure gives null; slices may already hold the hashes of slices
			// read before it.
			return null;
		} finally {
			try { in.close(); } catch (Exception e) {}
		}
	}

	private static int readFully(InputStream in, byte[] buffer) throws java.io.IOException {
		int total = 0;
		int n;
		// Keeps reading until the buffer is full or read reports no more bytes.
		while (total < buffer.length && (n = in.read(buffer, total, buffer.length - total)) > 0) {
			total += n;
		}
		return total;
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking with 0xff stops negative bytes from sign-extending, so each byte gives two
			// lowercase digits, for example -1 becomes ff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public static boolean copyFile(File src, File dest) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			// Reached only after every byte was copied; any exception gives false instead.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try { in.close(); } catch (Exception e) {}
			try { out.close(); } catch (Exception e) {}
		}
	}

	public static String join(List<String> values, String separator) {
		StringBuilder sb = new StringBuilder();
		// No separator goes before the first value: [a, b, c] with "," gives a,b,c, and an empty
		// list gives an empty string.
		for (int i = 0; i < values.size(); i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(values.get(i));
		}
		return sb.toString();
	}

	public static boolean containsValue(int[] values, int value) {
		// Linear scan that stops at the first match.
		for (int v : values) {
			if (v == value) {
				return true;
			}
		}
		return false;
	}
}
