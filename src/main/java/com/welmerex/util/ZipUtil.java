/*
 * Packs files and directory trees into a zip archive, and unpacks an archive into a folder, using
 * java.util.zip. Unpacking walks the archive's entries and checks that each one resolves inside
 * the target folder. It then creates directories as needed and streams each file through the copy
 * helper. Packing recurses through directories and names each entry by its path below the given
 * root. Both sides use the same buffer size.
 */
package com.welmerex.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zip and unzip with java.util.zip.
 */
public class ZipUtil {
	/**
	 * Size in bytes of the copy buffers and of the buffered input used when zipping.
	 */
	private static final int BUFF_SIZE = 8192;

	/**
	 * Unzips zipFile into folderPath, keeping the entries' directory structure.
	 */
	public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
		File desDir = new File(folderPath);
		if (!desDir.exists()) {
			desDir.mkdirs();
		}
		ZipFile zf = new ZipFile(zipFile);
		try {
			for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				File desFile = new File(desDir, entry.getName());
				// Canonical paths resolve '..' segments and links. For example, an entry '../x'
				// unpacked into /data/out resolves to /data/x and fails the check below.
				String desDirPath = desDir.getCanonicalPath();
				String desFilePath = desFile.getCanonicalPath();
				// The separator is appended so that a sibling folder such as /data/outx does not
				// count as inside /data/out. The folder itself is allowed. A throw ends the
				// unpack, and entries already written stay on disk.
				if (!desFilePath.equals(desDirPath) && !desFilePath.startsWith(desDirPath + File.separator)) {
					throw new ZipException("Entry is outside the target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					desFile.mkdirs();
					continue;
				}
				// The parent is created here because an archive need not carry separate directory
				// entries for every file's folders.
				if (!desFile.getParentFile().exists()) {
					desFile.getParentFile().mkdirs();
				}
				InputStream in = zf.getInputStream(entry);
				OutputStream out = new FileOutputStream(desFile);
				// copy closes both streams when it ends, whether it succeeds or fails.
				copy(in, out);
			}
		} finally {
			zf.close();
		}
	}

	public static void unZip(String zipPath, String folderPath) throws IOException {
		upZipFile(new File(zipPath), folderPath);
	}

	/**
	 * Zips the given files (directories recursively) into zipFile; missing files are skipped.
	 */
	public static void zipFiles(Collection<File> resFileList, File zipFile) throws IOException {
		// The archive file is created or overwritten, and closing the stream in finally completes
		// the archive after the last entry.
		ZipOutputStream zipout = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			for (File resFile : resFileList) {
				// Null items and files that do not exist are skipped without error.
				if (resFile != null && resFile.exists()) {
					zipFile(resFile, zipout, "");
				}
			}
		} finally {
			zipout.close();
		}
	}

	private static void zipFile(File resFile, ZipOutputStream zipout, String rootpath) throws IOException {
		// Entry names are the path below the given root. For example, a directory docs holding
		// a.txt gives the entry docs/a.txt. A directory gets no entry of its own, so an empty
		// directory leaves nothing in the archive.
		String name = rootpath + resFile.getName();
		if (resFile.isDirectory()) {
			File[] fileList = resFile.listFiles();
			// listFiles returns null when the directory cannot be listed, and such a directory is
			// skipped.
			if (fileList != null) {
				for (File file : fileList) {
					zipFile(file, zipout, name + "/");
				}
			}
			return;
		}
		zipout.putNextEntry(new ZipEntry(name));
		InputStream in = new BufferedInputStream(new FileInputStream(resFile), BUFF_SIZE);
		byte[] buffer = new byte[BUFF_SIZE];
		int realLength;
		while ((realLength = in.read(buffer)) != -1) {
			zipout.write(buffer, 0, realLength);
		}
		in.close();
		zipout.closeEntry();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFF_SIZE];
		int realLength;
		try {
			// The loop stops on a read of 0 or -1 bytes. The finally block closes both streams, so
			// the caller hands ownership of them to this method.
			while ((realLength = in.read(buffer)) > 0) {
				out.write(buffer, 0, realLength);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
