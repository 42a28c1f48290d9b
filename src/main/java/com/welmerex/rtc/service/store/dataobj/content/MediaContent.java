package com.welmerex.rtc.service.store.dataobj.content;

import com.google.gson.Gson;

/**
 * Content of a message that carries a stored file: the file's hash (its id in the media store),
 * name, size and slice hashes. Sent as the JSON of the object.
 */
public abstract class MediaContent {
	public String hash;
	public String filename;
	public long filesize;

	public void setFileId(String fileId) {
		this.hash = fileId;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	/**
	 * The comma-joined hashes of the file's slices.
	 */
	public abstract void setFileSlices(String slices);

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
