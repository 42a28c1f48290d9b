/*
 * Shows a system message in a WebView, either by loading the "path" argument directly or by
 * unpacking a zip from the "url" argument. For a url, the files live in a folder named by the MD5
 * hex of the url under the app's data/push folder. If notice.html already exists there it is
 * loaded with no download. Otherwise DOWNLOAD fetches the zip into that folder, and the callback
 * checks the entries, unzips, deletes the zip and sends OPEN_HTML to load notice.html.
 */
package com.welmerex.mobileark.pad.fragment.message;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welmerex.mobileark.biz.DownloadFile;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.util.L;
import com.welmerex.util.Utils;
import com.welmerex.util.ZipUtil;
import com.gzcentaline.mobileark.R;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;

public class SysMsgDetailPadFragment extends BasePadFragment {

	private final static String TAG = SysMsgDetailPadFragment.class
			.getSimpleName();
	
	private final static String NOTICE_XHTML = "notice.html";

	private WebView htmlmailbody;
	
	private static final int OPEN_URL = 10020;
	private static final int DOWNLOAD = 10021;
	private static final int OPEN_HTML = 10030;
	
	/**
	 * Both are set in onViewCreated and read later by the DOWNLOAD case and the download callback,
	 * so the handler relies on onViewCreated having run first.
	 */
	String downUrl;
	String fileDirPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View rootView = inflater.inflate(
				R.layout.mobark_pad_fragment_msgdetail, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		L.d(TAG, "onViewCreated");
		setTitle(Utils.getString(R.string.imfragment_systemmessage_title));
		setLeftOnClose(true);
		htmlmailbody = (WebView) view.findViewById(R.id.webviewbody);
		String path = getArguments().getString("path");
		WebSettings websettings = htmlmailbody.getSettings();

		// 设定
		websettings.setSavePassword(false);
		websettings.setSaveFormData(false);
		websettings.setJavaScriptEnabled(true);
		websettings.setSupportZoom(true);
		websettings.setDefaultTextEncodingName("UTF-8");
		websettings.setBuiltInZoomControls(true);
		// If both arguments are present, the url branch calls loadUrl after this one.
		if (StringUtils.isNotEmpty(path)){
			htmlmailbody.loadUrl(path);
		}
		downUrl = getArguments().getString(
				"url");
		if (StringUtils.isNotEmpty(downUrl)) {
			String filepath = AppConstant.getFileRootPath(mActivity)
					+ "data/push";
			// For example, the folder becomes the root path, then "data/push/", then 32 hex
			// characters from the url, then "/". The same url always maps to the same folder,
			// which is what makes the cache check below work.
			fileDirPath = filepath + "/" + DigestUtils.md5Hex(downUrl) + "/";
			String docpath = fileDirPath + NOTICE_XHTML;
			File file = new File(docpath);
			if (file.exists()) {
				htmlmailbody.loadUrl("file://" + docpath);
			} else {
					getmHandler().sendEmptyMessage(DOWNLOAD);
			}
		}
	
		
		initListener();
	}

	private void initListener() {

	}

	/**
	 * Resolves each entry's canonical path against destDir and throws ZipException on the first
	 * entry that lands neither on destDir itself nor under destDir plus a separator, for example
	 * "../x.html". The separator prefix stops a sibling such as ".../pushX" from passing as
	 * ".../push". Nothing is extracted here.
	 */
	private void checkZipEntries(File zip, String destDir) throws IOException {
		String baseDir = new File(destDir).getCanonicalPath();
		String basePrefix = baseDir + File.separator;
		ZipFile zipFile = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String target = new File(destDir, entry.getName()).getCanonicalPath();
				if (!target.equals(baseDir) && !target.startsWith(basePrefix)) {
					throw new ZipException("Invalid zip entry: " + entry.getName());
				}
			}
		} finally {
			// Closing in finally releases the zip file even when an entry is rejected.
			zipFile.close();
		}
	}

	@Override 
	public void onStart() {
		super.onStart();
		L.d(TAG, "onStart visible:" + isVisible());
	}

	@Override
	public void onResume() {
		L.d(TAG, "onResume");
		L.d(TAG, "visible:" + isVisible());
		L.d(TAG, "isInLayout:" + isInLayout() + ",isDetached:"
				+ isDetached() + ",isHidden:" + isHidden());
		// onLoad runs when the fragment is visible or not hidden; at present it only logs.
		if (isVisible()) {
			onLoad();
		}else if(!isHidden()){
			//不可见但未隐藏时同样加载
			onLoad();
		}
		super.onResume();
	}

	public void onLoad() {
		Log.d(TAG, "onLoad");

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		L.d(TAG, "onHiddenChanged," + hidden);
		L.d(TAG, "onHiddenChanged,isVisible:" + isVisible());
		if (!hidden && isVisible()) {
			onLoad();
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		case DOWNLOAD:
			showProgressBar();
			File dir = new File(fileDirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The zip is also named by the MD5 hex of the url and sits inside the folder it is
			// unpacked into.
			String filePath = fileDirPath + "/" + DigestUtils.md5Hex(downUrl) + ".zip";
			new DownloadFile().startDownloadFileByUrl(downUrl, filePath,
					new DocDownloadCallBackFuc());
			break;
		// 打开下载的页面
		case OPEN_HTML:
			hideProgressBar();
			Log.d(TAG, "open_html");
			String docpath = fileDirPath + NOTICE_XHTML;

			Log.d(TAG, docpath);
			htmlmailbody.loadUrl("file://" + docpath);
			break;
		}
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
		public void onSuccess(File t,Header[] headers) {
			Log.d(TAG, "onSuccess");
			// The archive is checked before ZipUtil runs, so a rejected entry stops the whole
			// extraction. On either exception the progress bar is hidden, the zip is kept, and
			// notice.html is not opened.
			if (t.exists()) {
				try {
					checkZipEntries(t, fileDirPath);
					ZipUtil.upZipFile(t, fileDirPath);
					t.delete();
					getmHandler().sendEmptyMessage(OPEN_HTML);
				} catch (ZipException e) {
					e.printStackTrace();
					hideProgressBar();
				} catch (IOException e) {
					e.printStackTrace();
					hideProgressBar();
				}

			}
		}
	}


}
