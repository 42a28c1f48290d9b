package com.welmerex.rtc.service.store;

/**
 * Progress and result of a document download.
 */
public interface DocumentDownloadListener {

	public void DownloadProgress(String fileid, String filename, String localFilepath, long filesize, long downloadedBytes);

	public void DocumentDownloadListener_onDownloadResult(int resultCode, String fileid, String filename, long filesize);
}
