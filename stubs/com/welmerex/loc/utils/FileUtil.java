/* Stand-in for the maker's location SDK (not served): its file helper, handing on to the project's own file helpers. */
package com.welmerex.loc.utils;

import java.io.File;

public class FileUtil {
	/** Creates the empty file and its directories (the project's FileUtils.createNewFile). */
	public static File createFile(String path) {
		return com.welmerex.util.FileUtils.createNewFile(path);
	}

	public static boolean copyFile(String srcPath, String destPath) {
		return com.welmerex.mos.contact.utils.FileUtil.copyFile(new File(srcPath), new File(destPath));
	}
}
