/*
 * Previews one or more zipped HTML pages in a WebView, taking the list of URLs, a save directory
 * and a title flag from the launching intent. The navigation buttons change crrentUrlIndex and
 * post OPEN_URL to the handler. OPEN_URL picks the URL and posts DOWNLOAD, which downloads the zip
 * to a path named by the URL's MD5 hash, or reuses a zip already there. doUnZipAndOpen then
 * extracts it into a folder with the same hash name and loads its index.html. The progress bar
 * also acts as a busy flag: while it is shown, the buttons ignore clicks. A double tap toggles the
 * title bar.
 */
package com.welmerex.mobileark.ui.activity.im.notice;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.mobileark.biz.DownloadFile;
import com.welmerex.mobileark.crpto.api.CryptoSDKManager;
import com.welmerex.mobileark.crpto.api.FileMInterface;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.util.FileUtils;
import com.welmerex.util.L;
import com.welmerex.util.ZipUtil;
import com.gzcentaline.mobileark.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;

public class AttachPreviewActivity extends BaseActivity {

	private static final String TAG = AttachPreviewActivity.class
			.getSimpleName();
	
	/**
	 * Read from the intent; changeTitle checks it before letting the page's own title replace the
	 * fixed one.
	 */
	private boolean isShowWebViewTitle = false;

	RelativeLayout titlebar;

	private WebView mobark_filep_wb;

	/**
	 * Zip path of the latest DOWNLOAD step, in the form fileSaveUrl/<md5 hex of url>.zip.
	 */
	private String filePath;

	/**
	 * Handler message codes read in initHandler; OPEN_URL always posts DOWNLOAD next.
	 */
	private static final int OPEN_URL = 10020;

	private static final int DOWNLOAD = 10021;

	/**
	 * Built in initButtonCallBack; gd gets every touch first in dispatchTouchEvent.
	 */
	GestureDetector.SimpleOnGestureListener listener;

	GestureDetector gd;
	
	/**
	 * From the intent extra "url"; it may be null, and then no navigation is set up.
	 */
	private ArrayList<String> urls;

	/**
	 * Directory that holds both the downloaded zips and the folders extracted from them.
	 */
	private String fileSaveUrl;

	LinearLayout emp_webview_buttom_bar;
	ImageView emp_web_preview_start;
	ImageView emp_web_preview_pre;
	ImageView emp_web_preview_next;
	ImageView emp_web_preview_end;
	TextView emp_webview_preview_text;
	/**
	 * Zero-based index into urls; the label shows index + 1, so index 2 of 5 reads "3/5".
	 */
	int crrentUrlIndex;
	/**
	 * URL being fetched; OPEN_URL sets it, and DOWNLOAD and the download callback's onStart read
	 * it.
	 */
	String downUrl;

	/**
	 * refreshData uses the WebView and the bottom-bar views, so findAllButton must have bound them
	 * before it runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleText.setText(getResources().getString(
				R.string.notice_preview_title));
		
		urls = getIntent().getStringArrayListExtra("url");
		
		fileSaveUrl = getIntent().getStringExtra("fileSaveUrl");
		
		isShowWebViewTitle = getIntent().getBooleanExtra("isShowWebViewTitle", false);
		
		refreshData();
	}

	/**
	 * Configures the WebView, then either starts the first load through the handler or shows the
	 * bundled failure page.
	 */
	private void refreshData() {
		mobark_filep_wb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Stops progress updates from touching the progress bar once the activity is
				// closing.
				if (isFinishing()) {
					return;
				}
				// The bar is shown on every update and hidden 500 ms after progress reaches 100;
				// until then the navigation buttons stay locked.
				showProgressBar();
				if (newProgress == 100) {
					getmHandler().postDelayed(new Runnable() {

						@Override
						public void run() {
							hideProgressBar();
						}
					}, 500);

				}
			}
		});

		mobark_filep_wb.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(TAG, "shouldOverrideUrlLoading");

				// Every link opens in this same WebView, not in another app; it returns true
				// because the load has already started.
				view.loadUrl(url);

				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// On any certificate error the load is cancelled, so the page is not shown.
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d(TAG, "onPageFinished");
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});

		// Starts at 10 percent scale with a wide viewport and zoom controls, so the page opens
		// zoomed out and can be zoomed in.
		mobark_filep_wb.setInitialScale(10);
		WebSettings webSettings = mobark_filep_wb.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setSavePassword(false);

		if(urls!=null){
			// With a single URL there is nothing to step through, so the bar is hidden.
			if (urls.size() <= 1) {
				emp_webview_buttom_bar.setVisibility(View.GONE);
			}
			emp_webview_preview_text.setText("1/" + urls.size());
			crrentUrlIndex = 0;
			// The load goes through the handler so that initHandler runs the whole download and
			// open sequence.
			getmHandler().sendEmptyMessage(OPEN_URL);
		}else{
			// With no URL list, the failure page and a toast are shown instead.
			emp_webview_buttom_bar.setVisibility(View.GONE);
			mobark_filep_wb.loadUrl("file:///android_asset/html5_failed.html");
			Toast.makeText(this, getResources().getString(R.string.notice_preview_url_null), Toast.LENGTH_LONG).show();
		}
	}
	
	/** 标题以网页内命名为主 */
	private void changeTitle(WebView view) {
		if (isShowWebViewTitle) {
			String webTitle = view.getTitle();
			if (StringUtils.isNotEmpty(webTitle)) {
				titleText.setText(webTitle);
			}
		}
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_filepreview);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();

		showLeftBtnLayout();

		// titlebar is the view that the double-tap listener shows and hides.
		titlebar = (RelativeLayout) findViewById(R.id.emp_appdetail_taskbar);
		mobark_filep_wb = (WebView) findViewById(R.id.mobark_filep_wb);
		emp_webview_buttom_bar = (LinearLayout) findViewById(R.id.emp_webview_buttom_bar);
		emp_web_preview_start = (ImageView) findViewById(R.id.emp_web_preview_start);
		emp_web_preview_pre = (ImageView) findViewById(R.id.emp_web_preview_pre);
		emp_web_preview_next = (ImageView) findViewById(R.id.emp_web_preview_next);
		emp_web_preview_end = (ImageView) findViewById(R.id.emp_web_preview_end);
		emp_webview_preview_text = (TextView) findViewById(R.id.emp_webview_preview_text);
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		// All four buttons follow the same steps: ignore the click while a load is in progress or
		// when already at the target, then set the index, update the label and post OPEN_URL. For
		// example, "end" at index 3 of 5 sets index 4 and shows "5/5".
		emp_web_preview_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isProgressBarShown()) {
					return;
				}
				if (crrentUrlIndex == 0) {
					return;
				}
				crrentUrlIndex = 0;
				emp_webview_preview_text.setText((crrentUrlIndex + 1) + "/"
						+ urls.size());
				getmHandler().sendEmptyMessage(OPEN_URL);
			}
		});
		emp_web_preview_pre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isProgressBarShown()) {
					return;
				}
				// "Previous" stops at the first item.
				if (crrentUrlIndex <= 0) {
					return;
				}
				crrentUrlIndex--;
				emp_webview_preview_text.setText((crrentUrlIndex + 1) + "/"
						+ urls.size());
				getmHandler().sendEmptyMessage(OPEN_URL);
			}
		});

		emp_web_preview_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isProgressBarShown()) {
					return;
				}
				// "Next" stops at the last item: with three URLs at index 2, 2 >= 2 returns.
				if (crrentUrlIndex >= urls.size() - 1) {
					return;
				}
				crrentUrlIndex++;
				emp_webview_preview_text.setText((crrentUrlIndex + 1) + "/"
						+ urls.size());
				getmHandler().sendEmptyMessage(OPEN_URL);
			}
		});
		emp_web_preview_end.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isProgressBarShown()) {
					return;
				}
				if (crrentUrlIndex == urls.size() - 1) {
					return;
				}
				crrentUrlIndex = urls.size() - 1;
				emp_webview_preview_text.setText((crrentUrlIndex + 1) + "/"
						+ urls.size());
				getmHandler().sendEmptyMessage(OPEN_URL);
			}
		});

		// Shows a hidden title bar and consumes the tap; hides a visible one and returns the
		// default result.
		listener = new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent event) {
				if (titlebar.getVisibility() == android.view.View.GONE) {
					titlebar.setVisibility(android.view.View.VISIBLE);
					return true;
				} else {
					titlebar.setVisibility(android.view.View.GONE);
					return super.onDoubleTap(event);
				}
			}
		};
		gd = new GestureDetector(AttachPreviewActivity.this, listener);

	}

	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		case OPEN_URL:
			// The bar is shown here so that the buttons stay locked until the download and
			// extraction finish or fail.
			showProgressBar();
			downUrl = urls.get(crrentUrlIndex);
			getmHandler().sendEmptyMessage(DOWNLOAD);
			break;
		case DOWNLOAD:
			L.d(TAG, "download_zip");
			DocDownloadItem item = new DocDownloadItem();
			item.setDownloadUrl(downUrl);
			// The MD5 hex of the URL maps each URL to a fixed zip name, and doUnZipAndOpen uses
			// the same hash for the folder.
			filePath = fileSaveUrl + "/" + DigestUtils.md5Hex(downUrl) + ".zip";
			File zip = new File(filePath);
			// If the zip is missing, an empty file is created and the download writes into it; if
			// it is present, it is extracted directly.
			if (!zip.exists()) {
				FileUtils.createNewFile(filePath);
				item.setFilePath(filePath);
				DownloadFile down = new DownloadFile();
				down.startDownloadFileByUrl(downUrl, filePath,
						new DocDownloadCallBackFuc(item));
			} else {
				doUnZipAndOpen(zip, downUrl);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the item so that onSuccess extracts using the URL recorded when the download started.
	 */
	private class DocDownloadCallBackFuc extends AjaxCallBack<File> {

		private DocDownloadItem down;

		public DocDownloadCallBackFuc(DocDownloadItem down) {
			this.down = down;
		}

		@Override
		public void onStart() {
			if (null != downUrl) {
				L.d(TAG, "down_html_onStart:" + downUrl);
			}

			super.onStart();
		}

		@Override
		public void onFailure(Throwable throwable, String strMsg) {
			super.onFailure(throwable, strMsg);
			// Deleting the partial zip keeps the next DOWNLOAD from finding it and trying to
			// extract it; hiding the bar unlocks the buttons.
			new File(down.getFilePath()).delete();
			hideProgressBar();
		}

		@Override
		public void onSuccess(File file, Header[] headers) {
			L.d(TAG, "down_html_success");

			String downloadUrl = down.getDownloadUrl();

			// The bar is not hidden here; doUnZipAndOpen hides it after extracting.
			doUnZipAndOpen(file, downloadUrl);
		}
	}

	/**
	 * Pairs a download URL with the local zip path it is saved to.
	 */
	private class DocDownloadItem {
		private String downloadUrl;
		private String filePath;

		public String getFilePath() {
			return filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public String getDownloadUrl() {
			return downloadUrl;
		}

		public void setDownloadUrl(String downloadUrl) {
			this.downloadUrl = downloadUrl;
		}
	}

	/**
	 * Extracts into fileSaveUrl/<md5 of url>, creating the folder if needed. If tmp does not
	 * exist, nothing is loaded and the bar is left unchanged.
	 */
	private void doUnZipAndOpen(File tmp, String downUrl) {

		String saveUrl = fileSaveUrl + "/" + DigestUtils.md5Hex(downUrl);
		File newFile = new File(saveUrl);
		if (!newFile.exists()) {
			newFile.mkdirs();
		}
		
		if (tmp.exists()) {
			try {
				ZipUtil.upZipFile(tmp, saveUrl);
			} catch (Exception e) {
				e.printStackTrace();
				tmp.delete();
				hideProgressBar();
				mobark_filep_wb.loadUrl("file:///android_asset/html5_failed.html");
				return;
			}
			try {
				// The zip is removed after extraction, so a later visit to the same URL downloads
				// it again, because DOWNLOAD checks for the zip and not for the folder.
				tmp.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			hideProgressBar();
			L.d(TAG, "open_html");
			// Expects index.html at the top level of the archive.
			String docpath = saveUrl + "/index.html";
			L.d(TAG, docpath);
			mobark_filep_wb.loadUrl("file://" + docpath);
		}

	}

	/**
	 * Decrypts into a fixed tmp.zip in the doc directory, deleting any old copy first, so each
	 * call overwrites the same file.
	 */
	private File toDecryFile(Context context, File file) {
		String docPath = AppConstant.getDocDirectory();
		String newFilePath = docPath + "/tmp.zip";
		File newfile = new File(newFilePath);
		if (newfile.exists()) {
			newfile.delete();
		}
		try {
			newfile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		CryptoSDKManager manager = CryptoSDKManager.getInstance();
		FileMInterface fileMIn = manager.getFileMInterface(context);
		fileMIn.decryptFile(file.getAbsolutePath(), newFilePath);
		return newfile;
	}

	/**
	 * 将文件加密
	 * 
	 * @param context
	 * @param file
	 * @param newFilePath
	 */
	private void toEncryFile(Context context, File file, String newFilePath) {
		// Encrypts into newFilePath and renames the result onto the original file's path; the
		// delete afterwards removes newFilePath only if the rename left it in place.
		File newfile = new File(newFilePath);
		if (!newfile.exists()) {
			try {
				newfile.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		CryptoSDKManager manager = CryptoSDKManager.getInstance();
		FileMInterface fileMIn = manager.getFileMInterface(context);
		fileMIn.encryFile(file.getAbsolutePath(), newFilePath);
		newfile.renameTo(file);
		newfile.delete();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The gesture detector sees each event first; when it consumes a double tap, returning
		// true stops further dispatch.
		if (gd.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		// Clears the doc preview directory; any exception is swallowed so that super.onDestroy
		// still runs.
		try {
			FileUtils.deleteFolder(new File(AppConstant.getDocPreviewDirectory()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
