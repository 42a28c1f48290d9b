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
    public void onPageFinished(final WebView webView, final String s) {
        super.onPageFinished(webView, s);
        if (this.owner.pendingUrl == null || this.owner.pendingUrl.length() == 0 || this.owner.webView == null) {
            this.owner.pendingUrl = "";
            return;
        }
        if (!this.owner.pageStarted) {
            Engine.getInstance().dismissLoading(this.owner.getOwnerPage());
        }
        if (this.owner.html5View == null) {
            this.owner.findHtml5View();
        }
        if (this.owner.html5View != null) {
            this.owner.html5View.onPageFinished(webView, s);
        }
        this.owner.pendingUrl = "";
    }
    
    @Override
    public void onPageStarted(final WebView webView, final String s, final Bitmap bitmap) {
        boolean pageStarted = false;
        if (s.startsWith("http") || s.startsWith("https")) {
            pageStarted = true;
        }
        this.owner.pendingUrl = s;
        if (pageStarted && !this.owner.pageStarted) {
            Engine.getInstance().dismissLoading(this.owner.getOwnerPage());
            this.owner.pageStarted = true;
        }
        this.owner.injectBridgeScripts();
        super.onPageStarted(webView, s, bitmap);
    }
    
    @Override
    public void onReceivedError(final WebView webView, final int n, final String s, final String s2) {
        webView.getUrl();
        final JScript script = this.owner.getOwnerPage().script;
        if (script != null && this.owner.onErrorFunction != null && this.owner.onErrorFunction.length() > 0) {
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("url", (Object)s2);
            }
            catch (JSONException ex) {}
            final Object[] array = { new NativeJson(jsonObject.toString()) };
            script.callJSFunction(this.owner.onErrorFunction, array);
        }
        if (this.owner.html5View == null) {
            this.owner.findHtml5View();
        }
        if (this.owner.html5View != null) {
            this.owner.html5View.onReceivedError(webView, n, s, s2);
        }
        if (this.owner.html5View != null) {
            this.owner.showErrorPage = this.owner.html5View.isErrorPageShown();
        }
        if (this.owner.showErrorPage) {
            this.owner.showErrorView();
        }
    }
    
    @Override
    public void onReceivedSslError(final WebView webView, final SslErrorHandler sslErrorHandler, final SslError sslError) {
        if (!this.owner.cancelSslError) {
            sslErrorHandler.proceed();
        }
        else {
            sslErrorHandler.cancel();
        }
    }
    
    // Encrypted local pages, scripts and styles are served through a decrypting stream.
    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView webView, final String s) {
        if (EncryptUtil.isEncryptedUrl(s)) {
            String s2;
            if (s != null && s.indexOf("?") >= 0) {
                s2 = s.substring(0, s.indexOf("?"));
            }
            else {
                s2 = s;
            }
            if (s2 != null && s2.indexOf(".html#") > 0) {
                s2 = s2.substring(0, s2.indexOf("html#")) + "html";
            }
            if (s2 != null && s2.indexOf(".htm#") > 0) {
                s2 = s2.substring(0, s2.indexOf("htm#")) + "htm";
            }
            final File file = new File(s2.replace("file://", ""));
            if (file.exists() && !file.isDirectory() && EncryptUtil.isEncryptedFile(file)) {
                DecryptInputStream stream = null;
                try {
                    stream = new DecryptInputStream(file, AppConfig.getInstance().encryptKey);
                    stream.skip(3L);
                    if (s.contains(".html") || s.contains(".htm")) {
                        return new WebResourceResponse("text/html", "UTF-8", stream);
                    }
                    if (s.contains(".js")) {
                        return new WebResourceResponse("text/javascript", "UTF-8", stream);
                    }
                    if (s.contains(".css")) {
                        return new WebResourceResponse("text/css", "UTF-8", stream);
                    }
                    closeQuietly(stream);
                    return null;
                }
                catch (Exception ex) {
                    Logger2.error("shouldInterceptRequest(): " + ex.getMessage());
                    closeQuietly(stream);
                }
            }
        }
        return super.shouldInterceptRequest(webView, s);
    }
    
    private static void closeQuietly(final DecryptInputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        }
        catch (Exception ignored) {}
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(final WebView webView, final String s) {
        boolean b;
        if (this.owner.handleTelLinks && s.toLowerCase().startsWith("tel:")) {
            final Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(s));
            intent.setFlags(268435456);
            ((Activity)webView.getContext()).startActivity(intent);
            b = true;
        }
        else {
            b = super.shouldOverrideUrlLoading(webView, s);
        }
        return b;
    }
}
