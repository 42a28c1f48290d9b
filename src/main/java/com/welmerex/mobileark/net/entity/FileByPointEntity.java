/*
 * An HTTP entity that streams a file from a byte offset to its end, for resuming an upload; each
 * getContent call opens the file afresh, so the entity can be sent more than once.
 */
package com.welmerex.mobileark.net.entity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * Entity that sends a file from a byte offset to its end (resumed upload).
 */
public class FileByPointEntity extends AbstractHttpEntity {
	private final File file;
	private final long offset;

	public FileByPointEntity(File file, long offset, String contentType) {
		this.file = file;
		this.offset = offset;
		setContentType(contentType);
	}

	public boolean isRepeatable() {
		return true;
	}

	public long getContentLength() {
		// For a file of 1000 bytes with offset 400 the length is 600; an offset past the end gives
		// 0 instead of a negative length.
		return Math.max(0, file.length() - offset);
	}

	/**
	 * Every call opens a new stream that the caller must close; writeTo does this itself.
	 */
	public InputStream getContent() throws IOException {
		InputStream in = new FileInputStream(file);
		in.skip(offset);
		return in;
	}

	/**
	 * Only the file stream is closed here; the output stream stays open for the HTTP connection.
	 */
	public void writeTo(OutputStream outstream) throws IOException {
		InputStream in = getContent();
		try {
			byte[] buf = new byte[4096];
			int count;
			while ((count = in.read(buf)) != -1) {
				outstream.write(buf, 0, count);
			}
			outstream.flush();
		} finally {
			in.close();
		}
	}

	/**
	 * False because content is reread from the file on each call rather than held as a single live
	 * stream.
	 */
	public boolean isStreaming() {
		return false;
	}
}
