/* Stand-in for the ExMobi engine (not rebuilt): its file helpers; "assets:/" paths read the app's assets. */
package com.welmerex.gaea.client.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
	public static void deleteDir(String path) {
		delete(new File(path));
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	/** An asset's text, or null when there is no such asset. */
	public static String readAssetText(String path, Context context) {
		return readText("assets:/" + path, context);
	}

	/** The file's text (UTF-8), or null when it cannot be read. */
	public static String readText(String path, Context context) {
		try {
			InputStream in = path.startsWith("assets:/") ? context.getAssets().open(path.substring(8))
					: new FileInputStream(path);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
