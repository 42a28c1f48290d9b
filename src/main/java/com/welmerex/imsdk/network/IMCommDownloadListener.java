package com.welmerex.imsdk.network;

/**
 * Progress and result of a file download from the IM server.
 */
public interface IMCommDownloadListener {

	public void onDownloadProcess(String taskId, long totalBytes, long downloadedBytes);

	public void onDownloadFinished(String taskId, int result, String err);
}
