/*
 * Opens a URL in a WebView screen. The title, the title bar and scripting are set by intent extras
 * from actionStart, a bar shows loading progress, and the back key walks the web history.
 */
package com.welmerex.mobileark.ui.activity.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.ui.activity.BaseActivity;

import org.apache.commons.lang.StringUtils;

/**
 * Shows a web link (workbench banner, channel menu link) in a WebView. fullScreen hides the
 * title bar, showTitle puts the page's title there when no title is given, javaScript enables
 * scripts.
 */
public class AppHtmlPreviewActivity extends BaseActivity {

	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * Whether the page's own title may replace the screen title; it is cleared when a fixed title
	 * is given.
	 */
	private boolean showTitle;

	public static void actionStart(Context context, String url) {
		// Defaults: title bar shown, page title used, scripts on, no fixed title.
		actionStart(context, url, false, true, true, null);
	}

	public static void actionStart(Context context, String url, boolean fullScreen,
			boolean showTitle, boolean javaScript, String title) {
		Intent intent = new Intent(context, AppHtmlPreviewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("fullScreen", fullScreen);
		intent.putExtra("showTitle", showTitle);
		intent.putExtra("javaScript", javaScript);
		intent.putExtra("title", title);
		// Starting an activity from a context that isn't an activity needs a new task, otherwise
		// the platform refuses to start it.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.ui_activity_webview);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();
		Intent it = getIntent();
		showTitle = it.getBooleanExtra("showTitle", true);
		String title = it.getStringExtra("title");
		if (StringUtils.isNotEmpty(title)) {
			setTitle(title);
			showTitle = false;
		}
		if (it.getBooleanExtra("fullScreen", false)) {
			findViewById(R.id.ui_web_title).setVisibility(View.GONE);
		}
		progressBar = (ProgressBar) findViewById(R.id.ui_web_progress);
		webView = (WebView) findViewById(R.id.ui_web_view);
		// Scripts are on when the extra is missing; DOM storage is always on.
		webView.getSettings().setJavaScriptEnabled(it.getBooleanExtra("javaScript", true));
		webView.getSettings().setDomStorageEnabled(true);
		// A plain WebViewClient keeps followed links inside this view rather than handing them to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar hides once loading reaches 100 and shows again for the next page.
				progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				if (showTitle) {
					setTitle(pageTitle);
				}
			}
		});
		webView.loadUrl(it.getStringExtra("url"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first and leaves the screen only when there is no
		// history left.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The WebView is released before the activity is torn down.
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public void initHandler(Message msg) {
	}
}
