package com.welmerex.mos.contact.utils;

import android.content.Context;

import com.welmerex.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the contact module.
 */
public class FileUtil {

	/** Same as com.welmerex.util.FileUtils.createDir. */
	public static boolean createDir(String path, Context context) {
		return FileUtils.createDir(path, context);
	}

	/**
	 * Copies src to dest (creating dest's directory); false when the copy fails.
	 */
	public static boolean copyFile(File src, File dest) {
		try {
			if (dest.getParentFile() != null && !dest.getParentFile().exists()) {
				dest.getParentFile().mkdirs();
			}
			InputStream in = new FileInputStream(src);
			try {
				OutputStream out = new FileOutputStream(dest);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			Logger.d("copyFile " + src + " -> " + dest + ": " + e.getMessage());
			return false;
		}
	}
}
