/*
 * Hosts an Android WebView as an element view inside the page layout. Construction reads the style
 * and attributes (URL, callback names, flags) and the bridge script assets. initialize marks
 * enclosing wrappers and the page as holding a web view, registers with the main screen and builds
 * the WebView with its settings, JS interfaces and the two client classes. paint positions the
 * native view by posting layout messages, and draws a page snapshot instead while the page is
 * suspended, animating or covered. Script-facing methods dispatch DOM events through evaluateJs,
 * and bridge calls meet their returns through syncLocks, keyed by call id.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.welmerex.gaea.client.base.Engine;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.DataListener;
import com.welmerex.gaea.client.common.GraphicsContext;
import com.welmerex.gaea.client.common.ViewRect;
import com.welmerex.gaea.client.core.engine.InputEvent;
import com.welmerex.gaea.client.core.engine.PaintOptions;
import com.welmerex.gaea.client.core.engine.ViewManager;
import com.welmerex.gaea.client.core.engine.WebViewMessage;
import com.welmerex.gaea.client.core.view.MainScreen;
import com.welmerex.gaea.client.core.view.PageHolder;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.SplitPage;
import com.welmerex.gaea.client.html.dom.AttributeSet;
import com.welmerex.gaea.client.html.dom.Element;
import com.welmerex.gaea.client.html.js.JSWebviewViewValue;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.text.TextUtil;
import com.welmerex.gaea.client.mam.html5.Html5TitleBar;
import com.welmerex.gaea.client.util.ColorUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Logger2;
import com.welmerex.gaea.client.util.UiHandlers;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.StyleRule;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class ExmobiWebView extends ElementView implements DataListener
{
    /**
     * Guards loadHtmlContent so inline HTML is loaded at most once.
     */
    boolean loaded;
    /**
     * Set when drawing is suspended or a snapshot is shown; paint re-attaches while it is set and
     * attachWebView clears it.
     */
    boolean needsRefresh;
    /**
     * The paint rectangle clipped vertically to visibleRect, reused on each paint.
     */
    private ViewRect invalidRect;
    /**
     * Clip bounds from the nearest matching ancestor, refreshed on each paint; without such an
     * ancestor it keeps its previous value, which starts as the default ViewRect.
     */
    private ViewRect visibleRect;
    private boolean isLocalFile;
    public String configUrl;
    public String resolvedUrl;
    public boolean localUrl;
    private String htmlContent;
    public WebView webView;
    public boolean transparentBackground;
    String onLoadFunction;
    String onErrorFunction;
    String onTitleFunction;
    private int progressColor;
    String bridgeScript;
    String injectScript;
    String bridgeClientScript;
    ProgressBar progressBar;
    final String fileBaseUrl = "file:";
    boolean builtInZoom;
    boolean backMonitorEnabled;
    public boolean pushEnabled;
    public boolean showProgress;
    public boolean showErrorPage;
    boolean pageStarted;
    public boolean cancelSslError;
    public boolean handleTelLinks;
    public HtmlPage htmlNode;
    private String fullUrl;
    public String baseUrl;
    public static boolean inCustomView;
    /**
     * The two upload callbacks are written by the chrome client, and each entry point clears the
     * other, so at most one is set.
     */
    public static ValueCallback uploadMessage;
    public static ValueCallback uploadMessageAboveL;
    /**
     * Maps bridge call ids to BridgeCallLock objects; receiveBridgeReturn looks up with an
     * autoboxed Long, so entries must be stored under Long keys to be found.
     */
    Hashtable syncLocks;
    /**
     * Found lazily by findHtml5View; stays null on pages without an "html5title" view, and then
     * the element's own flags apply.
     */
    Html5TitleBar html5View;
    long pendingCallId;
    ViewGroup customViewParent;
    View customView;
    WebChromeClient.CustomViewCallback customViewCallback;
    View errorView;
    boolean errorShown;
    static 
    {
        inCustomView = false;
        uploadMessage = null;
        uploadMessageAboveL = null;
    }
    
    public ExmobiWebView(final Element documentElement) {
        super(documentElement);
        this.builtInZoom = false;
        this.backMonitorEnabled = false;
        this.pushEnabled = false;
        this.showProgress = true;
        this.showErrorPage = false;
        this.cancelSslError = true;
        this.handleTelLinks = true;
        this.syncLocks = new Hashtable();
        this.html5View = null;
        this.pendingCallId = -1L;
        this.customViewParent = null;
        this.customView = null;
        this.customViewCallback = null;
        this.pendingUrl = "";
        this.errorView = null;
        this.errorShown = false;
        this.baseUrl = "";
        this.fullUrl = "";
        this.invalidRect = new ViewRect();
        this.visibleRect = new ViewRect();
        this.isLocalFile = true;
        this.needsRefresh = false;
        this.htmlNode = null;
        this.htmlContent = "";
        // Both steps read the owner page and attributes, so they run after the superclass
        // constructor has set up the element.
        this.initProgressColor();
        this.loadSettings();
    }
    
    private void initProgressColor() {
        // The progress color defaults to a fixed green unless a style rule for the element's class
        // supplies "progress-color", parsed with the current color as the fallback argument.
        this.progressColor = Color.parseColor("#00bf12");
        final int screenType = StyleManager.getInstance().getScreenType(this);
        final String styleClass = this.getAttributes().getString(203, "");
        final StyleRule rule = StyleManager.getInstance().getStyle(screenType, this.getOwnerPage().styleContext, styleClass);
        if (rule != null) {
            this.progressColor = ColorUtil.parseColor(rule.properties.get("progress-color"), this.progressColor);
        }
    }
    
    private void loadHtmlContent() {
        // loaded is set even when nothing ends up loading, so a later call never retries.
        if (this.loaded) {
            return;
        }
        this.loaded = true;
        // When the element stack is non-empty, content from its first element replaces the value
        // read in loadSettings.
        if (ElementStack.count() > 0) {
            this.htmlContent = ElementStack.get(0).attributes.getString(201, "");
        }
        // Content is loaded only when it is non-blank after trimming and the WebView exists.
        if (this.htmlContent != null && this.htmlContent.length() > 0 && this.webView != null && TextUtil.trim(this.htmlContent).length() != 0) {
            if (this.baseUrl != null && this.baseUrl.length() > 0) {
                this.webView.loadDataWithBaseURL(this.baseUrl, this.htmlContent, "text/html", "utf-8", null);
            }
            else {
                // Without a base URL, "file:" is used, so relative references resolve as file
                // URLs.
                this.webView.loadDataWithBaseURL("file:", this.htmlContent, "text/html", "utf-8", null);
            }
            this.webView.invalidate();
        }
    }
    
    final void findHtml5View() {
        final ElementView titleView = this.getOwnerPage().findView("html5title");
        if (titleView != null) {
            // The view found under "html5title" must be an Html5TitleBar, or the cast throws.
            this.html5View = (Html5TitleBar)titleView;
        }
    }
    
    private void addJsInterfaces() {
        // Each object is exposed to page JavaScript under the given global name; this runs before
        // the first URL load in initWebView.
        this.webView.addJavascriptInterface(new NativePageInterface(this), "nativePage");
        this.webView.addJavascriptInterface(new AdapterCacheInterface(this), "adapterCache");
        this.webView.addJavascriptInterface(new NativeBridgeInterface(this), "NativeBridge");
        this.webView.addJavascriptInterface(new LogInterface(this), "Log");
    }
    
    private boolean isOtherViewActive() {
        // Returns true when the current page is a different ordinary page, or a split page with
        // all three panes set and none of them this page. A split page with a null pane or with
        // this page in any pane gives false.
        final MainScreen screen = (MainScreen)ViewManager.getInstance().getScreen(0);
        if (screen != null) {
            final PageHolder holder = screen.getPageHolder();
            if (holder != null) {
                final HtmlPage page = holder.getCurrentPage();
                if (page instanceof SplitPage) {
                    if (page.leftPage != null && page.leftPage != this.htmlNode && page.centerPage != null && page.centerPage != this.htmlNode && page.rightPage != null && page.rightPage != this.htmlNode) {
                        return true;
                    }
                }
                else if (page != null && page != this.htmlNode) {
                    return true;
                }
            }
        }
        return false;
    }
    
    private void updateVisibleRect() {
        // Walks up the ancestors and stops at the first one whose view type is in the listed set.
        // Type 3 supplies a container content rect; the others supply a scroll panel rect, or
        // otherwise a group rect, which assumes such a view is a GroupView.
        for (ElementView view = this.getParentView(); view != null; view = view.getParentView()) {
            final int type = view.getViewType();
            if (type == 3 || type == 14 || type == 15 || type == 22 || type == 23 || type == 32) {
                if (type == 3) {
                    this.visibleRect.set(((ContainerView)view).getContentRect());
                    break;
                }
                if (view instanceof ScrollPanelView) {
                    this.visibleRect.set(((ScrollPanelView)view).panelRect);
                    break;
                }
                this.visibleRect.set(((GroupView)view).groupRect);
                break;
            }
        }
    }
    
    private Drawable tintDrawable(final Drawable drawable, final boolean progressLayer) {
        // Gradient layers get color 0, which is transparent, and clip layers (the filled part) are
        // tinted with progressColor.
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable)drawable).setColor(0);
        }
        else if (drawable instanceof ClipDrawable) {
            ((ClipDrawable)drawable).setColorFilter(this.progressColor, PorterDuff.Mode.SRC_OVER);
        }
        return drawable;
    }
    
    private void refreshRect(final ViewRect rect) {
        // The WebView is made visible again, but its layout is only updated while this view's page
        // is the active one.
        if (this.webView != null && this.webView.getVisibility() != View.VISIBLE) {
            this.webView.setVisibility(View.VISIBLE);
        }
        if (!this.isOtherViewActive()) {
            UiHandlers.mainHandler.post(new LayoutUpdateTask(this, rect));
        }
    }
    
    public void fireMenuEvent() {
        // initEvent(type, false, true) creates a non-bubbling, cancelable event dispatched on
        // document; the other fire methods follow the same pattern.
        this.evaluateJs("var e = document.createEvent('HTMLEvents');var evt = 'menumonitor';e.initEvent(evt, false, true);document.dispatchEvent(e);");
    }
    
    void firePlusReady() {
        // Called when a new URL reaches full progress: scripts are re-injected, the element's
        // onload callback runs in the page script, then "plusready" is dispatched.
        this.injectBridgeScripts();
        try {
            final JScript script = this.getOwnerPage().script;
            if (script != null && this.onLoadFunction != null && this.onLoadFunction.length() > 0) {
                script.callJSFunction(this.onLoadFunction);
            }
        }
        catch (Exception ex) {}
        try {
            this.evaluateJs("var e = document.createEvent('HTMLEvents');var evt = 'plusready';e.initEvent(evt, false, true);document.dispatchEvent(e);");
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }
    
    void injectBridgeScripts() {
        // The title bar's bridge setting, when present, overrides the page's bridgeEnabled flag.
        boolean bridgeEnabled = this.getOwnerPage().bridgeEnabled;
        if (this.html5View == null) {
            this.findHtml5View();
        }
        if (this.html5View != null) {
            bridgeEnabled = this.html5View.isBridgeEnabled();
        }
        // The inject script always runs; the bridge scripts run only when enabled, with bridge.js
        // before its client.
        this.evaluateJs(this.injectScript);
        if (bridgeEnabled) {
            this.evaluateJs(this.bridgeScript);
            this.evaluateJs(this.bridgeClientScript);
        }
    }
    
    /**
     * Set by onPageStarted and cleared by onPageFinished; an empty value means no page load is in
     * progress.
     */
    String pendingUrl = "";
    
    protected void showErrorView() {
        // An error view that is already shown is removed first, since adding a view that still has
        // a parent throws.
        if (this.errorShown) {
            this.hideErrorView();
        }
        if (this.webView != null) {
            // The page body is blanked, then the error view is placed in the WebView's parent with
            // the WebView's own layout params, so it covers the same rectangle; the parent must be
            // a ScreenView.
            this.webView.loadUrl("javascript:document.body.innerHTML=\"" + "" + "\"");
            final ScreenView screenView = (ScreenView)this.webView.getParent();
            this.ensureErrorView();
            final AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)this.webView.getLayoutParams();
            this.errorView.setVisibility(View.VISIBLE);
            screenView.addView(this.errorView, layoutParams);
            this.errorShown = true;
        }
    }
    
    public boolean goBackInWebView() {
        boolean wentBack = false;
        // Requires a WebView; any error view is removed after going back.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
            this.hideErrorView();
            wentBack = true;
        }
        return wentBack;
    }
    
    public void hideErrorView() {
        // Does nothing until the error view has been created; the WebView's parent must be a
        // ScreenView.
        if (this.errorView != null) {
            this.errorView.setVisibility(View.GONE);
            final ScreenView screenView = (ScreenView)this.webView.getParent();
            this.errorShown = false;
            screenView.removeView(this.errorView);
        }
    }
    
    protected void ensureErrorView() {
        // Inflated once and reused. The null click listener still makes the view clickable, so
        // taps are consumed instead of reaching the WebView beneath it.
        if (this.errorView == null) {
            this.errorView = View.inflate(Engine.getContext(), UiHandlers.getResourceId(Engine.getContext(), "R.layout.exmobi_mam_html5_activity_error"), (ViewGroup)null);
            final Button errorView_refreshBtn = (Button)this.errorView.findViewById(UiHandlers.getResourceId(Engine.getContext(), "R.id.exmobi_mam_html5_fail_refresh_button_error"));
            errorView_refreshBtn.setOnClickListener(new RefreshClickListener(this));
            this.errorView.setOnClickListener(null);
        }
    }
    
    public void fireDestroy() {
        this.evaluateJs("var e = document.createEvent('HTMLEvents');var evt = 'ondestroy';e.initEvent(evt, false, true);document.dispatchEvent(e);");
        Logger2.info("ExmobiWebView", "ondestory");
    }
    
    public void clearCache() {
        this.webView.clearCache(true);
    }
    
    public void fireOnStart() {
        if (this.webView != null) {
            this.evaluateJs("var e = document.createEvent('HTMLEvents');var evt = 'onstart';e.initEvent(evt, false, true);document.dispatchEvent(e);");
            Logger2.info("ExmobiWebView", "onStart");
        }
    }
    
    public void fireOnStop() {
        if (this.webView != null) {
            this.evaluateJs("var e = document.createEvent('HTMLEvents');var evt = 'onstop';e.initEvent(evt, false, true);document.dispatchEvent(e);");
            Logger2.info("ExmobiWebView", "onStop");
        }
    }
    
    // Axis 0 measures the width, axis 1 the height, both reduced by the enclosing container's insets.
    @Override
    public int measure(final int axis, final Context context) {
        // Width is the screen width minus the container's left and right insets, where the
        // container is the parent, or the grandparent when the parent is a WrapperView. Example:
        // width 1080 with insets 20 and 20 gives 1040. Height is the available height minus the
        // top and bottom insets and the top and bottom bar heights. Any change clears layoutValid
        // so the next paint re-attaches. Other axis values return 0.
        int measured = 0;
        switch (axis) {
            case 0: {
                final int oldWidth = this.measuredWidth;
                this.measuredWidth = UiHandlers.getScreenWidth();
                ElementView parent = this.getParentView();
                if (parent instanceof WrapperView) {
                    parent = parent.getParentView();
                }
                if (parent != null && parent instanceof ContainerView) {
                    final ContainerView container = (ContainerView)parent;
                    this.measuredWidth = this.measuredWidth - (container.insets.right + container.insets.left);
                }
                if (oldWidth != this.measuredWidth) {
                    this.layoutValid = false;
                }
                measured = this.measuredWidth;
                break;
            }
            case 1: {
                final int oldHeight = this.measuredHeight;
                this.measuredHeight = this.getAvailableHeight(false);
                ElementView parent = this.getParentView();
                if (parent instanceof WrapperView) {
                    parent = parent.getParentView();
                }
                if (parent != null && parent instanceof ContainerView) {
                    final ContainerView container = (ContainerView)parent;
                    this.measuredHeight = this.measuredHeight - (container.insets.top + container.insets.bottom);
                }
                final int topBarHeight = DisplayUtil.getTopBarHeight(0, 0, 0);
                final int bottomBarHeight = DisplayUtil.getBottomBarHeight(0, 0, 0);
                this.measuredHeight -= topBarHeight;
                this.measuredHeight -= bottomBarHeight;
                if (oldHeight != this.measuredHeight) {
                    this.layoutValid = false;
                }
                measured = this.measuredHeight;
                break;
            }
        }
        return measured;
    }
    
    @Override
    public void layout(final int x, final int y, final int width, final int height, final Context context) {
        super.layout(x, y, width, height, context);
    }
    
    public void receiveBridgeReturn(final long callId, final String retValue) {
        Logger2.debug("webviewtest", "HtmlView----jsFunction_bridgeReturnStr callId:" + callId + " retValue:" + retValue);
        // The call id is autoboxed to Long for the lookup; when no lock is registered, the value
        // is dropped and only logged.
        final BridgeCallLock continuation = (BridgeCallLock)this.syncLocks.get(callId);
        if (continuation == null) {
            Logger2.info("webviewtest", " HtmlView----jsFunction_bridgeReturnStr can not find sync lock, callid is " + callId);
        }
        else {
            // The value is stored on the lock and one thread waiting on its monitor is woken;
            // notify must be called while holding the monitor.
            synchronized (continuation) {
                continuation.retValue = retValue;
                continuation.notify();
            }
        }
    }
    
    public void callUiThreadJs(final long callId, final String function, final String arg1, final String arg2, final String arg3, final String arg4, final String arg5, final String arg6, final String arg7) {
        Logger2.debug("webviewtest", "HtmlView----_call_retStr_uithread " + arg1 + "," + arg2 + "," + arg3 + "," + arg4 + "," + arg5 + "," + arg6 + "," + arg7 + ", thread is " + Thread.currentThread().getId());
        final JScript script = this.getOwnerPage().script;
        // The named script function receives a wrapper for this view, the call id and the seven
        // arguments in order; without a page script nothing runs.
        if (script != null) {
            final JSWebviewViewValue jsWebviewViewValue = new JSWebviewViewValue();
            jsWebviewViewValue.setView(this);
            script.callJSFunction(function, new Object[] { jsWebviewViewValue, Long.valueOf(callId), arg1, arg2, arg3, arg4, arg5, arg6, arg7 });
        }
    }
    
    public void initWebView(final Context context) {
        try {
            // Thrown IllegalStateException is logged and leaves any partly built state in place,
            // including a non-null webView.
            this.webView = new ContentWebView(this, context);
            if (this.transparentBackground) {
                this.webView.setBackgroundColor(0);
            }
            // The progress bar is inflated from a layout, its layers are tinted, and it is added
            // to the WebView as a 3-pixel-high child that starts hidden.
            this.progressBar = (ProgressBar)((LayoutInflater)context.getSystemService("layout_inflater")).inflate(UiHandlers.getResourceId(context, "R.layout.exmobi_progressbar_webview"), (ViewGroup)null);
            final Drawable progressDrawable = this.progressBar.getProgressDrawable();
            if (progressDrawable != null && progressDrawable instanceof LayerDrawable) {
                final LayerDrawable layerDrawable = (LayerDrawable)progressDrawable;
                final int numberOfLayers = layerDrawable.getNumberOfLayers();
                final Drawable[] layers = new Drawable[numberOfLayers];
                for (int i = 0; i < numberOfLayers; ++i) {
                    final int id = layerDrawable.getId(i);
                    layers[i] = this.tintDrawable(layerDrawable.getDrawable(i), id == android.R.id.progress || id == android.R.id.secondaryProgress);
                }
            }
            this.webView.addView(this.progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 3));
            this.progressBar.setVisibility(View.GONE);
            this.webView.setId(this.nativeId);
            final WebSettings settings = this.webView.getSettings();
            settings.setDefaultTextEncodingName("UTF-8");
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setDomStorageEnabled(true);
            settings.setAllowFileAccessFromFileURLs(true);
            settings.setSupportZoom(true);
            settings.setUseWideViewPort(true);
            if (this.html5View == null) {
                this.findHtml5View();
            }
            // The title bar's zoom setting overrides the attribute value from loadSettings.
            if (this.html5View != null) {
                this.builtInZoom = this.html5View.isZoomEnabled();
            }
            settings.setBuiltInZoomControls(this.builtInZoom);
            settings.setNeedInitialFocus(false);
            settings.setDefaultTextEncodingName("utf-8");
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            // The user agent gets the app version and the current network type appended.
            String userAgent = settings.getUserAgentString() + " ExMobi/";
            AppConfig.getInstance();
            settings.setUserAgentString(userAgent + AppConfig.version + " Network/" + UiHandlers.getNetworkType(context));
            settings.setLoadWithOverviewMode(true);
            this.addJsInterfaces();
            // loadUrl only posts a task, so when this runs on the main thread, the clients set on
            // the next lines are in place before the load starts.
            this.loadUrl(this.resolvedUrl);
            this.webView.setWebViewClient(new ExmobiWebView$MyWebClient(this));
            this.webView.setWebChromeClient(new ExmobiWebView$MyWebChromeClient(this));
            // These names are removed so page scripts cannot reach them as JavaScript interfaces.
            this.webView.removeJavascriptInterface("accessibility");
            this.webView.removeJavascriptInterface("accessibilityTraversal");
            this.webView.removeJavascriptInterface("searchBoxJavaBridge");
            settings.setSavePassword(false);
            this.webView.setDownloadListener(new WebDownloadListener(this, context));
        }
        catch (IllegalStateException ex) {
            Logger2.info("HtmlView", "init web  ");
            ex.printStackTrace();
        }
    }
    
    @Override
    public void paint(final GraphicsContext graphics, final ViewRect rect, final Context context, final PaintOptions options) {
        this.paintRect.set(rect);
        // After layout is invalidated, the first paint ensures the WebView exists, loads inline
        // HTML, attaches the view, shows it on the main screen, and then marks layout valid.
        if (!this.layoutValid) {
            if (this.webView == null) {
                this.initWebView(context);
            }
            this.getOwnerPage().getSnapshot(rect);
            this.loadHtmlContent();
            this.attachWebView();
            ((MainScreen)ViewManager.getInstance().getScreen(0)).showWebView(this);
            this.layoutValid = true;
        }
        this.updateVisibleRect();
        final HtmlPage ownerPage = this.getOwnerPage();
        if (!(((MainScreen)ViewManager.getInstance().getScreen(0)).getPageHolder().getCurrentPage() instanceof SplitPage) && ownerPage.transitioning) {}
        // Precedence makes this (not suspended, attached, no overlay, onscreen, not animating) OR
        // no snapshot: the live WebView is positioned; otherwise a snapshot is drawn in its place.
        if (!this.getOwnerPage().suspended && !this.isDetached() && ownerPage.overlay == null && !options.offscreen && !ownerPage.animating || this.getOwnerPage().getSnapshot(rect) == null) {
            HtmlPage current = this.getOwnerPage().holder.getCurrentPage();
            if (current != null && current instanceof SplitPage) {
                current = ((SplitPage)current).getFocusedPage();
            }
            // Positioning happens only when this page is current (or the focused split pane),
            // there is no current page, or the current page is a popup.
            if (current == null || current == this.getOwnerPage() || current.popup) {
                if (this.webView.getVisibility() == View.GONE || this.webView.getVisibility() == View.INVISIBLE) {
                    this.attachWebView();
                }
                if (this.needsRefresh && this.getOwnerPage().overlay == null) {
                    this.attachWebView();
                }
                if (this.getOwnerPage().getCanvasView() != null && this.webView != null) {
                    ownerPage.activeWebView = this;
                    final ViewRect bounds = new ViewRect(this.visibleRect);
                    // Clipping example: with visibleRect y=100, h=500, a rect at y=50, h=300
                    // becomes y=100, h=250; a rect at y=400, h=300 becomes h=200. Only one edge is
                    // clipped per paint.
                    if (rect.y < bounds.y) {
                        this.invalidRect.set(rect);
                        this.invalidRect.height = rect.y + rect.height - bounds.y;
                        this.invalidRect.y = bounds.y;
                    }
                    else if (rect.y + rect.height > bounds.y + bounds.height) {
                        this.invalidRect.set(rect);
                        this.invalidRect.height = bounds.y + bounds.height - rect.y;
                    }
                    else {
                        this.invalidRect.set(rect);
                    }
                    AbsoluteLayout.LayoutParams layoutParams = null;
                    if (this.webView.getLayoutParams() != null) {
                        layoutParams = (AbsoluteLayout.LayoutParams)this.webView.getLayoutParams();
                    }
                    // A layout update is posted when the clipped rect differs from the WebView's
                    // current layout params, or, when there are none, when clipping changed the
                    // rect.
                    if (layoutParams != null && !this.invalidRect.sameAs(new ViewRect(layoutParams.x, layoutParams.y, layoutParams.width, layoutParams.height))) {
                        this.refreshRect(this.invalidRect);
                    }
                    else if (!this.invalidRect.sameAs(rect)) {
                        this.refreshRect(this.invalidRect);
                    }
                    // During a left or right slide, the layout is refreshed on every paint.
                    if (ownerPage.slideDirection.length() > 0 && (ownerPage.slideDirection.equals("right") || ownerPage.slideDirection.equals("left"))) {
                        this.refreshRect(this.invalidRect);
                    }
                }
                else {
                    // Without a canvas view yet, the paint is retried after 500 ms.
                    UiHandlers.mainHandler.postDelayed(new RetryPaintTask(this), 500L);
                }
            }
        }
        else if (ownerPage.overlay == null) {
            // While covered or animating, the canvas is stopped and the snapshot drawn;
            // needsRefresh makes a later live paint re-attach the WebView.
            this.needsRefresh = true;
            this.getOwnerPage().getCanvasView().setDrawEnabled(false);
            if (this.getOwnerPage().getSnapshot(rect) != null) {
                graphics.drawImage(this.getOwnerPage().getSnapshot(rect), rect);
            }
        }
    }
    
    @Override
    public void initialize(final ElementView parentView, final Context context) {
        super.initialize(parentView, context);
        // Adjusts the progress color from initProgressColor before the WebView and its bar are
        // built below.
        this.progressColor = DisplayUtil.adjustColor(this.progressColor, false);
        final MainScreen screen = (MainScreen)ViewManager.getInstance().getScreen(0);
        this.htmlNode = this.getOwnerPage();
        // Every enclosing WrapperView is flagged, not just the nearest.
        for (ElementView view = this.getParentView(); view != null; view = view.getParentView()) {
            if (view instanceof WrapperView) {
                ((WrapperView)view).containsWebView = true;
            }
        }
        this.htmlNode.hasWebView = true;
        screen.registerView(this);
        this.initWebView(context);
        // The page is flagged for a full-screen web view only when this element is full screen.
        if (this.isFullScreen()) {
            this.htmlNode.fullScreenWebView = true;
        }
    }
    
    public void loadUrl(final String url) {
        // Null or empty URLs are ignored; otherwise the load runs later on the main handler.
        if (url != null && url.length() > 0) {
            UiHandlers.mainHandler.post(new LoadUrlTask(this, url));
        }
    }
    
    @Override
    public void onData(final String name, final Object data, final int code) {
    }
    
    @Override
    public boolean handleEvent(final InputEvent event) {
        // Consumes every input event at the element level.
        return true;
    }
    
    @Override
    public void setVisible(final boolean visible) {
        this.visible = visible;
        // Hiding suspends drawing; showing has no direct effect, and drawing resumes through paint
        // and needsRefresh.
        if (!visible) {
            this.suspendDrawing();
        }
    }
    
    @Override
    public boolean onKeyDown(final int keyCode, final Context context) {
        boolean handled = false;
        // Only the back key is handled, and only when back monitoring is on; the key is then
        // consumed after "backmonitor" is dispatched to the page.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.backMonitorEnabled) {
            this.evaluateJs("var e = document.createEvent('HTMLEvents');var evt = 'backmonitor';e.initEvent(evt, false, true);document.dispatchEvent(e);");
            handled = true;
        }
        return handled;
    }
    
    public void setUrl(final String url) {
        // Unlike loadSettings, localUrl here comes from UiHandlers.isLocalUrl; the change task is
        // posted only for a non-empty raw URL.
        this.resolvedUrl = this.resolveUrl(url);
        this.localUrl = UiHandlers.isLocalUrl(this.resolvedUrl);
        if (url != null && url.length() > 0) {
            UiHandlers.mainHandler.post(new UrlChangedTask(this));
        }
    }
    
    @Override
    public boolean refresh(final boolean force) {
        // Reloads only when forced and the page has a canvas view; the method returns true either
        // way.
        if (force && this.getOwnerPage().getCanvasView() != null && this.webView != null) {
            this.webView.reload();
        }
        return true;
    }
    
    @Override
    public int getTagId() {
        return 147;
    }
    
    public void pushToWeb(String message) {
        if (this.pushEnabled) {
            final StringBuffer sb = new StringBuffer();
            // Backslashes are escaped first so the backslashes added for quotes are not doubled.
            // Example: a'b"c\d becomes a\'b\"c\\d inside fhwebviewonpush('...'). CR and LF are
            // removed.
            message = message.replace("\\", "\\\\");
            message = message.replace("\"", "\\\"");
            message = message.replace("'", "\\'");
            message = message.replace("\r", "");
            message = message.replace("\n", "");
            // When run through evaluateJavascript, the leading "javascript:" parses as a statement
            // label, so the call still runs.
            sb.append("javascript:");
            sb.append("fhwebviewonpush('").append(message).append("')");
            this.evaluateJs(sb.toString());
        }
    }
    
    @Override
    public void dispose() {
        // Clears the page's back-key owner only if it is this view; the rects are nulled, so
        // attachWebView must not run afterwards.
        if (this.getOwnerPage().backKeyView == this) {
            this.getOwnerPage().backKeyView = null;
        }
        this.paintRect = null;
        this.visibleRect = null;
        // Teardown is deferred 100 ms to DisposeTask on the UiHandlers handler.
        UiHandlers.getHandler().postDelayed(new DisposeTask(this), 100L);
    }
    
    // Uses evaluateJavascript where available, otherwise falls back to a javascript: URL.
    void evaluateJs(final String script) {
        // The method is looked up by reflection on every call; both the SDK check and the lookup
        // must pass. No result callback is passed, so return values are discarded.
        Method method;
        try {
            method = this.webView.getClass().getMethod("evaluateJavascript", String.class, ValueCallback.class);
        }
        catch (NoSuchMethodException ex) {
            method = null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && method != null) {
            this.webView.evaluateJavascript(script, null);
        }
        else {
            this.webView.loadUrl("javascript:" + script);
        }
    }
    
    @Override
    public void suspendDrawing() {
        // The flag makes the next live paint re-attach the WebView.
        this.needsRefresh = true;
        if (this.getOwnerPage().getCanvasView() != null) {
            this.getOwnerPage().getCanvasView().setDrawEnabled(false);
        }
    }
    
    public void executeJs(final String script) {
        this.evaluateJs(script);
    }
    
    public void loadSettings() {
        // The three script assets are read on each construction and evaluated later by
        // injectBridgeScripts.
        this.bridgeScript = FileUtil.readAssetText("data/sys/bridge.js", Engine.getContext());
        this.bridgeClientScript = FileUtil.readAssetText("data/sys/bridgeclient.js", Engine.getContext());
        this.injectScript = FileUtil.readAssetText("data/sys/injectBrowser.js", Engine.getContext());
        final AttributeSet attributes = this.getAttributes();
        this.transparentBackground = attributes.getBoolean(829, false);
        this.cancelSslError = attributes.getBoolean(853, this.cancelSslError);
        this.handleTelLinks = attributes.getBoolean(861, this.handleTelLinks);
        this.nameValue = attributes.getString(228, "");
        this.builtInZoom = attributes.getBoolean(734, false);
        this.idValue = attributes.getString(200, "");
        this.configUrl = attributes.getString(288, "");
        this.onLoadFunction = attributes.getString(806, "");
        this.onErrorFunction = attributes.getString(831, "");
        this.onTitleFunction = attributes.getString(832, "");
        this.showErrorPage = attributes.getBoolean(848, false);
        this.resolvedUrl = this.resolveUrl(this.configUrl);
        if (!this.resolvedUrl.contains("http") && !this.resolvedUrl.contains("cache@")) {
            this.localUrl = true;
        }
        else {
            this.localUrl = false;
        }
        this.htmlContent = attributes.getString(201, "");
        this.backMonitorEnabled = attributes.getBoolean(800, false);
        this.pushEnabled = attributes.getBoolean(811, false);
        this.showProgress = attributes.getBoolean(817, true);
        // A back-monitoring element becomes the page's backKeyView so back presses reach
        // onKeyDown; dispose clears it again.
        if (this.backMonitorEnabled) {
            this.getOwnerPage().backKeyView = this;
        }
    }
    
    public void bridgeNotify(final String parameters) {
        // Line breaks are stripped and single quotes escaped; the parameters are spliced in
        // unquoted, so they must already form a valid JavaScript expression, such as JSON object
        // text.
        final String notifyParameters = parameters.replace("\n", "").replace("\r", "").replace("'", "\\'");
        Logger2.debug("webviewtest", "HtmlView----jsFunction_bridgeNotify notifyParameters:" + notifyParameters);
        final String jsCall = "Bridge.bridgeNotify(" + notifyParameters + ");";
        Logger2.debug("webviewtest", " HtmlView----jsFunction_bridgeNotify call js: " + jsCall);
        this.evaluateJs(jsCall);
    }
    
    @Override
    public String getNameValue() {
        return this.nameValue;
    }
    
    public void drawWebView() {
        // Draws only while the page is not suspended and has a canvas.
        if (!this.getOwnerPage().suspended && this.getOwnerPage().getCanvas(null) != null) {
            this.webView.draw(this.getOwnerPage().getCanvas(null));
        }
    }
    
    public void hideWebView() {
        this.webView.setVisibility(View.INVISIBLE);
    }
    
    @Override
    public void recycle() {
        super.recycle();
    }
    
    public void attachWebView() {
        // Makes the view visible, then posts a message to the engine carrying the WebView, URL
        // info, native id and a copy of paintRect, which must be non-null.
        if (this.webView != null && this.webView.getVisibility() != View.VISIBLE) {
            this.webView.setVisibility(View.VISIBLE);
        }
        final WebViewMessage message = new WebViewMessage();
        final HtmlView$WebViewInfo info = new HtmlView$WebViewInfo();
        info.webView = this.webView;
        info.fullUrl = this.fullUrl;
        info.isLocalFile = this.isLocalFile;
        info.viewId = this.nativeId;
        message.rect.set(this.paintRect);
        message.info = info;
        Engine.getInstance().postMessage(this, message, this.getOwnerPage());
        // Clearing the flag stops paint from re-attaching again until drawing is next suspended.
        this.needsRefresh = false;
    }
}
