/* Stand-in for the ExMobi engine (not rebuilt): the stream of an encrypted page. The engine's page encryption is not rebuilt: the file is handed on as it is. */
package com.welmerex.gaea.client.html.view;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class DecryptInputStream extends FileInputStream {
	public DecryptInputStream(File file, String key) throws IOException {
		super(file);
	}
}
