/*
 * Handles the browser-side callbacks of the owning web view element. It answers JavaScript alert()
 * calls with a native dialog. It drives the thin progress bar and fires the owner's ready event
 * when a new URL reaches 100%. It forwards page titles to an optional script callback and to the
 * html5 title bar, and swaps the web view for a fullscreen custom view and back. It opens an
 * upload choice dialog for file inputs. State lives on the owner (customView, customViewParent,
 * customViewCallback, progressBar) or in ExmobiWebView's static fields, so onShowCustomView must
 * record the custom view before onHideCustomView can restore the web view.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.base.Engine;
import com.welmerex.gaea.client.graphics.ResourceHelper;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.mam.html5.ListDialog;
import com.welmerex.gaea.client.util.UiHandlers;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.NativeJson;

public class ExmobiWebView$MyWebChromeClient extends WebChromeClient
{
    /**
     * URL that last reached full progress; onProgressChanged compares each reported URL against it
     * to tell a new page from the same one.
     */
    String lastUrl;
    final ExmobiWebView owner;
    
    public ExmobiWebView$MyWebChromeClient(final ExmobiWebView owner) {
        // Starts as a placeholder, so the first real page counts as new unless its URL happens to
        // contain this text.
        this.lastUrl = "webviewtempurl";
        this.owner = owner;
    }
    
    @Override
    public void onHideCustomView() {
        // The static flag is shared by every instance, so it reflects whichever web view last
        // entered or left custom view mode.
        ExmobiWebView.inCustomView = false;
        // The parent is captured lazily from the web view's current parent when onShowCustomView
        // has not already recorded it.
        if (this.owner.customViewParent == null) {
            this.owner.customViewParent = (ViewGroup)this.owner.webView.getParent();
        }
        this.owner.customViewParent.getLayoutParams();
        // Undoes the landscape lock from onShowCustomView: the page's declared orientation is
        // applied when non-empty, otherwise the orientation is reset.
        if (this.owner.getOwnerPage().orientation != null && this.owner.getOwnerPage().orientation.length() > 0) {
            UiHandlers.setOrientation(this.owner.getOwnerPage().orientation);
        }
        else {
            UiHandlers.resetOrientation();
        }
        // The swap back only happens while a custom view is showing; a repeated hide finds
        // customView null and stops after the orientation step.
        if (this.owner.customView != null) {
            this.owner.customViewParent.removeView(this.owner.customView);
            this.owner.customView = null;
            if (this.owner.webView != null) {
                this.owner.customViewParent.addView(this.owner.webView);
            }
            // customViewCallback is stored together with customView in onShowCustomView, so it is
            // set whenever this branch runs.
            this.owner.customViewCallback.onCustomViewHidden();
        }
    }
    
    @Override
    public boolean onJsAlert(final WebView webView, final String url, final String message, final JsResult jsResult) {
        // The dialog title comes from the app's string resources; the message is the text the page
        // passed to alert().
        final String title = ResourceHelper.getString("exmobi_res_msg_tip", webView.getContext());
        final AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setCancelable(true);
        // Returning true below means the WebView waits for jsResult to be confirmed or cancelled,
        // so each of the three listeners is handed jsResult for the OK, cancel and key paths.
        builder.setPositiveButton(android.R.string.ok, new AlertConfirmListener(this, jsResult));
        builder.setOnCancelListener(new AlertCancelListener(this, jsResult));
        builder.setOnKeyListener(new AlertKeyListener(this, jsResult));
        builder.create();
        builder.show();
        return true;
    }
    
    @Override
    public void onProgressChanged(final WebView webView, final int newProgress) {
        final String url = webView.getUrl();
        if (url != null && url.length() > 0 && url.indexOf(this.lastUrl) >= 0 && (url.indexOf("#") > 0 || url.equals(this.lastUrl))) {
            super.onProgressChanged(webView, newProgress);
        }
        else {
            // A new URL reaching 100 becomes lastUrl and fires the ready event once; later 100%
            // reports for the same URL match the check above and skip this.
            if (url != null && url.length() > 0 && newProgress == 100) {
                this.lastUrl = webView.getUrl();
                this.owner.firePlusReady();
            }
            if (this.owner.html5View == null) {
                this.owner.findHtml5View();
            }
            // When a title bar exists, its setting replaces showProgress on every progress report.
            if (this.owner.html5View != null) {
                this.owner.showProgress = this.owner.html5View.isProgressShown();
            }
            if (this.owner.showProgress) {
                // At 100 the bar is hidden; below 100 it is shown again if hidden and set to the
                // new value.
                if (newProgress >= 100) {
                    this.owner.progressBar.setVisibility(View.GONE);
                }
                else {
                    if (this.owner.progressBar.getVisibility() == View.GONE) {
                        this.owner.progressBar.setVisibility(View.VISIBLE);
                    }
                    this.owner.progressBar.setProgress(newProgress);
                }
            }
            else {
                this.owner.progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(webView, newProgress);
        }
    }
    
    @Override
    public void onReceivedTitle(final WebView webView, final String title) {
        super.onReceivedTitle(webView, title);
        final JScript script = this.owner.getOwnerPage().script;
        // Runs only when the page has a script engine and the element named a title callback.
        if (script != null && this.owner.onTitleFunction != null && this.owner.onTitleFunction.length() > 0) {
            final JSONObject jsonObject = new JSONObject();
            try {
                // The callback receives a JSON object such as {"title":"Home"}; a null title
                // leaves the object empty, since put with a null value removes the key.
                jsonObject.put("title", title);
            }
            catch (JSONException ex) {}
            script.callJSFunction(this.owner.onTitleFunction, new Object[] { new NativeJson(jsonObject.toString()) });
        }
        // The title bar is looked up lazily and again on each call while it is still missing.
        if (this.owner.html5View == null) {
            this.owner.findHtml5View();
        }
        if (this.owner.html5View != null) {
            this.owner.html5View.onReceivedTitle(webView, title);
        }
    }
    
    @Override
    public void onShowCustomView(final View customView, final WebChromeClient.CustomViewCallback customViewCallback) {
        // The flag is set before any view swapping, so it is already true even when the request
        // below is refused.
        ExmobiWebView.inCustomView = true;
        if (this.owner.customViewParent == null) {
            this.owner.customViewParent = (ViewGroup)this.owner.webView.getParent();
        }
        ((Activity)Engine.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // While a custom view is already showing, a new request is refused by reporting it hidden
        // at once, and the existing view stays.
        if (this.owner.customView != null) {
            customViewCallback.onCustomViewHidden();
        }
        else {
            // The parent's own layout params are stretched to fill, and the web view is replaced
            // by the custom view at position 0,0.
            final ViewGroup.LayoutParams layoutParams = this.owner.customViewParent.getLayoutParams();
            customView.getContext().getResources().getDisplayMetrics();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            if (this.owner.webView != null) {
                this.owner.customViewParent.removeView(this.owner.webView);
            }
            // Failures from addView are swallowed, yet the view and callback are still recorded,
            // so a later hide can put the web view back.
            try {
                this.owner.customViewParent.addView(customView, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0));
            }
            catch (Exception ex) {}
            this.owner.customView = customView;
            this.owner.customViewCallback = customViewCallback;
        }
    }
    
    @Override
    public boolean onShowFileChooser(final WebView webView, final ValueCallback uploadMessageAboveL, final WebChromeClient.FileChooserParams fileChooserParams) {
        // Entry point on newer Android versions: stores the multi-file callback and clears the
        // single-file one, so only one callback is pending at a time.
        ExmobiWebView.uploadMessageAboveL = uploadMessageAboveL;
        ExmobiWebView.uploadMessage = null;
        this.openFileChooser();
        // Returning true tells the WebView this client takes responsibility for delivering a
        // result to uploadMessageAboveL.
        return true;
    }
    
    public void openFileChooser() {
        // The item order (camera, photo upload, file upload) fixes the positions
        // UploadChoiceListener receives.
        final ListDialog dialog = new ListDialog(Engine.getContext(), new String[] { Engine.getContext().getResources().getString(UiHandlers.getResourceId(Engine.getContext(), "R.string.exmobi_mam_html5_camera")), Engine.getContext().getResources().getString(UiHandlers.getResourceId(Engine.getContext(), "R.string.exmobi_mam_html5_photoupload")), Engine.getContext().getResources().getString(UiHandlers.getResourceId(Engine.getContext(), "R.string.exmobi_mam_html5_fileupload")) });
        dialog.setOnItemClickListener(new UploadChoiceListener(this));
        dialog.setTitle(Engine.getContext().getResources().getString(UiHandlers.getResourceId(Engine.getContext(), "R.string.exmobi_mam_html5_selectupload")));
        final Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(UiHandlers.getResourceId(Engine.getContext(), "R.style.exmobi_mam_html5_AnimationList"));
        dialog.show();
        dialog.setOnCancelListener(new UploadCancelListener(this));
    }
    
    /**
     * Legacy entry points, reached by name on older Android WebView releases: they store the
     * single-file callback, clear the newer one and show the same dialog.
     */
    public void openFileChooser(final ValueCallback uploadMessage, final String acceptType) {
        ExmobiWebView.uploadMessage = uploadMessage;
        ExmobiWebView.uploadMessageAboveL = null;
        this.openFileChooser();
    }
    
    public void openFileChooser(final ValueCallback uploadMessage, final String acceptType, final String capture) {
        ExmobiWebView.uploadMessage = uploadMessage;
        ExmobiWebView.uploadMessageAboveL = null;
        this.openFileChooser();
    }
}
