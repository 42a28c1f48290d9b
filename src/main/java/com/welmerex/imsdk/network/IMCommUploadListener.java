package com.welmerex.imsdk.network;

/**
 * Progress and result of a file upload to the IM server.
 */
public interface IMCommUploadListener {

	public void onUploadProcess(String taskId, long totalBytes, long uploadedBytes);

	public void onUploadFinished(String taskId, int result, String err, String[] sliceHashs);
}
