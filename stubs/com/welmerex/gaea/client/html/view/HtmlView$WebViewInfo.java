/* Stand-in for the ExMobi engine (not rebuilt): what the engine is told of a web view it places. */
package com.welmerex.gaea.client.html.view;

import android.webkit.WebView;

public class HtmlView$WebViewInfo {
	public WebView webView;
	public String fullUrl;
	public boolean isLocalFile;
	public int viewId;
}
