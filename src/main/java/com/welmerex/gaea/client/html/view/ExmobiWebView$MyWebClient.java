/*
 * Handles page-loading callbacks for the owning web view element. onPageStarted records the URL as
 * pending, dismisses the engine's loading indicator on the first http(s) page and injects the
 * bridge scripts. onPageFinished does work only while a URL is pending: it dismisses loading when
 * no http page has started, notifies the title bar and clears the pending URL. Load errors go to
 * an optional script callback and the title bar, and may show the owner's error view. Encrypted
 * local html, js and css files are served through a decrypting stream, SSL errors follow the
 * owner's cancelSslError flag, and tel: links open the dialer.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welmerex.gaea.client.base.Engine;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.util.EncryptUtil;
import com.welmerex.gaea.client.util.Logger2;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.NativeJson;

public class ExmobiWebView$MyWebClient extends WebViewClient
{
    final ExmobiWebView owner;
    
    public ExmobiWebView$MyWebClient(final ExmobiWebView owner) {
        this.owner = owner;
    }
    
    @Override
    public void onPageFinished(final WebView webView, final String url) {
        super.onPageFinished(webView, url);
        // An empty pendingUrl means no page start since the last finish, so a repeated finish
        // callback only resets it and returns.
        if (this.owner.pendingUrl == null || this.owner.pendingUrl.length() == 0 || this.owner.webView == null) {
            this.owner.pendingUrl = "";
            return;
        }
        // When only non-http loads have run, such as file: or inline data, the loading indicator
        // is dismissed here instead of in onPageStarted.
        if (!this.owner.pageStarted) {
            Engine.getInstance().dismissLoading(this.owner.getOwnerPage());
        }
        if (this.owner.html5View == null) {
            this.owner.findHtml5View();
        }
        if (this.owner.html5View != null) {
            this.owner.html5View.onPageFinished(webView, url);
        }
        this.owner.pendingUrl = "";
    }
    
    @Override
    public void onPageStarted(final WebView webView, final String url, final Bitmap favicon) {
        boolean pageStarted = false;
        // The first test already covers https, since "https" also begins with "http".
        if (url.startsWith("http") || url.startsWith("https")) {
            pageStarted = true;
        }
        this.owner.pendingUrl = url;
        // pageStarted is set to true only here, so the loading indicator is dismissed by this path
        // at most once per owner.
        if (pageStarted && !this.owner.pageStarted) {
            Engine.getInstance().dismissLoading(this.owner.getOwnerPage());
            this.owner.pageStarted = true;
        }
        // Scripts are injected at every page start; firePlusReady injects them again once the page
        // reaches full progress.
        this.owner.injectBridgeScripts();
        super.onPageStarted(webView, url, favicon);
    }
    
    @Override
    public void onReceivedError(final WebView webView, final int errorCode, final String description, final String failingUrl) {
        webView.getUrl();
        final JScript script = this.owner.getOwnerPage().script;
        if (script != null && this.owner.onErrorFunction != null && this.owner.onErrorFunction.length() > 0) {
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("url", failingUrl);
            }
            catch (JSONException ex) {}
            script.callJSFunction(this.owner.onErrorFunction, new Object[] { new NativeJson(jsonObject.toString()) });
        }
        if (this.owner.html5View == null) {
            this.owner.findHtml5View();
        }
        if (this.owner.html5View != null) {
            this.owner.html5View.onReceivedError(webView, errorCode, description, failingUrl);
        }
        // The title bar's setting overrides showErrorPage; without a title bar, the attribute
        // value read in loadSettings stays in effect.
        if (this.owner.html5View != null) {
            this.owner.showErrorPage = this.owner.html5View.isErrorPageShown();
        }
        if (this.owner.showErrorPage) {
            this.owner.showErrorView();
        }
    }
    
    @Override
    public void onReceivedSslError(final WebView webView, final SslErrorHandler sslErrorHandler, final SslError sslError) {
        // cancelSslError defaults to true and is only changed by its attribute, so the handshake
        // is cancelled unless the attribute sets false.
        if (!this.owner.cancelSslError) {
            sslErrorHandler.proceed();
        }
        else {
            sslErrorHandler.cancel();
        }
    }
    
    // Encrypted local pages, scripts and styles are served through a decrypting stream.
    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView webView, final String url) {
        if (EncryptUtil.isEncryptedUrl(url)) {
            String path;
            if (url != null && url.indexOf("?") >= 0) {
                path = url.substring(0, url.indexOf("?"));
            }
            else {
                path = url;
            }
            if (path != null && path.indexOf(".html#") > 0) {
                path = path.substring(0, path.indexOf("html#")) + "html";
            }
            if (path != null && path.indexOf(".htm#") > 0) {
                path = path.substring(0, path.indexOf("htm#")) + "htm";
            }
            final File file = new File(path.replace("file://", ""));
            // Only existing regular files that EncryptUtil recognises are intercepted; everything
            // else falls through to default loading.
            if (file.exists() && !file.isDirectory() && EncryptUtil.isEncryptedFile(file)) {
                DecryptInputStream stream = null;
                try {
                    stream = new DecryptInputStream(file, AppConfig.getInstance().encryptKey);
                    // The stream's first three bytes are skipped before it is handed to the
                    // WebView.
                    stream.skip(3L);
                    // The MIME type is picked by substring of the whole URL, checking html first,
                    // so "app.js?from=page.html" would be served as text/html.
                    if (url.contains(".html") || url.contains(".htm")) {
                        return new WebResourceResponse("text/html", "UTF-8", stream);
                    }
                    if (url.contains(".js")) {
                        return new WebResourceResponse("text/javascript", "UTF-8", stream);
                    }
                    if (url.contains(".css")) {
                        return new WebResourceResponse("text/css", "UTF-8", stream);
                    }
                    // The returned response carries the open stream, so it is closed here only
                    // when no type matches or an exception is thrown.
                    closeQuietly(stream);
                    // Returning null makes the WebView load the URL itself.
                    return null;
                }
                catch (Exception ex) {
                    Logger2.error("shouldInterceptRequest(): " + ex.getMessage());
                    closeQuietly(stream);
                }
            }
        }
        return super.shouldInterceptRequest(webView, url);
    }
    
    private static void closeQuietly(final DecryptInputStream stream) {
        // Close errors are ignored so the error path can still fall through to default loading.
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        }
        catch (Exception ignored) {}
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
        boolean handled;
        // The scheme check is case-insensitive, so "TEL:123" also matches; the DIAL action opens
        // the dialer with the number, and the context is cast to Activity to start it.
        if (this.owner.handleTelLinks && url.toLowerCase().startsWith("tel:")) {
            final Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ((Activity)webView.getContext()).startActivity(intent);
            handled = true;
        }
        else {
            // All other URLs use the default decision, which lets the WebView load them.
            handled = super.shouldOverrideUrlLoading(webView, url);
        }
        return handled;
    }
}
