package com.welmerex.mobileark.biz;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;
import java.io.Serializable;

/**
 * One file download (afinal FinalHttp) that can be stopped.
 */
public class DownloadFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private transient HttpHandler<File> handler;

	/** Downloads url into the file path; the callback gets start, progress and the result. */
	public void startDownloadFileByUrl(String url, String path, AjaxCallBack<File> callBack) {
		handler = FinalHttp.newInstance().download(url, path, false, callBack);
	}

	public void stopDownload() {
		if (handler != null) {
			handler.stop();
		}
	}
}
