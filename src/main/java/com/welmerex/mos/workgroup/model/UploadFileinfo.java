package com.welmerex.mos.workgroup.model;

import com.welmerex.mos.connect.mapping.Reader;

import java.io.Serializable;

/**
 * One uploaded file of a multi-file upload: the part name it was sent under (file1, file2, ...)
 * and its path on the server, relative to WGFILEURL.
 */
public class UploadFileinfo implements Serializable {
	public String fileName;
	public String path;

	public UploadFileinfo parseReader(Reader reader) {
		if (reader != null) {
			fileName = (String) reader.getPrimitiveObject("fileName");
			path = (String) reader.getPrimitiveObject("path");
		}
		return this;
	}
}
