/*
 * Shows one notice page that is delivered as a zip archive and cached on disk. onCreate takes the
 * title and URL from the intent and derives a cache folder from an MD5 hash of the URL. If
 * notice.html is already in that folder it is loaded, otherwise DOWNLOAD is queued. DOWNLOAD
 * fetches the zip into the folder, and DocDownloadCallBackFuc unzips it, deletes the archive and
 * queues OPEN_HTML, which loads notice.html. findAllButton sets up the WebView, and
 * initButtonCallBack stops it from following links.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welmerex.mobileark.biz.DownloadFile;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.util.ZipUtil;
import com.gzcentaline.mobileark.R;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;

public class SysMsgedetailActivity extends BaseActivity {
	String downUrl;
	String fileDirPath;
	private static final int DOWNLOAD = 10021;
	private static final int OPEN_HTML = 10030;
	private static final int OPEN_URL = 10020;
	WebView htmlmailbody;
	private static final String TAG = SysMsgedetailActivity.class.getSimpleName();
	private static final String NOTICE_XHTML = "notice.html";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		downUrl=getIntent().getStringExtra("url");
		// With no URL nothing is downloaded or cached, and only a "path" extra, if any, is shown.
		if(StringUtils.isNotEmpty(downUrl)){
			String dirPath = AppConstant.getFileRootPath(this)+"data/push";
			// The same URL always hashes to the same 32-character folder, so reopening a notice
			// reuses the files already extracted.
			fileDirPath = dirPath+"/"+DigestUtils.md5Hex(downUrl)+"/";
			String docpath = fileDirPath + NOTICE_XHTML;
			File file = new File(docpath);
			if (file.exists()) {
				// htmlmailbody must already be assigned here, because it is used right away.
				htmlmailbody.loadUrl("file://" + docpath);
			} else {
				getmHandler().sendEmptyMessage(DOWNLOAD);
			}
		}
	}
	
	@Override
	public void findAllButton() {
		super.findAllButton();
		this.showLeftBtnLayout();
		htmlmailbody=(WebView) findViewById(R.id.webviewbody);
		// SysMsgActivity puts only title and url in its intent, so this extra is loaded only when
		// another caller supplies it.
		String path = getIntent().getStringExtra("path");

		WebSettings mwebs = htmlmailbody.getSettings();
		/** 不保留密码 */
		mwebs.setSavePassword(false);
		/** 不保存填写的表单数据 */
		mwebs.setSaveFormData(false);
		/** 启用javascript */
		mwebs.setJavaScriptEnabled(true);
		/** 禁止file://页面中的脚本读取其他文件或跨域访问 */
		mwebs.setAllowFileAccessFromFileURLs(false);
		mwebs.setAllowUniversalAccessFromFileURLs(false);
		/** 支持缩放 */
		mwebs.setSupportZoom(true);
		/** 设置浏览器默认编码UTF-8 */
		mwebs.setDefaultTextEncodingName("UTF-8");
		/** 启用内置缩放控件 */
		mwebs.setBuiltInZoomControls(true);

		if (StringUtils.isNotEmpty(path)) {
			htmlmailbody.loadUrl(path);
		}
	}
	
	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		htmlmailbody.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the clicked URL itself.
				getmHandler().sendEmptyMessage(OPEN_URL);
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

	}
	
	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		case DOWNLOAD: {
			showProgressBar();
			//下载文件
			File dir = new File(fileDirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The zip is named after the same hash and saved inside the folder it will be
			// extracted into.
			String filePath = fileDirPath+"/"+DigestUtils.md5Hex(downUrl)+".zip";
			DownloadFile downloadFile = new DownloadFile();
			downloadFile.startDownloadFileByUrl(downUrl, filePath, new DocDownloadCallBackFuc());

			break;
		}
		case OPEN_HTML: {
			hideProgressBar();
			Log.d(TAG, "open_html");
			// This is the path onCreate checks, so the next open finds the page without
			// downloading.
			String docpath = fileDirPath + NOTICE_XHTML;
			Log.d(TAG, docpath);
			htmlmailbody.loadUrl("file://" + docpath);
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_msgdetail);
	}
	
	class DocDownloadCallBackFuc extends AjaxCallBack<File> {
		public DocDownloadCallBackFuc() {
		}

		@Override
		public void onStart() {
			Log.d(TAG, "onStart");
			super.onStart();
		}

		@Override
		public void onSuccess(File t, Header[] headers) {
			Log.d(TAG, "onSuccess");
			// Extraction runs only if the downloaded file exists.
			if (t.exists()) {
				try {
					ZipUtil.upZipFile(t, fileDirPath);
					// The archive is deleted after extraction, so only the unpacked page stays in
					// the cache folder.
					t.delete();
					getmHandler().sendEmptyMessage(OPEN_HTML);
				} catch (ZipException e) {
					// On an extraction error the progress bar is hidden and no page is opened.
					e.printStackTrace();
					hideProgressBar();
				} catch (IOException e) {
					e.printStackTrace();
					hideProgressBar();
				}
			}
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			// A failed download hides the progress bar and shows a toast, and nothing is cached.
			hideProgressBar();
			showToast(R.string.im_chatmessage_filedownloadfail);
		}
	}

	
}
