/* Stand-in for the Yuntongxun IM SDK (not served): a file message body (also the base of image and voice bodies). */
package com.yuntongxun.ecsdk.im;

import com.yuntongxun.ecsdk.ECMessageBody;

public class ECFileMessageBody extends ECMessageBody {
	private String fileName;
	private String fileExt;
	private String localUrl;
	private String remoteUrl;
	private long length;
	private boolean isCompress;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileExt() {
		return fileExt;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public boolean isCompress() {
		return isCompress;
	}

	public void setIsCompress(boolean isCompress) {
		this.isCompress = isCompress;
	}
}
