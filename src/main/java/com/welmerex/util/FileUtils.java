package com.welmerex.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.welmerex.mobileark.model.AppConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and folder helpers.
 */
public class FileUtils {
	private static final String TAG = "FileUtils";
	private static final String SYS_PREFIX = "sys:";

	/**
	 * Creates the directory and its parents.
	 */
	public static boolean createDir(String dirPath, Context context) {
		File dir = new File(dirPath);
		return dir.exists() || dir.mkdirs();
	}

	/**
	 * Creates the (empty) file and its parent directories if they are missing.
	 */
	public static File createFile(String filePath, Context context) {
		return createNewFile(filePath);
	}

	public static File createNewFile(String filePath) {
		File file = new File(filePath);
		try {
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			L.e(TAG, "createNewFile " + filePath + ": " + e.getMessage());
		}
		return file;
	}

	/**
	 * Renames the file before deleting it, so its path is free at once.
	 */
	public static boolean deleteFileSafely(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
		if (file.renameTo(to)) {
			return to.delete();
		}
		return file.delete();
	}

	/**
	 * Deletes the folder with everything in it (or a single file).
	 */
	public static boolean deleteFolder(File folder) {
		if (folder == null || !folder.exists()) {
			return false;
		}
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFolder(child);
			}
		}
		return folder.delete();
	}

	/**
	 * Copies a folder's content (or one file) into dest.
	 */
	public static void copyFolder(File src, File dest) throws IOException {
		if (src.isDirectory()) {
			if (!dest.exists()) {
				dest.mkdirs();
			}
			String[] names = src.list();
			if (names != null) {
				for (String name : names) {
					copyFolder(new File(src, name), new File(dest, name));
				}
			}
		} else {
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
		}
	}

	/**
	 * Writes content (UTF-8) to the file, replacing it.
	 */
	public static void writeFile(String filePath, String content, Context context) throws IOException {
		File file = createNewFile(filePath);
		OutputStream out = new FileOutputStream(file, false);
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/**
	 * An app icon: "sys:res/image/name.png" is the built-in drawable "name", an absolute path is
	 * read from the file, any other path is relative to the app's file root.
	 */
	public static Drawable getDrawable(String path, Context context) {
		if (path == null) {
			return null;
		}
		if (path.startsWith(SYS_PREFIX)) {
			String name = new File(path).getName();
			if (name.contains(".")) {
				name = name.substring(0, name.lastIndexOf('.'));
			}
			int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			return id == 0 ? null : context.getResources().getDrawable(id);
		}
		if (!path.startsWith("/")) {
			path = AppConstant.getFileRootPath(context) + path;
		}
		return Drawable.createFromPath(path);
	}
}
