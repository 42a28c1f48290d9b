package com.welmerex.rtc.service.store.dataobj.content;

import com.google.gson.Gson;

/**
 * Content of a file message. The document is moved in slices of SLICE_SIZE bytes.
 */
public class DocumentContent {
	public static final long SLICE_SIZE = 512 * 1024;

	public String fileid;
	public String filename;
	public long filesize;
	public int slicenum;

	public void setDocumentSize(long size) {
		filesize = size;
		slicenum = (int) ((size + SLICE_SIZE - 1) / SLICE_SIZE);
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
