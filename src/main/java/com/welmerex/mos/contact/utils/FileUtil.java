package com.welmerex.mos.contact.utils;

import android.content.Context;

import com.welmerex.util.FileUtils;

import java.io.File;
import java.io.IOException;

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
			FileUtils.copyFolder(src, dest);
			return true;
		} catch (IOException e) {
			Logger.d("copyFile " + src + " -> " + dest + ": " + e.getMessage());
			return false;
		}
	}
}
