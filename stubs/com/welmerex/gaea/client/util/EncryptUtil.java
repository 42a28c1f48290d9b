/* Stand-in for the ExMobi engine (not rebuilt): tells encrypted local pages apart. The stand-in engine installs no encrypted pages, so none is. */
package com.welmerex.gaea.client.util;

import java.io.File;

public class EncryptUtil {
	public static boolean isEncryptedUrl(String url) {
		return false;
	}

	public static boolean isEncryptedFile(File file) {
		return false;
	}
}
