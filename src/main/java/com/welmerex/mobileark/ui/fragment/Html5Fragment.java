package com.welmerex.mobileark.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.im.fhim.SendMessageListener;
import com.welmerex.im.imManger.MessageManger;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.yuntx.YuntxChattingHelper;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.mobiark.mdm.util.Base64Util;
import com.welmerex.mobiark.mdm.util.XmlNode;
import com.welmerex.mobileark.LocalAbility.CommonAbilities;
import com.welmerex.mobileark.LocalAbility.ResultHolder;
import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.menu.Menu;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.model.ShareInfo;
import com.welmerex.mobileark.net.event.app.CheckAppInfoReqEvent;
import com.welmerex.mobileark.net.event.app.GetAppDownloadUrlEvent;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.app.CheckAppInfoRsp;
import com.welmerex.mobileark.net.rsp.app.GetAppDownloadUrlRsp;
import com.welmerex.mobileark.pad.UserInfoPadActivity;
import com.welmerex.mobileark.pad.activity.app.AppDetailPadActivity;
import com.welmerex.mobileark.pad.activity.message.album.PhotoPadActivity;
import com.welmerex.mobileark.ui.activity.PhotoViewActivity;
import com.welmerex.mobileark.ui.activity.app.AppDetailActivity;
import com.welmerex.mobileark.ui.activity.location.DetailActivity;
import com.welmerex.mobileark.ui.activity.location.HtmlLocationActivity;
import com.welmerex.mobileark.ui.activity.more.MinePersonInfoActivity;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.OptionDialog;
import com.welmerex.mobileark.ui.widget.ShareDialog;
import com.welmerex.mobileark.ui.widget.ShareLinearlayout;
import com.welmerex.mobileark.ui.widget.SharePopupWindow;
import com.welmerex.mobileark.ui.widget.qrcode.QRCodeScancerActivity;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mos.contact.response.GetFieldattrsResponse;
import com.welmerex.mos.contact.response.GetGroupResponse;
import com.welmerex.mos.contact.response.GetOnlineGroupOrMemberResponse;
import com.welmerex.photoselecter.PhotoSelecter;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.FileUtils;
import com.welmerex.util.IMUtil;
import com.welmerex.util.ImageUtil;
import com.welmerex.util.StringUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;
import com.welmerex.util.YuntxImUtil;
import com.welmerex.util.ZipUtil;
import com.gzcentaline.mobileark.R;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Html5Fragment extends BaseFragment {
    /**
     * Sent as the type of the download URL request for a local package; openApp also maps any page
     * type other than "0" or "1" to this same "4".
     */
    private static final String APP_TYPE_HTML5 = "4";
    /**
     * Codes posted to the fragment handler and consumed by initHandler. The local package chain
     * moves from the download URL response to DOWNLOAD_SUCCESS, then to UNZIP_FINISH, with
     * DOWNLOAD_FAILED as the exit from any step.
     */
    private static final int UN_HIDE_HEADER = 102;
    private static final int HIDE_HEADER = 101;
    private static final int OPEN_APP = 103;
    private static final int DOWNLOAD_SUCCESS = 104;
    private static final int UNZIP_FINISH = 105;
    private static final int DOWNLOAD_FAILED = 106;
    /**
     * Button and header visibility codes posted by bridge calls and by initTabLocalHtml, so views
     * are changed in initHandler and not on the thread the call came from.
     */
    private static final int HIDE_BACK = 10000;
    private static final int SHOW_BACK = 10001;
    private static final int HIDE_CLOSE = 10002;
    private static final int SHOW_CLOSE = 10003;
    private static final int HIDE_MORE = 10004;
    private static final int SHOW_MORE = 10005;
    /**
     * TAKE_PHOTO, CHOOSE_LOCATION and SCAN_QRCODE are request codes for startActivityForResult and
     * are matched in onActivityResult, not in initHandler. They must stay distinct from the 10101
     * request code that onActivityResult also handles.
     */
    private static final int TAKE_PHOTO = 10006;
    private static final int CHOOSE_LOCATION = 10007;
    private static final int SCAN_QRCODE = 10008;
    /**
     * SHOW_CHATVIEW, SET_DEBUG, SHOW_SHARE and CHOOSE_PHOTO are handler codes. initHandler also
     * switches on the literal codes 1010 and 1028, so any new code must avoid those values as well
     * as the constants above.
     */
    private static final int SHOW_CHATVIEW = 1009;
    private static final int SET_DEBUG = 10010;
    private static final int SHOW_SHARE = 10011;
    private static final int CHOOSE_PHOTO = 10012;

    /**
     * Values for fromWhere. With FROM_TAB, back and close send the user to the home screen instead
     * of finishing the activity, the close button ignores show and hide calls, and a start URL
     * that does not begin with "http" is treated as a local package descriptor.
     */
    public static final int FROM_TAB = 1001;
    public static final int FROM_APP = 1002;

    public static final String DEFAULT_REFRESHING_HTML5_URL = "file:///android_asset/html5_refreshing.html";
    public static final String DEFAULT_DOWNLOADING_HTML5_URL = "file:///android_asset/html5_downloading.html";
    public static final String DEFAULT_LOADFAILED_HTML5_URL = "file:///android_asset/html5_failed.html";
    /**
     * Default handed to the preference lookup for a package id. showLocalHtml5 tests the returned
     * value against it with ==, which compares string identity rather than content.
     */
    private static final String DEFAULT_VALUE = "defaultvalue";
    /**
     * Each package has its own folder here. The zip is saved as SAVE_PATH + id + "/" + id + ".zip"
     * and unpacked into the same folder, next to its config.xml. For example, id pkg1 gives
     * html5TAB/pkg1/pkg1.zip and html5TAB/pkg1/config.xml under the app directory.
     */
    private static final String SAVE_PATH = Utils.getAppDirectory()
            + "/html5TAB/";
    private static final String TAG = Html5Fragment.class.getSimpleName();
    /**
     * Text of the mplus.js asset, injected after every page finish. If onCreate fails to read it,
     * the field stays null and the injected URL becomes "javascript:null".
     */
    private String JSBridge;

    /**
     * Static, so it is shared by every instance. The next initWebView to run clears the WebView
     * cache, including disk files, and resets the flag, so one request causes one clear.
     */
    public static boolean needClearCashe = false;

    /**
     * Packs every setting into the fragment arguments that initData reads back. The "menuid"
     * argument read by initSetting is not set here.
     */
    public static Html5Fragment getInstance(int fromWhere, String url,
                                            boolean hideTitle, boolean h5Back, boolean hideBack,
                                            boolean hideClose, boolean hideMore, String title,
                                            String passwordFlag, String jsdnsflag,
                                            ArrayList<String> dnslist) {
        Html5Fragment fragment = new Html5Fragment();
        Bundle b = new Bundle();
        b.putInt("fromWhere", fromWhere);
        b.putString("url", url);
        b.putBoolean("h5Back", h5Back);
        b.putBoolean("hideBack", hideBack);
        b.putBoolean("hideClose", hideClose);
        b.putBoolean("hideMore", hideMore);
        b.putBoolean("hideTitle", hideTitle);
        b.putString("title", title);
        // Stored as a boolean that is true only for the exact string "1"; null, "0" or any other
        // text all give false.
        b.putBoolean("passwordflag", "1".equals(passwordFlag));
        // Passed through unchanged; a null here becomes "1" in initData, which lets every host use
        // the bridge.
        b.putString("jsdnsflag", jsdnsflag);
        b.putStringArrayList("dnslist", dnslist);
        fragment.setArguments(b);
        return fragment;
    }


    private TextView mTvClose;
    private TextView mTvTitle;
    private ImageView mIvBack;
    private ImageView mIvMore;
    private ProgressBar progressbar;
    private WebView html5_wb;
    private View mRoot;
    private RelativeLayout viewTopH5;
    /**
     * Package id and version parsed from mH5Url by showLocalHtml5. The download, unzip and load
     * steps in initHandler read these fields, so they must be set before getLocalHtml5 starts the
     * chain.
     */
    private String mLocalHtml5ID;
    private String mLocalHtml5Version;
    // JS回调的ID
    private int mCallbackId;
    /**
     * Set when an unzipped package's index page is loaded, so the next onPageFinished clears
     * history and Back cannot return to the downloading or refreshing placeholder.
     */
    private boolean needClearHistory = false;
    /**
     * Makes onPageFinished send the onstart event only for the first page that is not an asset
     * placeholder; later onstart events come from onResume.
     */
    private boolean loaded = false;

    /**
     * Becomes true after any page finishes. initWebView checks it before loading the start URL,
     * and onResume uses it to decide whether the page is ready for an onstart event.
     */
    private boolean urlLoaded = false;
    private int fromWhere = FROM_TAB;
    private String mH5Url = "";
    /**
     * Default used when the global policy has no html5back value; in that case initData keeps true
     * whatever the argument says.
     */
    private boolean h5Back = true;
    private boolean hideTitle = false;
    private boolean hideBack = true;
    private boolean hideClose = true;
    private boolean hideMore = true;
    /**
     * When true, back presses are forwarded to the page as a 'backpressed' DOM event and no native
     * navigation happens; setH5BackListener switches it.
     */
    private boolean h5BackListenerActive = false;
    private String mTitle = "";
    /**
     * A value of -1 means no call is waiting. getLocation and chooseLocation refuse a new request
     * while their id is not -1, and callbackSuccess and callbackFail do nothing for -1.
     */
    private int mQRCodeCallbackId = -1;
    private int mGetLocationCallBackId = -1;
    private int mChooseLocationCallBackId = -1;
    /**
     * A new client is created for each getLocation call, while the single listener instance is
     * reused and stops whichever client is current when a fix arrives.
     */
    private LocationClient locationClient = null;
    private BDLocationListener locationListener = new MyLocationListener();
    /**
     * Session value set by the page's config call; uploadImage and downloadImage fail with "no
     * accessId" until it is non-empty.
     */
    private String accessId;
    /**
     * Share data filled by the onMenuShare* bridge calls and handed by getH5ShareInfo to the share
     * widgets. The widgets receive these objects themselves, so later page calls change what they
     * see.
     */
    public ShareInfo.WeChatShareInfo weChatShareInfo = new ShareInfo.WeChatShareInfo();
    public ShareInfo.TimeLineShareInfo timeLineShareInfo = new ShareInfo.TimeLineShareInfo();
    public ShareInfo.QQShareInfo qqShareInfo = new ShareInfo.QQShareInfo();
    public ShareInfo.QZoneShareInfo qZoneShareInfo = new ShareInfo.QZoneShareInfo();
    public ShareInfo.SinaWeiboShareInfo sinaWeiboShareInfo = new ShareInfo.SinaWeiboShareInfo();
    private ShareDialog mShareDialog;
    private SharePopupWindow mSharePopup;
    /**
     * Callback waiting for an openAppDetail check. The handler branch that receives a
     * CheckAppInfoRsp answers it and resets it to -1.
     */
    private int openAppDetailCallBackId = -1;
    private AppDataInfo openAppDetailDataInfo;
    /**
     * App chosen by openApp or isInstalled and read by the OPEN_APP step. It is cleared after a
     * successful check has been passed to AppBiz, so a later response without openApp skips that
     * step.
     */
    private AppDataInfo currentDataInfo;
    /**
     * Scheme string from openApp, added to the check request only when it is non-empty.
     */
    private String params;

    /**
     * Controls both whether getPassWord returns the stored password and what
     * ExmobiUtil.replaceValue does to the start URL.
     */
    private boolean mPasswordFlag = false;
    /**
     * "0" blocks the bridge, "1" allows it for every page, and any other value, null included,
     * allows it only for hosts that match an entry of mDnsList.
     */
    private String mJsDnsFlag = "1";
    private List<String> mDnsList = new ArrayList<String>();

    /**
     * Bridge gate read at the top of every bridge method. It starts true so that calls made during
     * setup, such as hideHeader from initSetting, go through before any page has loaded.
     */
    private boolean mJsFlag = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Read once per fragment. A read error is swallowed and leaves JSBridge null, so page
            // loads continue without the bridge script.
            JSBridge = getFromAssets("mplus.js");
        } catch (IOException e) {

        }

        // Both share widgets are built because the device type decides later which one is shown:
        // the dialog on a pad, the popup on a phone. Each asks for its share data only when an
        // item is picked, so the current URL and the latest page-supplied info are used.
        mShareDialog = new ShareDialog.Builder(mActivity, 1, this).create(new ShareLinearlayout.OnShareListener() {
            @Override
            public ShareInfo getShareInfo(String menuItemLable) {
                ShareInfo shareInfo = new ShareInfo();
                // A null label yields a ShareInfo that holds only the current page URL; any other
                // label is looked up in getH5ShareInfo.
                if (menuItemLable == null) {
                    shareInfo.link = html5_wb.getUrl();
                } else {
                    shareInfo = getH5ShareInfo(menuItemLable);
                }
                return shareInfo;
            }
        });
        mSharePopup = new SharePopupWindow.Builder(mActivity, 1, this).create(new ShareLinearlayout.OnShareListener() {
            @Override
            public ShareInfo getShareInfo(String menuItemLable) {
                ShareInfo shareInfo = new ShareInfo();
                if (menuItemLable == null) {
                    shareInfo.link = html5_wb.getUrl();
                } else {
                    shareInfo = getH5ShareInfo(menuItemLable);
                }
                return shareInfo;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Pads and phones use different layouts with different view ids, so onViewCreated must
        // look views up with the same isPad test.
        if(ActivityUtil.isPad(mActivity)) {
            mRoot = inflater.inflate(R.layout.mobark_pad_fragment_test, container,
                    false);
        } else {
            mRoot = inflater.inflate(R.layout.mobark_fragment_test, container,
                    false);
        }

        // Drops any WebView from an earlier view. The new one is found in onViewCreated, and
        // onLoad, onPause and the script path of onCustomBackPressed check for null before using
        // it.
        html5_wb = null;
        return mRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run first, because initSetting and initWebView both read the fields it fills from
        // the arguments.
        initData();

        // The view ids differ between the pad and phone layouts chosen in onCreateView.
        if(ActivityUtil.isPad(mActivity)) {
            viewTopH5 = (RelativeLayout) view
                    .findViewById(R.id.mobark_topbar_layout_pad);
            mIvBack = (ImageView) view.findViewById(R.id.iv_html_back_pad);
            mTvClose = (TextView) view.findViewById(R.id.tv_html_close_pad);
            mTvTitle = (TextView) view.findViewById(R.id.tv_html_title_pad);
            mIvMore = (ImageView) view.findViewById(R.id.iv_html_more_pad);
            progressbar = (ProgressBar) view
                    .findViewById(R.id.mobark_content_progress_pad);
            html5_wb = (WebView) view.findViewById(R.id.html_5_webview_pad);
        } else {
            viewTopH5 = (RelativeLayout) view
                    .findViewById(R.id.mobark_topbar_layout);
            mIvBack = (ImageView) view.findViewById(R.id.iv_html_back);
            mTvClose = (TextView) view.findViewById(R.id.tv_html_close);
            mTvTitle = (TextView) view.findViewById(R.id.tv_html_title);
            mIvMore = (ImageView) view.findViewById(R.id.iv_html_more);
            progressbar = (ProgressBar) view
                    .findViewById(R.id.mobark_content_progress);
            html5_wb = (WebView) view.findViewById(R.id.html_5_webview);
        }

        // initSetting needs the views found above and may replace mH5Url and the bridge flags from
        // a menu entry. initWebView then loads the start page with those final values, so the two
        // calls cannot swap.
        initSetting();
        initWebView(view);
        setDefaultBack(false);
    }

    private void initData() {
        // The arguments are expected to be present, as getInstance always sets them; a fragment
        // built another way would throw here.
        Bundle data = getArguments();
        fromWhere = data.getInt("fromWhere", FROM_TAB);
        mH5Url = data.getString("url");
        // The argument only counts when a global policy with html5back exists; its value is then
        // the default. For example, with no policy, h5Back stays true even if getInstance passed
        // false.
        if (GlobalSet.policy != null && GlobalSet.policy.html5back != null) {
            h5Back = data.getBoolean("h5Back",
                    "1".equals(GlobalSet.policy.html5back));
        }
        hideTitle = data.getBoolean("hideTitle", false);
        hideBack = data.getBoolean("hideBack", true);
        hideClose = data.getBoolean("hideClose", true);
        hideMore = data.getBoolean("hideMore", true);
        mTitle = data.getString("title");
        mPasswordFlag = data.getBoolean("passwordflag", false);
        mJsDnsFlag = data.getString("jsdnsflag");
        // A missing flag becomes "1", which opens the bridge to every host.
        if (mJsDnsFlag == null) {
            mJsDnsFlag = "1";
        }
        // May be null when no list was passed; refreshJsFlag checks for null before iterating.
        mDnsList = data.getStringArrayList("dnslist");
    }

    private void initSetting() {
        // A tab fragment takes header, password and bridge settings from its menu entry when one
        // is found by id. Other fragments only apply the hideTitle argument.
        if (fromWhere == FROM_TAB) {
            if (getArguments() != null) {
                String menuid = getArguments().getString("menuid");
                if (StringUtil.isNotEmpty(menuid)) {
                    Menu temp = MenuUtil.getMenuById(mActivity, menuid);
                    if (temp != null) {
                        // A URL passed in the arguments wins; the menu's parameter is used only
                        // when none was given.
                        if (mH5Url == null) {
                            mH5Url = temp.getParam();
                        }
                        // Goes through the bridge method hideHeader, so it posts to the handler.
                        // On a pad tab it hides the header whether or not the menu asks for it.
                        hideHeader(temp.isTitleHide());
                        mPasswordFlag = "1".equals(temp.getPasswordFlag());
                        // The menu value replaces the argument even when it is null. A null then
                        // falls into the host list branch of refreshJsFlag, not the allow-all
                        // branch.
                        mJsDnsFlag = temp.getJsDnsFlag();
                        mDnsList = temp.getDnsList();
                    }
                }
            }
        } else {
            hideHeader(hideTitle);
        }

        // Initial visibility of the three header buttons. Bridge calls and config.xml may change
        // them later through the handler.
        if (hideBack) {
            mIvBack.setVisibility(View.GONE);
        } else {
            mIvBack.setVisibility(View.VISIBLE);
        }

        if (hideClose) {
            mTvClose.setVisibility(View.GONE);
        } else {
            mTvClose.setVisibility(View.VISIBLE);
        }

        if (hideMore) {
            mIvMore.setVisibility(View.GONE);
        } else {
            mIvMore.setVisibility(View.VISIBLE);
        }

        // An empty title is left blank here so that onReceivedTitle can fill it from the page.
        if (StringUtil.isNotEmpty(mTitle)) {
            mTvTitle.setText(mTitle);
        }

        // The header back button follows the same steps as a system back press, page listener
        // included.
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCustomBackPressed();
            }
        });

        mTvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // Uses the same pad or phone choice as the SHOW_SHARE handler code.
        mIvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ActivityUtil.isPad(mActivity)) {
                    mShareDialog.show();
                } else {
                    mSharePopup.show(mRoot);
                }
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(View view) {
        // Every @JavascriptInterface method of this fragment becomes callable from any page loaded
        // in this view, which is why each one checks mJsFlag first.
        html5_wb.addJavascriptInterface(this, "NativeObj");
        html5_wb.setDrawingCacheEnabled(true);
        WebSettings webSettings = html5_wb.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setNeedInitialFocus(false);
        webSettings.setSavePassword(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setLoadWithOverviewMode(true);

        // Consumes the static request, so a clear made by one instance is not repeated by the
        // next.
        if (needClearCashe) {
            html5_wb.clearCache(true);
            needClearCashe = false;
        }

        html5_wb.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Recomputed before the page runs any script, so bridge calls made while it loads
                // are judged by the new host and not by the previous page's.
                refreshJsFlag(url);
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ViewUtil.hideKeyboard(mActivity);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Marks that a page has loaded, so initWebView will not reload the start page and
                // onResume may send onstart.
                urlLoaded = true;
                refreshJsFlag(url);
                // The bridge script is injected before the 'plusready' event is dispatched, so
                // handlers that mplus.js or the page register are in place when the event fires.
                // The script is injected after every finish because each navigation drops it.
                html5_wb.loadUrl("javascript:" + JSBridge);
                String script_p = "var e = document.createEvent('HTMLEvents');var evt = 'plusready';e.initEvent(evt, false, true);document.dispatchEvent(e);";
                html5_wb.loadUrl("javascript:" + script_p);
                // Sends onstart once, for the first page that is not an asset placeholder.
                // Placeholders load first during a package download, so their finish events must
                // not use up this first call.
                if (!url.startsWith("file:///android_asset/") && !loaded) {
                    onLoad();
                    loaded = true;
                }
                // Runs after a freshly unzipped package loads, so the placeholder is removed from
                // back history.
                if (needClearHistory) {
                    html5_wb.clearHistory();
                    needClearHistory = false;
                }
            }
        });
        html5_wb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides and a 'clientready' event is dispatched each time; below
                // 100 the bar is shown again if needed and moved to the new value.
                if (newProgress == 100) {
                    progressbar.setVisibility(View.GONE);
                    String script_c = "var e = document.createEvent('HTMLEvents');var evt = 'clientready';e.initEvent(evt, false, true);document.dispatchEvent(e);";
                    html5_wb.loadUrl("javascript:" + script_c);
                } else {
                    if (progressbar.getVisibility() == View.GONE) {
                        progressbar.setVisibility(View.VISIBLE);
                    }
                    progressbar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // The page title is used only when no title came from the arguments or menu, and
                // the text "Loading" is ignored.
                if (!title.equals("Loading") && StringUtil.isEmpty(mTitle)) {
                    mTvTitle.setText(title);
                }
            }
        });
        if (Build.VERSION.SDK_INT >= 19) {
            // Remote debugging starts off on API 19 and above; the page can turn it on through the
            // setDebug call.
            WebView.setWebContentsDebuggingEnabled(false);
        }

        // Loads the start page only if none has finished yet in this fragment. A tab URL that
        // starts with "http", which includes https, loads directly; other tab URLs are package
        // descriptors handled by showLocalHtml5.
        if (!urlLoaded) {
            if (fromWhere == FROM_TAB) {
                if (mH5Url.startsWith("http")) {
                    html5_wb.loadUrl(ExmobiUtil.replaceValue(mPasswordFlag, mH5Url));
                } else {
                    showLocalHtml5();
                }
            } else {
                html5_wb.loadUrl(ExmobiUtil.replaceValue(mPasswordFlag, mH5Url));
            }
        }
    }

    private void refreshJsFlag(String url) {
        // "0" closes the gate and "1" opens it; any other value opens it only if the host of the
        // URL matches a pattern from mDnsList.
        if ("0".equals(mJsDnsFlag)) {
            mJsFlag = false;
        } else if ("1".equals(mJsDnsFlag)) {
            mJsFlag = true;
        } else {
            mJsFlag = false;
            String urlCache = null;
            if (url.startsWith("http://")) {
                urlCache = url.substring(7, url.length()).split("/")[0];
            } else if (url.startsWith("https://")) {
                urlCache = url.substring(8, url.length()).split("/")[0];
            }

            if (urlCache != null && mDnsList != null) {
                // Stops at the first pattern that StringUtil.wildcardMatching accepts with '*' as
                // the wildcard character.
                for (String key : mDnsList) {
                    if (StringUtil.wildcardMatching('*', key, urlCache)) {
                        mJsFlag = true;
                        break;
                    }
                }
            }

        }
    }

    private void showLocalHtml5() {
        // The descriptor is split on "&", and the second and third parts are the package id and
        // version. For example, "h5&pkg1&2.0" gives id pkg1 and version 2.0. A descriptor with
        // fewer than three parts throws here.
        String[] params = mH5Url.split("&");
        mLocalHtml5ID = params[1];
        mLocalHtml5Version = params[2];

        // No version stored for this id means the package was never unpacked, so it is downloaded.
        if (ActivityUtil
                .getPreference(mActivity, mLocalHtml5ID, DEFAULT_VALUE) == DEFAULT_VALUE) {

            showDownloading();
        } else {

            // A stored version that differs from the requested one shows the refreshing
            // placeholder and downloads again.
            if (!mLocalHtml5Version.equals(ActivityUtil.getPreference(
                    mActivity, mLocalHtml5ID, DEFAULT_VALUE))) {
                showRefreshing();
            } else {
                // The versions match, so the unpacked copy is used. Passing false means a missing
                // config.xml returns null without a failure message, and the package is downloaded
                // again instead.
                String indexHtml = initTabLocalHtml(SAVE_PATH + mLocalHtml5ID
                        + "/config.xml", false);
                if (null != indexHtml) {
                    File file = new File(SAVE_PATH + mLocalHtml5ID + indexHtml);
                    if (file.exists()) {
                        html5_wb.loadUrl("file://" + SAVE_PATH + mLocalHtml5ID
                                + indexHtml);
                    } else {
                        showDownloading();
                    }
                } else {
                    showDownloading();
                }
            }
        }
    }



    /**
     * The placeholder is loaded before the request starts, so the user sees progress while the
     * download URL is fetched.
     */
    private void showDownloading() {
        html5_wb.loadUrl(DEFAULT_DOWNLOADING_HTML5_URL);
        getLocalHtml5(mLocalHtml5ID, mLocalHtml5Version);
    }

    private void showRefreshing() {
        html5_wb.loadUrl(DEFAULT_REFRESHING_HTML5_URL);
        getLocalHtml5(mLocalHtml5ID, mLocalHtml5Version);
    }

    /**
     * Shows the message and replaces the page with the failure placeholder; it is used by every
     * step of the package chain.
     */
    private void showLoadFailed(String message) {
        Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
        html5_wb.loadUrl(DEFAULT_LOADFAILED_HTML5_URL);
    }

    /**
     * The download URL request is sent from a new thread. Any exception it throws is turned into
     * DOWNLOAD_FAILED with the exception message, so the failure placeholder is shown.
     */
    private void getLocalHtml5(final String localHtml5ID, final String localHtml5Version) {
        Log.e(TAG, "getLocalHtml5");
        new Thread() {
            public void run() {
                try {
                    GetAppDownloadUrlEvent appReq = new GetAppDownloadUrlEvent();
                    GetAppDownloadUrlRsp appRsp = new GetAppDownloadUrlRsp();
                    appReq.appid_ = localHtml5ID;
                    appReq.appVersion = localHtml5Version;
                    appReq.type = APP_TYPE_HTML5;
                    sendHttpMsg(appReq, appRsp);
                } catch (Exception ee) {
                    getmHandler().obtainMessage(DOWNLOAD_FAILED, ee.getMessage()).sendToTarget();
                }
            }
        }.start();
    }

    @Override
    public boolean onCustomBackPressed() {
        // While the page listens, only the DOM event is sent; the page decides whether to
        // navigate, and the press always counts as consumed.
        if (h5BackListenerActive) {
            String script = "var e = document.createEvent('HTMLEvents');var evt = 'backpressed';e.initEvent(evt, false, true);document.dispatchEvent(e);";
            if (html5_wb != null) {
                html5_wb.loadUrl("javascript:" + script);
            }
        } else if (h5Back) {
            if (html5_wb.canGoBack()) {
                html5_wb.goBack();
            } else {
                // A tab fragment cannot go back further, so it sends the user to the home screen
                // and keeps its activity alive. Any other fragment finishes its activity.
                if (fromWhere == FROM_TAB) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                } else {
                    mActivity.finish();
                    return false;
                }
            }
        } else if (fromWhere == FROM_TAB) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Leaves without checking history or the page listener: a tab goes to the home screen, and any
     * other fragment finishes its activity.
     */
    private void close() {
        if (fromWhere == FROM_TAB) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } else {
            mActivity.finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Sends onstart on every resume once a page has loaded, which pairs with the onstop event
        // sent in onPause. The first onstart after a load comes from onPageFinished instead.
        if (urlLoaded) {
            onLoad();
        }
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Consumes the codes posted through getmHandler(). Bridge methods, worker threads and download
     * callbacks post codes here rather than touching views or the WebView themselves.
     */
    @Override
    public void initHandler(Message msg) {
        switch (msg.what) {
            case HIDE_HEADER:
                // The visibility checks make repeated hide or show requests harmless.
                if (viewTopH5.getVisibility() == View.VISIBLE) {
                    viewTopH5.setVisibility(View.GONE);
                }
                break;
            case UN_HIDE_HEADER:
                if (viewTopH5.getVisibility() == View.GONE) {
                    viewTopH5.setVisibility(View.VISIBLE);
                }
                break;
            // Uses the app stored by openApp. The progress bar shown here is hidden by the branch
            // that receives the CheckAppInfoRsp.
            case OPEN_APP:
                showProgressBar();
                CheckAppInfoReqEvent cReq = new CheckAppInfoReqEvent();
                cReq.appid_ = currentDataInfo.appid_;
                cReq.appVersion = currentDataInfo.version_;
                cReq.apptype = currentDataInfo.apptype;
                if (params != null && params.length() > 0) {
                    cReq.scheme = params;
                }
                CheckAppInfoRsp cRsp = new CheckAppInfoRsp();
                sendHttpMsg(cReq, cRsp);
                break;
            case DOWNLOAD_SUCCESS:
                // Unzipping runs on its own thread into the package folder and reports
                // UNZIP_FINISH on success or DOWNLOAD_FAILED with the exception message.
                new Thread() {
                    public void run() {
                        File zipFile = new File(SAVE_PATH + mLocalHtml5ID
                                + "/" + mLocalHtml5ID + ".zip");

                        try {
                            ZipUtil.unZip(zipFile.getAbsolutePath(), SAVE_PATH
                                    + mLocalHtml5ID + "/");

                            getmHandler().sendEmptyMessage(UNZIP_FINISH);
                        } catch (Exception e) {
                            getmHandler().obtainMessage(DOWNLOAD_FAILED, e.getMessage()).sendToTarget();
                        }
                    }
                }.start();
                break;
            case UNZIP_FINISH:

                // The version is saved before config.xml is read, so the next showLocalHtml5
                // treats this package as current. If the config turns out to be missing, that
                // later call gets null from initTabLocalHtml and downloads again.
                ActivityUtil.savePreference(mActivity, mLocalHtml5ID, mLocalHtml5Version);
                // Passing true makes a missing config.xml show the failure message, because a
                // freshly unpacked package is expected to have one.
                String indexHtml = initTabLocalHtml(SAVE_PATH + mLocalHtml5ID
                        + "/config.xml", true);
                if (null != indexHtml) {
                    html5_wb.loadUrl("file://" + SAVE_PATH + mLocalHtml5ID + indexHtml);
                    needClearHistory = true;
                }
                break;
            case DOWNLOAD_FAILED:

                showLoadFailed((String) msg.obj);
                break;
            case SHOW_CHATVIEW:
                // Opens the chat screen from the info built by the chat bridge calls. On a pad, a
                // fragment that is not a tab then finishes its activity.
                CommonAbilities.openChat((GoMessageChatActivityInfo) msg.obj);
                if(ActivityUtil.isPad(mActivity) && fromWhere != FROM_TAB) {
                    mActivity.finish();
                }
                break;
            // Expects a CheckAppInfoRsp in msg.obj, the response type sent by OPEN_APP and
            // openAppDetail. One response can serve both: a pending openApp is passed to AppBiz,
            // then a pending detail callback either opens the detail screen or fails.
            case 1010:
                hideProgressBar();
                if (msg.obj instanceof CheckAppInfoRsp) {
                    CheckAppInfoRsp cir = (CheckAppInfoRsp) msg.obj;
                    if (cir.isOK()) {
                        if (currentDataInfo != null) {
                            AppBiz.doCheckAppBiz(mActivity, cir,
                                    currentDataInfo);
                            currentDataInfo = null;
                        }
                        // A permitted app with a detail request pending opens the pad or phone
                        // detail screen and answers success; without permission the page gets the
                        // server message as errMsg.
                        if (cir.isPermit() && openAppDetailCallBackId != -1) {
                            Map<String, Object> mapReturnValue = new HashMap<String, Object>();
                            Intent intent = new Intent();
                            if (ActivityUtil.isPad(mActivity)) {
                                intent.setClass(mActivity, AppDetailPadActivity.class);
                            } else {
                                intent.setClass(mActivity, AppDetailActivity.class);
                            }
                            intent.putExtra("appid", openAppDetailDataInfo.appid_);
                            intent.putExtra("apptype", openAppDetailDataInfo.apptype);
                            mActivity.startActivity(intent);

                            mapReturnValue.put("success", "success");
                            callbackSuccess(openAppDetailCallBackId, mapReturnValue);
                            openAppDetailCallBackId = -1;
                            break;
                        } else if (openAppDetailCallBackId != -1) {
                            Map<String, Object> mapReturnValue = new HashMap<String, Object>();

                            mapReturnValue.put("errMsg", cir.getResultmessage());
                            callbackFail(openAppDetailCallBackId, mapReturnValue);
                            openAppDetailCallBackId = -1;
                            break;
                        }
                    } else {
                        // A failed check shows the server message and answers any pending detail
                        // callback with an empty failure payload.
                        String resultmessage = cir.getResultmessage();
                        showToast(resultmessage);
                        if (openAppDetailCallBackId != -1) {
                            Map<String, Object> mapReturnValue = new HashMap<String, Object>();
                            callbackFail(openAppDetailCallBackId, mapReturnValue);
                            openAppDetailCallBackId = -1;
                        }
                    }
                }
                break;
            case 1028:
                // Expects the GetAppDownloadUrlRsp requested by getLocalHtml5. A missing URL, or
                // one of at most one character after trimming, counts as failure.
                if (msg.obj instanceof GetAppDownloadUrlRsp) {
                    GetAppDownloadUrlRsp cir = (GetAppDownloadUrlRsp) msg.obj;

                    if (cir.isOK()) {

                        if (cir.downloadurl == null
                                || cir.downloadurl.trim().length() <= 1) {
                            showLoadFailed(Utils
                                    .getString(R.string.h5_error_getdownloadurl_failed));
                        } else {
                            // Makes sure the package folder and an empty zip file exist before the
                            // download writes to that path.
                            File file = new File(SAVE_PATH + mLocalHtml5ID
                                    + "/" + mLocalHtml5ID + ".zip");

                            if (!file.getParentFile().exists()) {
                                if (file.getParentFile().mkdirs()) {
                                    try {
                                        file.createNewFile();
                                    } catch (IOException e) {
                                        showLoadFailed(e.getMessage());
                                    }
                                }
                            } else if (!file.exists()) {
                                try {
                                    file.createNewFile();
                                } catch (IOException e) {
                                    showLoadFailed(e.getMessage());
                                }
                            }


                            FinalHttp fh = new FinalHttp();

                            String downloadUrl;

                            if (cir.downloadurl.startsWith("info")) {
                                OaSetInfo settinfo = Global.getInstance().getSettinfo();
                                String ipDomain = settinfo.getIp();
                                int port = settinfo.getPort();
                                downloadUrl = "https://" + ipDomain + ":" + port + "/clientdownload?" + cir.downloadurl;
                            } else {
                                downloadUrl = cir.downloadurl;
                            }


                            fh.download(
                                    downloadUrl,
                                    SAVE_PATH + mLocalHtml5ID + "/" + mLocalHtml5ID
                                            + ".zip", false, new AjaxCallBack<File>() {

                                        @Override
                                        public void onLoading(long count,
                                                              long current) {

                                        }

                                        // Success continues the chain at DOWNLOAD_SUCCESS; failure
                                        // posts DOWNLOAD_FAILED with the library's message for the
                                        // failure placeholder.
                                        @Override
                                        public void onSuccess(File t,
                                                              Header[] headers) {
                                            getmHandler().sendEmptyMessage(
                                                    DOWNLOAD_SUCCESS);
                                        }

                                        @Override
                                        public void onFailure(Throwable t,
                                                              String strMsg) {
                                            super.onFailure(t, strMsg);
                                            Message msg = new Message();
                                            msg.what = DOWNLOAD_FAILED;
                                            msg.obj = strMsg;
                                            getmHandler().sendMessage(msg);
                                        }

                                    });
                        }
                    } else {
                        // The server refused the request. Its message, if any, is shown, and the
                        // page stays on the placeholder that was already loaded.
                        String resultmessage = cir.getResultmessage();
                        if (StringUtil.isNotEmpty(resultmessage)) {
                            Toast.makeText(mActivity, resultmessage,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case HIDE_BACK:
                mIvBack.setVisibility(View.GONE);
                break;
            case SHOW_BACK:
                mIvBack.setVisibility(View.VISIBLE);
                break;
            case HIDE_CLOSE:
                // Close button requests are ignored for tab fragments, so the close button there
                // stays as initSetting left it.
                if (fromWhere != FROM_TAB) {
                    mTvClose.setVisibility(View.GONE);
                    mTvClose.postInvalidate();
                }
                break;
            case HIDE_MORE:
                mIvMore.setVisibility(View.GONE);
                break;
            case SHOW_MORE:
                mIvMore.setVisibility(View.VISIBLE);
                break;
            case SHOW_CLOSE:
                if (fromWhere != FROM_TAB) {
                    mTvClose.setVisibility(View.VISIBLE);
                    mTvClose.postInvalidate();
                }
                break;
            // "1" turns remote debugging on and any other string turns it off, then the page's
            // callback in arg1 gets success. setDebug already failed calls below API 19, so the
            // version check here only guards the call.
            case SET_DEBUG:
                Map<String, Object> mapReturnValue = new HashMap<String, Object>();
                if (Build.VERSION.SDK_INT >= 19) {
                    WebView.setWebContentsDebuggingEnabled(((String)msg.obj).equals("1") ? true : false);
                }
                mapReturnValue.put("success", "success");
                callbackSuccess(msg.arg1, mapReturnValue);
                break;
            case SHOW_SHARE:
                if(ActivityUtil.isPad(mActivity)) {
                    mShareDialog.show();
                } else {
                    mSharePopup.show(mRoot);
                }
                break;
            // Carries the PhotoSelecter result from its callback thread. Success returns the
            // picked paths as localIds, and a cancel returns errMsg "cancel"; arg1 holds the
            // page's callback id.
            case CHOOSE_PHOTO:
                Map<String, Object> choosePhotoReturnValue = new HashMap<String, Object>();
                ChooseImageCache cache = (ChooseImageCache)msg.obj;
                if(cache.success) {
                    choosePhotoReturnValue.put("localIds", cache.paths);
                    callbackSuccess(msg.arg1, choosePhotoReturnValue);
                } else {
                    choosePhotoReturnValue.put("errMsg", "cancel");
                    callbackFail(msg.arg1, choosePhotoReturnValue);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the package's config.xml, applies its button and header flags, and returns "/"
     * followed by the indexhtml value. For example, indexhtml "www/index.html" returns
     * "/www/index.html", which callers append to SAVE_PATH + id. A missing file returns null, and
     * flagEnd only decides whether that is reported.
     */
    private String initTabLocalHtml(String path, boolean flagEnd) {
        String indexPath = null;
        XmlNode xNode = new XmlNode();
        File file = new File(path);
        if (file.exists()) {
            try {
                InputStream in = new FileInputStream(file);
                xNode.loadInputStream(in);

                // Each button flag is "1" to hide and anything else to show, and the change is
                // posted through the handler.
                if ("1".equals(xNode
                        .selectSingleNodeText("hiddenbackbutton"))) {
                    hideBackButton();
                } else {
                    showBackButton();
                }
                if ("1".equals(xNode
                        .selectSingleNodeText("hiddenmenubutton"))) {
                    hideOptionButton();
                } else {
                    showOptionButton();
                }
                if ("1".equals(xNode
                        .selectSingleNodeText("hiddenclosebutton"))) {
                    hideCloseButton();
                } else {
                    showCloseButton();
                }
                // The header is only ever hidden here; a value other than "1" leaves it as it was.
                if ("1".equals(xNode
                        .selectSingleNodeText("hiddentitlebutton"))) {
                    getmHandler().sendEmptyMessage(HIDE_HEADER);
                }
                indexPath = "/" + xNode.selectSingleNodeText("indexhtml");

            } catch (FileNotFoundException e) {
                showLoadFailed(e.getMessage());
            }
        } else {
            if (flagEnd) {
                showLoadFailed(Utils
                        .getString(R.string.h5_error_config_not_exist));
            }
        }

        return indexPath;
    }

    /**
     * Reads the asset line by line and adds "\n" after each line, so any line ending becomes "\n"
     * and a non-empty result ends with one.
     */
    private String getFromAssets(String fileName) throws IOException {
        InputStream in = getResources().getAssets().open(fileName);
        StringBuffer buffer = new StringBuffer();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line = reader.readLine();
        while (line != null) {
            buffer.append(line);
            buffer.append("\n");
            line = reader.readLine();
        }
        reader.close();
        in.close();
        return buffer.toString();
    }

    // ------------------onStart onStop------------------------
    public void onLoad() {
        // Dispatches an 'onstart' DOM event to the page. It is called on the first real page
        // finish and on each later resume.
        String script = "var e = document.createEvent('HTMLEvents');var evt = 'onstart';e.initEvent(evt, false, true);document.dispatchEvent(e);";
        if (html5_wb != null) {
            html5_wb.loadUrl("javascript:" + script);
        }
    }

    @Override
    public void onPause() {
        // Pairs with onLoad: the page receives 'onstop' whenever the fragment pauses.
        super.onPause();
        String script = "var e = document.createEvent('HTMLEvents');var evt = 'onstop';e.initEvent(evt, false, true);document.dispatchEvent(e);";
        if (html5_wb != null) {
            html5_wb.loadUrl("javascript:" + script);
        }
    }

    @JavascriptInterface
    public void openApp(String type, String appId, String params) {
        if (!mJsFlag) {
            return;
        }
        String appType = "0".equals(type) ? "2" : "1".equals(type) ? "1" : "4";
        this.params = params;
        currentDataInfo = AppManager.getInstance().getApp(appId, appType);
        if (currentDataInfo != null) {
            getmHandler().sendEmptyMessage(OPEN_APP);
        } else {
            showToast(Utils.getString(R.string.h5_error_app_not_exist));
        }
    }

    @JavascriptInterface
    public int isInstalled(String type, String appId) {
        if (!mJsFlag) {
            return -999;
        }
        String appType = "0".equals(type) ? "2" : "1".equals(type) ? "1" : "4";
        currentDataInfo = AppManager.getInstance().getApp(appId, appType);
        if (currentDataInfo != null) {
            return 0;
        } else {
            return -1;
        }
    }

    @JavascriptInterface
    public String getUserName() {
        if (!mJsFlag) {
            return "";
        }
        PersonInfo personInfo = Global.getInstance().getPersonInfo();
        return personInfo.getAccount();
    }

    @JavascriptInterface
    public String getPassWord() {
        if (!mJsFlag) {
            return "";
        }
        if (mPasswordFlag) {
            PersonInfo personInfo = Global.getInstance().getPersonInfo();
            return personInfo.getPassword();
        } else {
            return "";
        }
    }

    @JavascriptInterface
    public String getEcid() {
        if (!mJsFlag) {
            return "";
        }
        OaSetInfo settinfo = Global.getInstance().getSettinfo();
        return settinfo.getEcid();
    }

    @JavascriptInterface
    public String getToken() {
        if (!mJsFlag) {
            return "";
        }
        return GlobalSet.secrettoken;
    }

    @JavascriptInterface
    public void hideHeader(boolean isHidden) {
        if (!mJsFlag) {
            return;
        }
        if (ActivityUtil.isPad(mActivity) && fromWhere == FROM_TAB) {
            getmHandler().sendEmptyMessage(HIDE_HEADER);
        } else {
            if (isHidden) {
                getmHandler().sendEmptyMessage(HIDE_HEADER);
            } else {
                getmHandler().sendEmptyMessage(UN_HIDE_HEADER);
            }
        }
    }

    public String getPhoneType() {
        // Returns "0" while the gate is open.
        if (!mJsFlag) {
            return "";
        }
        return "0";
    }

    @JavascriptInterface
    public void nativeCall(String functionName, int callbackId,
                           String jsonParamValue) {
        if (!mJsFlag) {
            return;
        }
        if ("config".equals(functionName)) {
            config(jsonParamValue);
        } else if ("chooseImage".equals(functionName)) {
            chooseImage(callbackId, jsonParamValue);
        } else if ("previewImage".equals(functionName)) {
            previewImage(jsonParamValue);
        } else if ("uploadImage".equals(functionName)) {
            uploadImage(callbackId, jsonParamValue);
        } else if ("downloadImage".equals(functionName)) {
            downloadImage(callbackId, jsonParamValue);
        } else if ("openLocation".equals(functionName)) {
            openLocation(jsonParamValue);
        } else if ("getLocation".equals(functionName)) {
            getLocation(callbackId);
        } else if ("chooseLocation".equals(functionName)) {
            chooseLocation(callbackId, jsonParamValue);
        } else if ("getOrgName".equals(functionName)) {
            getOrgName(callbackId, jsonParamValue);

        } else if ("getOrgGroups".equals(functionName)) {
            getOrgGroups(callbackId, jsonParamValue);

        } else if ("getOrgMembers".equals(functionName)) {
            getOrgMembers(callbackId, jsonParamValue);
        } else if ("getOrgGroupsAndMembers".equals(functionName)) {
            getOrgGroupsAndMembers(callbackId, jsonParamValue);

        } else if ("searchOrgMembers".equals(functionName)) {
            searchOrgMembers(callbackId, jsonParamValue);
        } else if ("getMemberDetails".equals(functionName)) {
            getMemberDetails(callbackId, jsonParamValue);
        } else if ("getUserGroups".equals(functionName)) {
            getUserGroups(callbackId);
        } else if ("getUserGroupMembers".equals(functionName)) {
            getUserGroupMembers(callbackId, jsonParamValue);
        } else if ("getUserGroupId".equals(functionName)) {
            getUserGroupId(callbackId);
        } else if ("goToUserInfo".equals(functionName)) {
            goToUserInfo();
        } else if ("sendMessage".equals(functionName)) {
            sendMessage(callbackId, jsonParamValue, false);
        } else if ("getNetworkType".equals(functionName)) {
            getNetworkType(callbackId);
        } else if ("getDeviceType".equals(
                functionName)) {
            getDeviceType(callbackId);
        } else if ("hideCloseButton".equals(functionName)) {
            hideCloseButton();
        } else if ("showCloseButton"
                .equals(functionName)) {
            showCloseButton();
        } else if ("hideBackButton".equals(functionName)) {
            hideBackButton();
        } else if ("showBackButton".equals(functionName)) {
            showBackButton();
        } else if ("hideOptionButton".equals(functionName)) {
            hideOptionButton();
        } else if ("showOptionButton".equals(functionName)) {
            showOptionButton();
        } else if ("closeWindow".equals(functionName)) {
            closeWindow();
        } else if ("hideMenuItems".equals(functionName)) {
            hideMenuItems(jsonParamValue);
        } else if ("showMenuItems".equals(functionName)) {
            showMenuItems(jsonParamValue);
        } else if ("hideAllMenuItem".equals(functionName)) {
            hideAllMenuItem();
        } else if ("showAllMenuItem".equals(functionName)) {
            showAllMenuItem();
        } else if ("backPage".equals(functionName)) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backPage();
                }
            });
        } else if ("canBack".equals(functionName)) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    canBack(callbackId);
                }
            });
        } else if ("hideHeader".equals(functionName)) {
            hideHeader();
        } else if ("showHeader"
                .equals(functionName)) {
            showHeader();
        } else if ("showShare".equals(functionName)) {
            showShare();
        } else if ("scanQRCode".equals(
                functionName)) {
            scanQRCode(callbackId);
        } else if ("callPhone".equals(functionName)) {
            callPhone(callbackId, jsonParamValue);
        } else if ("showMessage".equals(functionName)) {
            showMessage(callbackId, jsonParamValue);
        } else if ("getUserName".equals(functionName)) {
            getUserName(callbackId);
        } else if ("setBackListener".equals(functionName)) {
            setH5BackListener(jsonParamValue);
        } else if ("onMenuShareTimeline"
                .equals(functionName)) {
            onMenuShareTimeline(callbackId, jsonParamValue);
        } else if ("onMenuShareAppMessage".equals(functionName)) {
            onMenuShareAppMessage(callbackId, jsonParamValue);
        } else if ("onMenuShareQQ".equals(functionName)) {
            onMenuShareQQ(callbackId, jsonParamValue);
        } else if ("onMenuShareSinaWeibo".equals(functionName)) {
            onMenuShareSinaWeibo(callbackId, jsonParamValue);
        } else if ("onMenuShareQZone"
                .equals(functionName)) {
            onMenuShareQZone(callbackId, jsonParamValue);
        } else if ("startEmail".equals(functionName)) {
            startEmail(callbackId);
        } else if ("openAppDetail".equals(functionName)) {
            openAppDetail(callbackId, jsonParamValue);
        } else if ("getUserGroupFullId".equals(functionName)) {
            getUserGroupFullId(callbackId);
        } else if ("getBase64ImageFromId".equals(functionName)) {
            getBase64ImageFromId(callbackId, jsonParamValue);
        } else if ("getImType".equals(functionName)) {
            getImType(callbackId);
        } else if ("sendChatMessage".equals(functionName)) {
            sendChatMessage(callbackId, jsonParamValue);
        } else if ("sendGroupMessage".equals(functionName)) {
            sendGroupMessage(callbackId, jsonParamValue);
        } else if ("showChatMessage".equals(functionName)) {
            showChatMessage(callbackId, jsonParamValue);
        } else if ("showGroupMessage".equals(functionName)) {
            showGroupMessage(callbackId, jsonParamValue);
        } else if ("openWithBrowser".equals(functionName)) {
            openWithBrowser(callbackId, jsonParamValue);
        } else if ("setDebug".equals(functionName)) {
            setDebug(callbackId, jsonParamValue);
        } else if ("openThirdApp".equals(functionName)) {
            openThirdApp(callbackId, jsonParamValue);
        }
    }

    /**
     * The appid is a package name handed to CommonAbilities.openThirdApp. A false result becomes
     * "no application found", and a missing key fails with the JSON error message.
     */
    private void openThirdApp(int callbackId, String jsonParamValue) {
        Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonObject = new JSONObject(jsonParamValue);
            String packageName = jsonObject.getString("appid");
            if(CommonAbilities.openThirdApp(mActivity, packageName)) {
                mapReturnValue.put("success", "success");
                callbackSuccess(callbackId, mapReturnValue);
            } else {
                mapReturnValue.put("errMsg", "no application found");
                callbackFail(callbackId, mapReturnValue);
            }
        } catch (Exception e) {
            mapReturnValue.put("errMsg", e.getMessage());
            callbackFail(callbackId, mapReturnValue);
        }
    }

    /**
     * Checks the API level here so pages below 19 get an immediate failure. On 19 and above, the
     * switch itself happens in the SET_DEBUG handler step, which then answers the callback.
     */
    private void setDebug(int callbackId, String jsonParamValue) {
        Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonObject = new JSONObject(jsonParamValue);
            String isDebug = jsonObject.getString("isDebug");
            if(Build.VERSION.SDK_INT >= 19) {
                Message msg = new Message();
                msg.what = SET_DEBUG;
                msg.obj = isDebug;
                msg.arg1 = callbackId;
                getmHandler().sendMessage(msg);
            } else {
                mapReturnValue.put("errMsg", "android sdk version too low");
                callbackFail(callbackId, mapReturnValue);
            }
        } catch (Exception e) {
            mapReturnValue.put("errMsg", e.getMessage());
            callbackFail(callbackId, mapReturnValue);
        }
    }

    /**
     * Opens the URL with ACTION_VIEW. If no activity can handle it, startActivity throws and the
     * page gets the exception message.
     */
    private void openWithBrowser(int callbackId, String jsonParamValue) {
        Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonObject = new JSONObject(jsonParamValue);
            String url = jsonObject.getString("url");

            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);

            mapReturnValue.put("success", "success");
            callbackSuccess(callbackId, mapReturnValue);
        } catch (Exception e) {
            mapReturnValue.put("errMsg", e.getMessage());
            callbackFail(callbackId, mapReturnValue);
        }
    }

    /**
     * Needs the "im" licensed module. Group accounts are prefixed with "g" when missing: "123"
     * becomes "g123", and "g123" stays as it is. Success is reported right after SHOW_CHATVIEW is
     * posted, before the chat screen opens.
     */
    private void showGroupMessage(final int callbackId, String jsonParamValue) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        if(!MenuUtil.isLicenseModule(mActivity, "im")) {
            mapReturnValue.put("errMsg", "im login error");
            callbackFail(callbackId, mapReturnValue);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(jsonParamValue);
                String imAccount;
                if(jsonObject.getString("imaccount").startsWith("g")) {
                    imAccount = jsonObject.getString("imaccount");
                } else {
                    imAccount = "g" + jsonObject.getString("imaccount");
                }

                final String name = jsonObject.getString("name");
                CommonAbilities.imAuthentication(true, imAccount, new CommonAbilities.CommonAbilityCallBack() {
                    @Override
                    public void onCallBack(boolean success, String resultMessage, ResultHolder holder) {
                        if(success) {
                            boolean bDisturb = YuntxImUtil.IsNoDisturb(imAccount);
                            GoMessageChatActivityInfo gochatinfo = new GoMessageChatActivityInfo( true, "", "", name, imAccount);
                            gochatinfo.setDisturb(bDisturb);
                            Message msg = new Message();
                            msg.what = SHOW_CHATVIEW;
                            msg.obj = gochatinfo;
                            getmHandler().sendMessage(msg);
                            mapReturnValue.put("success", "success");
                            callbackSuccess(callbackId, mapReturnValue);
                        } else {
                            mapReturnValue.put("errMsg", "im authentication failed");
                            callbackFail(callbackId, mapReturnValue);
                        }
                    }
                });
            } catch (Exception e) {
                mapReturnValue.put("errMsg", e.getMessage());
                callbackFail(callbackId, mapReturnValue);
            }
        }
    }

    /**
     * Same as showGroupMessage for a single account, which is used without a prefix.
     */
    private void showChatMessage(final int callbackId, String jsonParamValue) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        if(!MenuUtil.isLicenseModule(mActivity, "im")) {
            mapReturnValue.put("errMsg", "im login error");
            callbackFail(callbackId, mapReturnValue);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(jsonParamValue);
                final String imAccount = jsonObject.getString("imaccount");
                final String name = jsonObject.getString("name");
                CommonAbilities.imAuthentication(false, imAccount, new CommonAbilities.CommonAbilityCallBack() {
                    @Override
                    public void onCallBack(boolean success, String resultMessage, ResultHolder holder) {
                        if(success) {
                            boolean bDisturb = YuntxImUtil.IsNoDisturb(imAccount);
                            GoMessageChatActivityInfo gochatinfo = new GoMessageChatActivityInfo( false, "", imAccount, name, "");
                            gochatinfo.setDisturb(bDisturb);
                            Message msg = new Message();
                            msg.what = SHOW_CHATVIEW;
                            msg.obj = gochatinfo;
                            getmHandler().sendMessage(msg);
                            mapReturnValue.put("success", "success");
                            callbackSuccess(callbackId, mapReturnValue);
                        } else {
                            mapReturnValue.put("errMsg", "im authentication failed");
                            callbackFail(callbackId, mapReturnValue);
                        }
                    }
                });
            } catch (Exception e) {
                mapReturnValue.put("errMsg", e.getMessage());
                callbackFail(callbackId, mapReturnValue);
            }
        }
    }

    /**
     * Adds the group prefix as showGroupMessage does. When the IM core is not fhim, the work goes
     * to sendMessage with isGroup true; otherwise it authenticates and sends the text through
     * ImCoreHelperManger.
     */
    private void sendGroupMessage(final int callbackId, String jsonParamValue) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        if(!MenuUtil.isLicenseModule(mActivity, "im")) {
            mapReturnValue.put("errMsg", "im login error");
            callbackFail(callbackId, mapReturnValue);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(jsonParamValue);
                String imAccount;
                if(jsonObject.getString("imaccount").startsWith("g")) {
                    imAccount = jsonObject.getString("imaccount");
                } else {
                    imAccount = "g" + jsonObject.getString("imaccount");
                }

                final String groupAccount = imAccount;
                final String message = jsonObject.getString("message");
                if(!ImCoreHelperManger.isFhim) {
                    sendMessage(callbackId, jsonParamValue, true);
                } else {
                    CommonAbilities.imAuthentication(true, imAccount, new CommonAbilities.CommonAbilityCallBack() {
                        @Override
                        public void onCallBack(boolean success, String resultMessage, ResultHolder holder) {
                            if(success) {
                                // The limit is 2047 characters, so a message of 2048 characters
                                // fails before anything is sent.
                                if(message.length() > 2047) {
                                    mapReturnValue.put("errMsg", "message too long");
                                    callbackFail(callbackId, mapReturnValue);
                                } else {
                                    ImCoreHelperManger.getInstance().sendMessage_Text_html(groupAccount, message, new SendMessageListener() {
                                        @Override
                                        public void onSuccess() {
                                            mapReturnValue.put("sendGroupMessage", "success");
                                            callbackSuccess(callbackId, mapReturnValue);
                                        }

                                        @Override
                                        public void onFailed(String errmsg) {
                                            mapReturnValue.put("errMsg", errmsg);
                                            callbackFail(callbackId, mapReturnValue);
                                        }
                                    });
                                }
                            } else {
                                mapReturnValue.put("errMsg", "im authentication failed");
                                callbackFail(callbackId, mapReturnValue);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                mapReturnValue.put("errMsg", e.getMessage());
                callbackFail(callbackId, mapReturnValue);
            }
        }
    }

    /**
     * Single-account form of sendGroupMessage: no prefix, and sendMessage is called with isGroup
     * false on the non-fhim path.
     */
    private void sendChatMessage(final int callbackId, String jsonParamValue) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        if(!MenuUtil.isLicenseModule(mActivity, "im")) {
            mapReturnValue.put("errMsg", "im login error");
            callbackFail(callbackId, mapReturnValue);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(jsonParamValue);
                final String imAccount = jsonObject.getString("imaccount");
                final String message = jsonObject.getString("message");
                if(!ImCoreHelperManger.isFhim) {
                    sendMessage(callbackId, jsonParamValue, false);
                } else {
                    CommonAbilities.imAuthentication(false, imAccount, new CommonAbilities.CommonAbilityCallBack() {
                        @Override
                        public void onCallBack(boolean success, String resultMessage, ResultHolder holder) {
                            if(success) {
                                if(message.length() > 2047) {
                                    mapReturnValue.put("errMsg", "message too long");
                                    callbackFail(callbackId, mapReturnValue);
                                } else {
                                    ImCoreHelperManger.getInstance().sendMessage_Text_html(imAccount, message, new SendMessageListener() {
                                        @Override
                                        public void onSuccess() {
                                            mapReturnValue.put("sendChatMessage", "success");
                                            callbackSuccess(callbackId, mapReturnValue);
                                        }

                                        @Override
                                        public void onFailed(String errmsg) {
                                            mapReturnValue.put("errMsg", errmsg);
                                            callbackFail(callbackId, mapReturnValue);
                                        }
                                    });
                                }
                            } else {
                                mapReturnValue.put("errMsg", "im authentication failed");
                                callbackFail(callbackId, mapReturnValue);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                mapReturnValue.put("errMsg", e.getMessage());
                callbackFail(callbackId, mapReturnValue);
            }
        }
    }

    /**
     * Returns "0" when the IM core is fhim and "1" otherwise, after the same license check as the
     * chat calls.
     */
    private void getImType(int callbackId) {
        Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        if(!MenuUtil.isLicenseModule(mActivity, "im")) {
            mapReturnValue.put("errMsg", "im login error");
            callbackFail(callbackId, mapReturnValue);
        } else {
            mapReturnValue.put("imType", ImCoreHelperManger.isFhim ? "0" : "1");
            callbackSuccess(callbackId, mapReturnValue);
        }
    }

    /**
     * Missing or empty maxLength and pwidth become -1, and non-numeric values fail through the
     * outer catch. With maxLength of -1 or 0 the file is decoded at full size; otherwise it is
     * decoded at the given width and compressed to maxLength by ImageUtil. The bitmap is then
     * re-encoded as JPEG at quality 100 and Base64 encoded.
     */
    private void getBase64ImageFromId(int callbackId, String jsonParamValue) {
        Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonObject = new JSONObject(jsonParamValue);
            String localId = jsonObject.getString("localId");
            int maxLength = jsonObject.optString("maxLength").length() > 0 ? Integer.parseInt(jsonObject.optString("maxLength")) : -1;
            int width = jsonObject.optString("pwidth").length() > 0 ? Integer.parseInt(jsonObject.optString("pwidth")) : -1;
            Bitmap bitmap;
            if(maxLength == -1 || maxLength == 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                bitmap = BitmapFactory.decodeFile(localId, options);
            } else {
                bitmap = ImageUtil.compressBitmap(ImageUtil.decodeBitmap(localId, width), maxLength);
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress( Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] buffer = baos.toByteArray();
            String base64Image = new String(Base64Util.encode(buffer));

            mapReturnValue.put("base64Image", base64Image);
            mapReturnValue.put("base64ImageType", "jpeg");
            callbackSuccess(callbackId, mapReturnValue);
        } catch (Exception e) {
            mapReturnValue.put("errMsg", e.getMessage());
            callbackFail(callbackId, mapReturnValue);
        }
    }

    /**
     * Fails with "MOS UNINIT" while GlobalConfig.groupfullid is still null.
     */
    private void getUserGroupFullId(int callbackId) {
        Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        if(GlobalConfig.groupfullid != null) {
            mapReturnValue.put("groupFullId", GlobalConfig.groupfullid);
            callbackSuccess(callbackId, mapReturnValue);
        } else {
            mapReturnValue.put("errMsg", "MOS UNINIT");
            callbackFail(callbackId, mapReturnValue);
        }
    }

    /**
     * Stores the target and the pending callback, then sends a check with version "1.0"; the
     * answer comes back in the CheckAppInfoRsp branch of initHandler. currentDataInfo is not set
     * here, so that branch calls AppBiz only if an openApp call is also pending. Bad JSON is
     * swallowed and the page gets no answer.
     */
    private void openAppDetail(int callbackId, String jsonParamValue) {
        try {
            openAppDetailDataInfo = new AppDataInfo();
            JSONObject jsonObject = new JSONObject(jsonParamValue);
            openAppDetailDataInfo.appid_ = jsonObject.optString("appid");
            openAppDetailDataInfo.apptype = jsonObject.optString("apptype");
            openAppDetailCallBackId = callbackId;
            CheckAppInfoReqEvent cReq = new CheckAppInfoReqEvent();
            cReq.appid_ = openAppDetailDataInfo.appid_;
            cReq.apptype = openAppDetailDataInfo.apptype;
            cReq.appVersion = "1.0";
            CheckAppInfoRsp cRsp = new CheckAppInfoRsp();
            sendHttpMsg(cReq, cRsp);
        } catch (JSONException e) {

        }
    }

    private void startEmail(int callbackId) {
        Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        String fullMatch = "";
        String halfMatch = "";
        // Collects installed package names that end with, or merely contain, one of three
        // mail-related suffixes, joined by ";". For example, "a.android.email" goes into both
        // lists, while "a.android.emailx" only goes into halfMatch.
        List<PackageInfo> packages = mActivity.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for(PackageInfo packageInfo : packages) {
            if(packageInfo.packageName.endsWith(".android.email") || packageInfo.packageName.endsWith(".android.mail") || packageInfo.packageName.endsWith(".android.gm")) {
                fullMatch = fullMatch + packageInfo.packageName + ";";
            }

            if(packageInfo.packageName.contains(".android.email") || packageInfo.packageName.contains(".android.mail") || packageInfo.packageName.contains(".android.gm")) {
                halfMatch = halfMatch + packageInfo.packageName + ";";
            }
        }

        if(fullMatch.length() < 1 && halfMatch.length() < 1) {
            mapReturnValue.put("errMsg", "EmailAPP not found");
            callbackFail(callbackId, mapReturnValue);
        } else {
            // Exact matches are tried first. The first name that launches answers success with an
            // empty payload and returns; each name that throws sends a failure callback and the
            // loop moves on.
            if(fullMatch.length() > 1) {
                List<String> fullMatchList = Arrays.asList(fullMatch.split(";"));
                for(String packageName : fullMatchList) {
                    try {
                        Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(packageName);
                        startActivity(intent);
                        callbackSuccess(callbackId, mapReturnValue);
                        return;
                    } catch (Exception e) {
                        mapReturnValue.put("errMsg", e.getMessage());
                        callbackFail(callbackId, mapReturnValue);
                    }
                }
            }

            if(halfMatch.length() > 1) {
                List<String> halfMatchList = Arrays.asList(halfMatch.split(";"));
                for(String packageName : halfMatchList) {
                    try {
                        Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(packageName);
                        startActivity(intent);
                        callbackSuccess(callbackId, mapReturnValue);
                        return;
                    } catch (Exception e) {
                        mapReturnValue.put("errMsg", e.getMessage());
                        callbackFail(callbackId, mapReturnValue);
                    }
                }
            }
        }
    }

    /**
     * Stores the page's share data and callback id; optString gives "" for missing keys. Invalid
     * JSON leaves the previous values in place, and no callback is sent.
     */
    private void onMenuShareQZone(int callbackId, String jsonParamValue) {
        try {
            JSONObject jsonObject = new JSONObject(jsonParamValue);
            qZoneShareInfo.callBackId = callbackId;
            qZoneShareInfo.title = jsonObject.optString("title");
            qZoneShareInfo.desc = jsonObject.optString("desc");
            qZoneShareInfo.imgUrl = jsonObject.optString("imgUrl");
            qZoneShareInfo.link = jsonObject.optString("link");
        } catch (JSONException e) {

        }
    }

    /**
     * Same storage pattern as onMenuShareQZone, for the Sina Weibo share data.
     */
    private void onMenuShareSinaWeibo( int callbackId, String jsonParamValue) {
        try {
            JSONObject jsonObject = new JSONObject(jsonParamValue);
            sinaWeiboShareInfo.callBackId = callbackId;
            sinaWeiboShareInfo.title = jsonObject.optString("title");
            sinaWeiboShareInfo.desc = jsonObject.optString("desc");
            sinaWeiboShareInfo.imgUrl = jsonObject.optString("imgUrl");
            sinaWeiboShareInfo.link = jsonObject.optString("link");
        } catch (JSONException e) {

        }
    }

    /**
     * Same storage pattern, for the QQ share data.
     */
    private void onMenuShareQQ( int callbackId, String jsonParamValue) {
        try {
            JSONObject jsonObject = new JSONObject(jsonParamValue);
            qqShareInfo.callBackId = callbackId;
            qqShareInfo.title = jsonObject.optString("title");
            qqShareInfo.desc = jsonObject.optString("desc");
            qqShareInfo.imgUrl = jsonObject.optString("imgUrl");
            qqShareInfo.link = jsonObject.optString("link");
        } catch (JSONException e) {

        }
    }

    /**
     * Stores the message share data, which also carries type and dataUrl fields that the other
     * share targets do not have.
     */
    private void onMenuShareAppMessage( int callbackId, String jsonParamValue) {
        try {
            JSONObject jsonObject = new JSONObject(jsonParamValue);
            weChatShareInfo.callBackId = callbackId;
            weChatShareInfo.title = jsonObject.optString("title");
            weChatShareInfo.desc = jsonObject.optString("desc");
            weChatShareInfo.imgUrl = jsonObject.optString("imgUrl");
            weChatShareInfo.link = jsonObject.optString("link");
            weChatShareInfo.type = jsonObject.optString("type");
            weChatShareInfo.dataUrl = jsonObject.optString("dataUrl");
        } catch (JSONException e) {

        }
    }

    /**
     * Timeline share data has no desc field, so only title, image and link are stored.
     */
    private void onMenuShareTimeline( int callbackId, String jsonParamValue) {
        try {
            JSONObject jsonObject = new JSONObject(jsonParamValue);
            timeLineShareInfo.callBackId = callbackId;
            timeLineShareInfo.title = jsonObject.optString("title");
            timeLineShareInfo.imgUrl = jsonObject.optString("imgUrl");
            timeLineShareInfo.link = jsonObject.optString("link");
        } catch (JSONException e) {

        }
    }

    /**
     * Saves the access id that uploadImage and downloadImage send as a header; invalid JSON or a
     * missing key leaves the previous value.
     */
    private void config( String jsonParamValue) {
        try {
            JSONObject jsonObject = new JSONObject(jsonParamValue);
            accessId = jsonObject.getString("accessid");
        } catch (JSONException e) {

        }
    }

    /**
     * Shows an action sheet for the sources listed in sourceType, or skips it when showOption is
     * "0" and there is one source. The max is clamped to 1 to 9: 0, negative numbers or 12 become
     * 9, and 3 stays 3. A single source other than "album" opens the camera, and zero or three or
     * more sources show a sheet with only the cancel item.
     */
    private void chooseImage( final int callbackId, String jsonParamValue) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            final ArrayList<String> sources = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(jsonParamValue);
            JSONArray sourceType = jsonObject.getJSONArray("sourceType");
            String showOption = jsonObject.optString("showOption");
            int count = jsonObject.optInt("max");
            if(count <= 0 || count > 9) {
                count = 9;
            }
            final int maxSize = count;
            for(int i = 0; i < sourceType.length(); i++) {
                sources.add(sourceType.getString(i));
            }

            ActionSheet menuView = new ActionSheet(mActivity);
            menuView.setCancelButtonTitle(Utils.getString(R.string.item_cancel));

            if (sources.size() == 1) {
                if (sources.contains("album")) {
                    if ("0".equals(showOption)) {
                        if(ActivityUtil.isPad(mActivity)) {
                            chooseImagePad(callbackId, maxSize);
                        } else {
                            chooseImage(callbackId, maxSize);
                        }
                        return;
                    } else {
                        menuView.addItems(new String[] { Utils.getString(R.string.item_album) });
                        menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
                            @Override
                            public void onItemClick(int itemPosition) {
                                if(ActivityUtil.isPad(mActivity)) {
                                    chooseImagePad(callbackId, maxSize);
                                } else {
                                    chooseImage(callbackId, maxSize);
                                }
                            }
                        });
                    }
                } else {
                    if ("0".equals(showOption)) {
                        startCamera(callbackId, mapReturnValue);
                        return;
                    } else {
                        menuView.addItems(new String[] { Utils.getString(R.string.item_photo) });
                        menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
                            @Override
                            public void onItemClick(int itemPosition) {
                                startCamera(callbackId, mapReturnValue);
                            }
                        });
                    }
                }
            } else if (sources.size() == 2) {
                String[] items = new String[] { Utils.getString(R.string.item_album),
                        Utils.getString(R.string.item_photo) };
                menuView.addItems(items);
                menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
                    @Override
                    public void onItemClick(int itemPosition) {
                        if (itemPosition == 0) {
                            if(ActivityUtil.isPad(mActivity)) {
                                chooseImagePad(callbackId, maxSize);
                            } else {
                                chooseImage(callbackId, maxSize);
                            }
                        } else if (itemPosition == 1) {
                            startCamera(callbackId, mapReturnValue);
                        }
                    }
                });
            }

            menuView.setCancelableOnTouchMenuOutside(true);
            menuView.showMenu();
        } catch (Exception e) {
            mapReturnValue.put("errMsg", e.getMessage());
            callbackFail(callbackId, mapReturnValue);
        }
    }

    /**
     * Joins the URLs with ";", including a trailing one, and opens the photo viewer at the current
     * URL. An empty list or bad JSON opens nothing, and the page gets no callback.
     */
    private void previewImage(String jsonParamValue) {
        try {
            JSONObject jsonObject = new JSONObject(jsonParamValue);
            String currentUrl = jsonObject.getString("current");
            String urls = "";
            JSONArray urlsArray = jsonObject.getJSONArray("urls");
            int length = urlsArray.length();
            if(length > 0) {
                for(int i = 0; i < urlsArray.length(); i++) {
                    urls = urls + urlsArray.getString(i) + ";";
                }
                Intent intent = new Intent();
                intent.putExtra("fromWhere", 1);
                intent.putExtra("imageurl", urls);
                intent.putExtra("imgPosition", currentUrl);
                intent.setClass(mActivity, PhotoViewActivity.class);
                mActivity.startActivity(intent);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads a local image to the media service of the configured server and answers with the
     * serverId the server returns. It needs accessId from config, and a maxLength other than -1 or
     * 0 first re-encodes the image into a temp file. The task arguments are the URL, the file name
     * after the last "/" (for example "b.jpg" from "/x/b.jpg") and the local path.
     */
    private void uploadImage(final int callbackId, String jsonParamValue) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonObject = new JSONObject(jsonParamValue);
            final String localId = jsonObject.getString("localId");
            final int maxLength = jsonObject.optString("maxLength").length() > 0 ? Integer.parseInt(jsonObject.optString("maxLength")) : -1;
            final int width = jsonObject.optString("pwidth").length() > 0 ? Integer.parseInt(jsonObject.optString("pwidth")) : -1;
            final String isShowProgressTips = jsonObject.getString("isShowProgressTips");
            if(!StringUtil.isEmpty(accessId)) {
                AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {
                    @Override
                    protected void onPreExecute() {
                        // isShowProgressTips "0" suppresses the progress bar; any other value
                        // shows it for the length of the upload.
                        if(!"0".equals(isShowProgressTips)) {
                            showProgressBar();
                        }
                    }

                    @Override
                    protected String doInBackground(String... params) {
                        String compressPath = params[2];
                        if(maxLength != -1 && maxLength != 0) {
                            compressPath = Utils.getSysDirectory("html") + "/image/temp_compress.jpg";
                            Bitmap bitmap = ImageUtil.decodeBitmap(params[2], width);
                            ImageUtil.saveBitmapToFile(bitmap, compressPath, maxLength);
                        }

                        String rsp = null;
                        HttpURLConnection connection = null;
                        OutputStream out = null;

                        try {
                            URL severUrl = new URL(params[0]);
                            connection = (HttpURLConnection) severUrl.openConnection();

                            // The file is sent as the raw request body, with its name, type and
                            // command in request headers next to access_id.
                            connection.setDoOutput(true);
                            connection.setDoInput(true);
                            connection.setUseCaches(false);
                            connection.setRequestMethod("POST");
                            connection.setRequestProperty("Connection", "Keep-Alive");
                            connection.setRequestProperty("Charset", "UTF-8");

                            connection.setRequestProperty("access_id", accessId);
                            connection.setRequestProperty("filename", new String(params[1].getBytes(), "UTF-8"));
                            connection.setRequestProperty("file_id", "");
                            connection.setRequestProperty("type", "image");
                            connection.setRequestProperty("cmd", "UPLOADMEDIA");

                            out = connection.getOutputStream();
                            File file = new File(compressPath);
                            DataInputStream dis = new DataInputStream(new FileInputStream(file));
                            int bytes = 0;
                            // The buffer is sized to the whole file, and the bytes returned by one
                            // read are what gets written.
                            byte[] bufferOut = new byte[(int) file.length()];
                            bytes = dis.read(bufferOut);
                            out.write(bufferOut, 0, bytes);

                            dis.close();
                            out.flush();
                            // Any exception, including an error body, leaves rsp null, which
                            // onPostExecute reports as "upload error".
                            rsp = getResponseAsString(connection, null);

                        } catch (Exception e) {
                            return rsp;
                        } finally {
                            if(out != null) {
                                try {
                                    out.close();
                                } catch (IOException e) {

                                }
                            }
                            if(connection != null) {
                                connection.disconnect();
                            }
                        }
                        return rsp;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        if(!"0".equals(isShowProgressTips)) {
                            hideProgressBar();
                        }
                        if(result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String resultcode = jsonObject.getString("resultcode");
                                // resultcode "0" means success, and media_id becomes the serverId
                                // the page later passes to downloadImage.
                                if("0".equals(resultcode)) {
                                    mapReturnValue.put("serverId", jsonObject.getString("media_id"));
                                    callbackSuccess(callbackId, mapReturnValue);
                                } else {
                                    mapReturnValue.put("errMsg", "server is busy");
                                    callbackFail(callbackId, mapReturnValue);
                                }
                            } catch (JSONException e) {
                                mapReturnValue.put("errMsg", e.getMessage());
                                callbackFail(callbackId, mapReturnValue);
                            }
                        } else {
                            mapReturnValue.put("errMsg", "upload error");
                            callbackFail(callbackId, mapReturnValue);
                        }
                    }
                };

                OaSetInfo settinfo = Global.getInstance().getSettinfo();
                String imgName = localId.substring(localId.lastIndexOf("/") + 1);
                asyncTask.execute("https://" + settinfo.getIp() + ":" + settinfo.getPort() + "/services/media", imgName, localId);
            } else {
                mapReturnValue.put("errMsg", "no accessId");
                callbackFail(callbackId, mapReturnValue);
            }
        } catch (JSONException e) {
            mapReturnValue.put("errMsg", e.getMessage());
            callbackFail(callbackId, mapReturnValue);
        }
    }

    /**
     * Exchanges a serverId for a download URL from the same media service. The id is sent as a
     * form-encoded body, media_id=<id>, and the answer's downloadurl is returned to the page.
     * Failures use the same messages as uploadImage, including "upload error".
     */
    private void downloadImage(final int callbackId, String jsonParamValue) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonObject = new JSONObject(jsonParamValue);
            final String serverId = jsonObject.getString("serverId");
            if(!StringUtil.isEmpty(accessId)) {
                AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {
                    @Override
                    protected String doInBackground(String... params) {
                        String rsp = null;
                        HttpURLConnection connection = null;
                        OutputStream out = null;

                        try {
                            URL severUrl = new URL(params[0]);
                            connection = (HttpURLConnection) severUrl.openConnection();

                            connection.setDoInput(true);
                            connection.setDoOutput(true);
                            connection.setRequestProperty("Accept","text/xml,text/javascript,text/html");
                            connection.setRequestProperty("User-Agent", "top-sdk-java");
                            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + "utf-8");
                            connection.setRequestMethod("POST");
                            connection.setRequestProperty("Charset", "UTF-8");

                            connection.setRequestProperty("access_id", accessId);
                            connection.setRequestProperty("type", "image");
                            connection.setRequestProperty("cmd", "GETMEDIAURL");

                            Map<String,String> textParams = new HashMap<String,String>();
                            textParams.put("media_id", params[1]);
                            String requestContent = buildQuery(textParams, "UTF-8");

                            byte[] content = {};
                            if (requestContent != null) {
                                content = requestContent.getBytes("UTF-8");
                            }

                            out = connection.getOutputStream();
                            out.write(content);
                            rsp = getResponseAsString(connection, null);

                        } catch (Exception e) {
                            return rsp;
                        } finally {
                            if(out != null) {
                                try {
                                    out.close();
                                } catch (IOException e) {

                                }
                            }
                            if(connection != null) {
                                connection.disconnect();
                            }
                        }
                        return rsp;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        if(result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String resultcode = jsonObject.getString("resultcode");
                                if("0".equals(resultcode)) {
                                    mapReturnValue.put("downloadUrl", jsonObject.getString("downloadurl"));
                                    callbackSuccess(callbackId, mapReturnValue);
                                } else {
                                    mapReturnValue.put("errMsg", "server is busy");
                                    callbackFail(callbackId, mapReturnValue);
                                }
                            } catch (JSONException e) {
                                mapReturnValue.put("errMsg", e.getMessage());
                                callbackFail(callbackId, mapReturnValue);
                            }
                        } else {
                            mapReturnValue.put("errMsg", "upload error");
                            callbackFail(callbackId, mapReturnValue);
                        }
                    }
                };
                OaSetInfo settinfo = Global.getInstance().getSettinfo();
                asyncTask.execute("https://" + settinfo.getIp() + ":" + settinfo.getPort() + "/services/media", serverId);
            } else {
                mapReturnValue.put("errMsg", "no accessId");
                callbackFail(callbackId, mapReturnValue);
            }
        } catch (JSONException e) {
            mapReturnValue.put("errMsg", e.getMessage());
            callbackFail(callbackId, mapReturnValue);
        }
    }

    /**
     * Status 2 is the only login status accepted by this and the other contact calls.
     */
    private void getOrgName(int callbackId, String jsonParamValue) {
        Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        ContactFrameworkManager contactFrameworkManager = ContactFrameworkManager.getContactInstance();
        if(contactFrameworkManager.getLoginstatus() == 2) {
            mapReturnValue.put("orgName", contactFrameworkManager.getOrgName());
            callbackSuccess(callbackId, mapReturnValue);
        } else {
            mapReturnValue.put("errMsg", "contact login error");
            callbackFail(callbackId, mapReturnValue);
        }
    }

    /**
     * A groupId of "-1" is sent as "", and other ids are lowercased. In online mode the answer
     * arrives on a handler with code 1105, and only entries of type "1" are kept as groups; other
     * codes get no answer. Offline, the child groups are read at once.
     */
    private void getOrgGroups(final int callbackId, String jsonParamValue) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        final List<Object> orgGroups = new ArrayList<>();
        try {
            JSONObject params = new JSONObject(jsonParamValue);
            String groupId = params.getString("groupId").toLowerCase();
            if(groupId.equals("-1")) {
                groupId = "";
            }

            ContactFrameworkManager contactFrameworkManager = ContactFrameworkManager.getContactInstance();
            if(contactFrameworkManager.getLoginstatus() == 2) {
                if(GlobalConfig.mdatatypeisonline) {
                    contactFrameworkManager.getOnlineGroupOrMember(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                case 1105:
                                    List<GetOnlineGroupOrMemberResponse.GroupOrMemberData> groupData = (List<GetOnlineGroupOrMemberResponse.GroupOrMemberData>) msg.obj;
                                    for (GetOnlineGroupOrMemberResponse.GroupOrMemberData data : groupData) {
                                        if("1".equals(data.type)) {
                                            JSONObject jsonObject = new JSONObject();
                                            try {
                                                jsonObject.put("id", data.contactid);
                                                jsonObject.put("name", data.displayname);
                                            } catch (JSONException e) {
                                            }
                                            orgGroups.add(jsonObject);
                                        }
                                    }
                                    mapReturnValue.put("orgGroups", orgGroups);
                                    callbackSuccess(callbackId, mapReturnValue);
                                    break;
                            }
                        }
                    }, Global.getInstance().getPersonInfo().getAccount() + "@" + Global.getInstance().getSettinfo().getEcid(), groupId, 0, 0);
                } else {
                    ArrayList<GetGroupResponse.GroupData> groupData = contactFrameworkManager.getChildGroupsByGroupID(groupId);
                    for (GetGroupResponse.GroupData data : groupData) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id", data.group_id);
                        jsonObject.put("name", data.mName);
                        orgGroups.add(jsonObject);
                    }
                    mapReturnValue.put("orgGroups", orgGroups);
                    callbackSuccess(callbackId, mapReturnValue);
                }
            } else {
                mapReturnValue.put("errMsg", "contact login error");
                callbackFail(callbackId, mapReturnValue);
            }
        } catch (JSONException e) {
            mapReturnValue.put("errMsg", e.getMessage());
            callbackFail(callbackId, mapReturnValue);
        }
    }

    /**
     * Same flow as getOrgGroups, keeping entries of type "2" as members with a loginId.
     */
    private void getOrgMembers(final int callbackId, String jsonParamValue) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        final List<Object> orgMembers = new ArrayList<>();
        try {
            JSONObject params = new JSONObject(jsonParamValue);
            String groupId = params.getString("groupId").toLowerCase();
            if(groupId.equals("-1")) {
                groupId = "";
            }

            ContactFrameworkManager contactFrameworkManager = ContactFrameworkManager.getContactInstance();
            if(contactFrameworkManager.getLoginstatus() == 2) {
                if(GlobalConfig.mdatatypeisonline) {
                    contactFrameworkManager.getOnlineGroupOrMember(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                case 1105:
                                    List<GetOnlineGroupOrMemberResponse.GroupOrMemberData> groupData = (List<GetOnlineGroupOrMemberResponse.GroupOrMemberData>) msg.obj;
                                    for (GetOnlineGroupOrMemberResponse.GroupOrMemberData data : groupData) {
                                        if("2".equals(data.type)) {
                                            JSONObject jsonObject = new JSONObject();
                                            try {
                                                jsonObject.put("id", data.contactid);
                                                jsonObject.put("loginId", data.username);
                                                jsonObject.put("name", data.displayname);
                                            } catch (JSONException e) {
                                            }
                                            orgMembers.add(jsonObject);
                                        }
                                    }

                                    mapReturnValue.put("orgMembers", orgMembers);
                                    callbackSuccess(callbackId, mapReturnValue);
                                    break;
                            }
                        }
                    }, Global.getInstance().getPersonInfo().getAccount() + "@" + Global.getInstance().getSettinfo().getEcid(), groupId, 0, 0);
                } else {
                    ArrayList<EnterDetailInfo> aryDetail = contactFrameworkManager.getChildMembersByGroupID(groupId);
                    for (EnterDetailInfo info : aryDetail) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id", info.mID);
                        jsonObject.put("loginId", info.username);
                        jsonObject.put("name", info.mName);
                        orgMembers.add(jsonObject);
                    }
                    mapReturnValue.put("orgMembers", orgMembers);
                    callbackSuccess(callbackId, mapReturnValue);
                }
            } else {
                mapReturnValue.put("errMsg", "contact login error");
                callbackFail(callbackId, mapReturnValue);
            }
        } catch (JSONException e) {
            mapReturnValue.put("errMsg", e.getMessage());
            callbackFail(callbackId, mapReturnValue);
        }
    }

    /**
     * Combines the two calls above in one pass. In online mode type "1" entries go to orgGroups
     * and type "2" to orgMembers; offline, both local lookups run one after the other.
     */
    private void getOrgGroupsAndMembers(final int callbackId, String jsonParamValue) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        final List<Object> orgGroups = new ArrayList<>();
        final List<Object> orgMembers = new ArrayList<>();
        try {
            JSONObject params = new JSONObject(jsonParamValue);
            String groupId = params.getString("groupId").toLowerCase();
            if(groupId.equals("-1")) {
                groupId = "";
            }

            ContactFrameworkManager contactFrameworkManager = ContactFrameworkManager.getContactInstance();
            if(contactFrameworkManager.getLoginstatus() == 2) {
                if(GlobalConfig.mdatatypeisonline) {
                    contactFrameworkManager.getOnlineGroupOrMember(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                case 1105:
                                    List<GetOnlineGroupOrMemberResponse.GroupOrMemberData> groupData = (List<GetOnlineGroupOrMemberResponse.GroupOrMemberData>) msg.obj;
                                    for (GetOnlineGroupOrMemberResponse.GroupOrMemberData data : groupData) {
                                        if ("1".equals(data.type)) {
                                            JSONObject jsonObject = new JSONObject();
                                            try {
                                                jsonObject.put("id", data.contactid);
                                                jsonObject.put("name", data.displayname);
                                            } catch (JSONException e) {
                                            }
                                            orgGroups.add(jsonObject);
                                        } else if ("2".equals(data.type)) {
                                            JSONObject jsonObject = new JSONObject();
                                            try {
                                                jsonObject.put("id", data.contactid);
                                                jsonObject.put("loginId", data.username);
                                                jsonObject.put("name", data.displayname);
                                            } catch (JSONException e) {
                                            }
                                            orgMembers.add(jsonObject);
                                        }
                                    }

                                    mapReturnValue.put("orgGroups", orgGroups);
                                    mapReturnValue.put("orgMembers", orgMembers);
                                    callbackSuccess(callbackId, mapReturnValue);
                                    break;
                            }
                        }
                    }, Global.getInstance().getPersonInfo().getAccount() + "@" + Global.getInstance().getSettinfo().getEcid(), groupId, 0, 0);
                } else {
                    ArrayList<GetGroupResponse.GroupData> groupData = contactFrameworkManager.getChildGroupsByGroupID(groupId);
                    for (GetGroupResponse.GroupData data : groupData) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id", data.group_id);
                        jsonObject.put("name", data.mName);
                        orgGroups.add(jsonObject);
                    }

                    ArrayList<EnterDetailInfo> aryDetail = contactFrameworkManager.getChildMembersByGroupID(groupId);
                    for (EnterDetailInfo info : aryDetail) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id", info.mID);
                        jsonObject.put("loginId", info.username);
                        jsonObject.put("name", info.mName);
                        orgMembers.add(jsonObject);
                    }

                    mapReturnValue.put("orgGroups", orgGroups);
                    mapReturnValue.put("orgMembers", orgMembers);
                    callbackSuccess(callbackId, mapReturnValue);
                }
            } else {
                mapReturnValue.put("errMsg", "contact login error");
                callbackFail(callbackId, mapReturnValue);
            }
        } catch (JSONException e) {
            mapReturnValue.put("errMsg", e.getMessage());
            callbackFail(callbackId, mapReturnValue);
        }
    }

    /**
     * limit and from arrive as strings and are parsed, so non-numeric values fail through the
     * outer catch. Online results come on handler code 1109, with 1110 as the failure code. For
     * each member the phone array gathers values of fields whose fieldattr is "1" or "2".
     */
    private void searchOrgMembers(final int callbackId, String jsonParamValue) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        final List<Object> orgMembers = new ArrayList<>();
        try {
            JSONObject params = new JSONObject(jsonParamValue);
            String condition = params.getString("condition");
            int limit = Integer.parseInt(params.getString("limit"));
            int from = Integer.parseInt(params.getString("from"));

            ContactFrameworkManager contactFrameworkManager = ContactFrameworkManager.getContactInstance();
            if(contactFrameworkManager.getLoginstatus() == 2) {
                if(GlobalConfig.mdatatypeisonline) {
                    contactFrameworkManager.getOnlineSearch(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                case 1109:
                                    List<EnterDetailInfo> aryDetail = (List<EnterDetailInfo>) msg.obj;
                                    for (EnterDetailInfo info : aryDetail) {
                                        JSONArray jsonArray = new JSONArray();
                                        ArrayList<GetFieldattrsResponse.FieldattrsData> fsl = ContactFrameworkManager.getContactInstance().getAllFieldattrs();
                                        // The loop walks from the end so that removing entry i
                                        // does not shift the entries still to be visited. Empty or
                                        // "null" values are removed, and the values come out in
                                        // reverse order of the field list.
                                        for (int i = fsl.size() - 1; fsl != null && i >= 0; i--) {
                                            GetFieldattrsResponse.FieldattrsData fd = fsl.get(i);
                                            if ("1".equals(fd.fieldattr) || "2".equals(fd.fieldattr)) {
                                                String value = getinfovalue(info, fd.fieldcode);
                                                if (!TextUtils.isEmpty(value) && !"null".equals(value)) {
                                                    jsonArray.put(value);
                                                } else {
                                                    fsl.remove(i);
                                                }
                                            }
                                        }

                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("id", info.mID);
                                            jsonObject.put("loginId", info.username);
                                            jsonObject.put("name", info.mName);
                                            jsonObject.put("departmentId", info.mGroupID);
                                            // Backslashes in the department path become "|", so
                                            // "A\B" is sent as "A|B". Online results use full_name
                                            // and offline results use mDepartment.
                                            jsonObject.put("departmentName", info.full_name.replaceAll("\\\\", "|"));
                                            jsonObject.put("imAccount", info.im_account);
                                            jsonObject.put("phone", jsonArray);
                                        } catch (JSONException e) {
                                        }
                                        orgMembers.add(jsonObject);
                                    }
                                    mapReturnValue.put("orgMembers", orgMembers);
                                    callbackSuccess(callbackId, mapReturnValue);
                                    break;
                                case 1110:
                                    mapReturnValue.put("errMsg", "online search error");
                                    callbackFail(callbackId, mapReturnValue);
                                    break;
                            }
                        }
                    }, Global.getInstance().getPersonInfo().getAccount() + "@" + Global.getInstance().getSettinfo().getEcid(), limit, from, condition);
                } else {
                    ArrayList<EnterDetailInfo> aryDetail = contactFrameworkManager.getSomeMemberByKeyWord(condition, limit, from, 20);
                    for(EnterDetailInfo info : aryDetail) {
                        JSONArray jsonArray = new JSONArray();
                        ArrayList<GetFieldattrsResponse.FieldattrsData> fsl = ContactFrameworkManager
                                .getContactInstance().getAllFieldattrs();
                        for (int i = fsl.size() - 1; fsl != null && i >= 0; i--) {
                            GetFieldattrsResponse.FieldattrsData fd = fsl.get(i);
                            if ("1".equals(fd.fieldattr)
                                    || "2".equals(fd.fieldattr)) {
                                String value = getinfovalue(info, fd.fieldcode);
                                if (!TextUtils.isEmpty(value) && !"null".equals(value)) {
                                    jsonArray.put(value);
                                } else {
                                    fsl.remove(i);
                                }
                            }
                        }

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id", info.mID);
                        jsonObject.put("loginId", info.username);
                        jsonObject.put("name", info.mName);
                        jsonObject.put("departmentId", info.mGroupID);
                        jsonObject.put("departmentName", info.mDepartment.replaceAll("\\\\", "|"));
                        jsonObject.put("imAccount", info.im_account);
                        jsonObject.put("phone", jsonArray);
                        orgMembers.add(jsonObject);
                    }
                    mapReturnValue.put("orgMembers", orgMembers);
                    callbackSuccess(callbackId, mapReturnValue);
                }
            } else {
                mapReturnValue.put("errMsg", "contact login error");
                callbackFail(callbackId, mapReturnValue);
            }
        } catch (JSONException e) {
            mapReturnValue.put("errMsg", e.getMessage());
            callbackFail(callbackId, mapReturnValue);
        }
    }

    /**
     * Returns the main mobile first, when non-empty, followed by the member's other phones. Online
     * lookups answer on codes 1107 and 1108, and a null member on 1107 is also a failure.
     */
    private void getMemberDetails(final int callbackId, String jsonParamValue) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        final List<Object> phones = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonParamValue);
            String memberId = jsonObject.getString("memberId");

            ContactFrameworkManager contactFrameworkManager = ContactFrameworkManager.getContactInstance();
            if(contactFrameworkManager.getLoginstatus() == 2) {
                if(GlobalConfig.mdatatypeisonline) {
                    contactFrameworkManager.getOnlineMember(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                case 1107:
                                    EnterDetailInfo info = (EnterDetailInfo) msg.obj;
                                    if(info == null) {
                                        mapReturnValue.put("errMsg", "get online details error");
                                        callbackFail(callbackId, mapReturnValue);
                                    } else {
                                        String mainMobile = info.mMobile;
                                        if(StringUtil.isNotEmpty(mainMobile))
                                            phones.add(mainMobile);

                                        if(info.mPhones != null) {
                                            phones.addAll(info.mPhones);
                                        }

                                        mapReturnValue.put("phones", phones);
                                        callbackSuccess(callbackId, mapReturnValue);
                                    }
                                    break;
                                case 1108:
                                    mapReturnValue.put("errMsg", "get online details error");
                                    callbackFail(callbackId, mapReturnValue);
                                    break;
                            }
                        }
                    }, Global.getInstance().getPersonInfo().getAccount() + "@" + Global.getInstance().getSettinfo().getEcid(), memberId, null);
                } else {
                    EnterDetailInfo info = contactFrameworkManager.getMemberByMemberID(memberId);
                    String mainMobile = info.mMobile;
                    if(StringUtil.isNotEmpty(mainMobile))
                        phones.add(mainMobile);

                    if(info.mPhones != null) {
                        phones.addAll(info.mPhones);
                    }

                    mapReturnValue.put("phones", phones);
                    callbackSuccess(callbackId, mapReturnValue);
                }
            } else {
                mapReturnValue.put("errMsg", "contact login error");
                callbackFail(callbackId, mapReturnValue);
            }
        } catch (JSONException e) {
            mapReturnValue.put("errMsg", e.getMessage());
            callbackFail(callbackId, mapReturnValue);
        }
    }

    /**
     * Any exception from CommonAbilities.getUserGroups becomes the failure message.
     */
    private void getUserGroups(int callbackId) {
        Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            mapReturnValue.put("userGroups", CommonAbilities.getUserGroups(mActivity));
            callbackSuccess(callbackId, mapReturnValue);
        } catch (Exception e) {
            mapReturnValue.put("errMsg", e.getMessage());
            callbackFail(callbackId, mapReturnValue);
        }
    }

    /**
     * Normalises groupId as the contact calls do, then fetches the group detail first; members are
     * read only after GET_IMGROUP_OK. In online mode members come on a second handler with code 1
     * for success and 2 for failure, and each member's id is its IM account.
     */
    private void getUserGroupMembers(final int callbackId, String jsonParamValue) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        final List<Object> userGroupMembers = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonParamValue);
            String groupId;
            if(jsonObject.getString("groupId").toLowerCase().equals("-1")) {
                groupId = "";
            } else {
                groupId = jsonObject.getString("groupId").toLowerCase();
            }

            if(!MenuUtil.isLicenseModule(mActivity, "im")) {
                mapReturnValue.put("errMsg", "im login error");
                callbackFail(callbackId, mapReturnValue);
            } else {
                final String groupIdCopy = groupId;
                ImCoreHelperManger.getInstance().getGroupDetail(groupId, new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case YuntxConstant.GET_YUNTXALLGROUP_ERROR:
                                mapReturnValue.put("errMsg", msg.obj.toString());
                                callbackFail(callbackId, mapReturnValue);
                                break;
                            case YuntxConstant.GET_IMGROUP_OK:
                                if(GlobalConfig.mdatatypeisonline) {
                                    IMUtil.getAllIMGroupMemberByGroupIdOnlinetype(mActivity.getApplicationContext(), groupIdCopy, new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            switch (msg.what) {
                                                case 1:
                                                    ArrayList<IMGroupMemberInfo> aryInfos = (ArrayList<IMGroupMemberInfo>) msg.obj;
                                                    for(IMGroupMemberInfo info : aryInfos) {
                                                        JSONObject jsonObject = new JSONObject();
                                                        try {
                                                            jsonObject.put("id", info.info.im_account);
                                                            jsonObject.put("name", info.info.mName);
                                                            jsonObject.put("loginId", info.info.username);
                                                        } catch (JSONException e) {
                                                        }
                                                        userGroupMembers.add(jsonObject);
                                                    }
                                                    mapReturnValue.put("userGroupMembers", userGroupMembers);
                                                    callbackSuccess(callbackId, mapReturnValue);
                                                    break;
                                                case 2:
                                                    mapReturnValue.put("errMsg", "get name error");
                                                    callbackFail(callbackId, mapReturnValue);
                                                    break;
                                            }
                                        }
                                    });
                                } else {
                                    ArrayList<IMGroupMemberInfo> aryInfos = IMUtil.getAllIMGroupMemberByGroupId(mActivity, groupIdCopy);
                                    for (IMGroupMemberInfo info : aryInfos) {
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("id", info.info.im_account);
                                            jsonObject.put("name", info.info.mName);
                                            jsonObject.put("loginId", info.info.username);
                                        } catch (JSONException e) {
                                        }
                                        userGroupMembers.add(jsonObject);
                                    }

                                    mapReturnValue.put("userGroupMembers", userGroupMembers);
                                    callbackSuccess(callbackId, mapReturnValue);
                                }
                                break;
                        }
                    }
                }, groupId);
            }
        } catch (JSONException e) {
            mapReturnValue.put("errMsg", e.getMessage());
            callbackFail(callbackId, mapReturnValue);
        }
    }

    /**
     * Uses GlobalConfig.groupId when set. Offline, an empty value falls back to the group of the
     * current user's first group entry; online mode has no fallback, so the page gets "result is
     * empty".
     */
    private void getUserGroupId(int callbackId) {
        Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        String groupId = GlobalConfig.groupId;
        if(StringUtil.isEmpty(groupId) && !GlobalConfig.mdatatypeisonline) {
            EnterDetailInfo user = ContactFrameworkManager.getContactInstance().getMemberByUserID(GlobalConfig.userId);
            if(user != null) {
                GetGroupResponse.GroupData gd = (GetGroupResponse.GroupData) ContactFrameworkManager.getContactInstance().getGroupInfoByMemberID(user.mID).get(0);
                if(gd != null) {
                    groupId = gd.group_id;
                }
            }
        }

        if(StringUtil.isNotEmpty(groupId)) {
            mapReturnValue.put("groupId" , groupId);
            callbackSuccess(callbackId, mapReturnValue);
        } else {
            mapReturnValue.put("errMsg", "result is empty");
            callbackFail(callbackId, mapReturnValue);
        }
    }

    /**
     * Opens the pad or phone profile screen; no answer is sent to the page.
     */
    private void goToUserInfo() {
        if(ActivityUtil.isPad(mActivity)) {
            UserInfoPadActivity.actionStart(mActivity);
        } else {
            Intent intent = new Intent(mActivity, MinePersonInfoActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Sends a text through YuntxChattingHelper after IM authentication, adding the "g" prefix for
     * groups. Error code 200 counts as sent: the page gets "ok" and the local message store is
     * updated from the sent message. Any other code is a failure.
     */
    private void sendMessage(final int callbackId, String jsonParamValue, boolean isGroup) {
        final Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            if(!MenuUtil.isLicenseModule(mActivity, "im")) {
                mapReturnValue.put("errMsg", "im login error");
                callbackFail(callbackId, mapReturnValue);
            } else {

                JSONObject jsonObject = new JSONObject(jsonParamValue);
                String imAccount = jsonObject.getString("imaccount");
                if(isGroup && !imAccount.startsWith("g")) {
                    imAccount = "g" + imAccount;
                }

                final String _imAccount = imAccount;
                final String message = jsonObject.getString("message");
                CommonAbilities.imAuthentication(isGroup, imAccount, new CommonAbilities.CommonAbilityCallBack() {
                    @Override
                    public void onCallBack(boolean success, String resultMessage, ResultHolder holder) {
                        if(success) {
                            if(message.length() > 2047) {
                                mapReturnValue.put("errMsg", "message too long");
                                callbackFail(callbackId, mapReturnValue);
                            } else {
                                YuntxChattingHelper.sendECMessageWithResultYun(IMUtil.getMineLoginName(), _imAccount, message, "", new ECChatManager.OnSendMessageListener() {
                                    @Override
                                    public void onProgress(String arg0, int arg1, int arg2) {

                                    }

                                    @Override
                                    public void onSendMessageComplete(ECError error, ECMessage message) {
                                        if (error.errorCode == 200) {
                                            mapReturnValue.put("sendMessage", "ok");
                                            callbackSuccess(callbackId, mapReturnValue);
                                            MessageManger.getInstance();
                                            MessageManger.updateMsgAftersendResult(YuntxImUtil.EcmessageToBaseMsg(message, 2), YuntxImUtil.IsGroupMessage(message.getSessionId()));
                                        } else {
                                            mapReturnValue.put("errMsg", "msg send fail");
                                            callbackFail(callbackId, mapReturnValue);
                                        }
                                    }
                                });
                            }
                        } else {
                            mapReturnValue.put("errMsg", "im authentication failed");
                            callbackFail(callbackId, mapReturnValue);
                        }
                    }
                });
            }
        } catch (JSONException e){
            mapReturnValue.put("errMsg", e.getMessage());
            callbackFail(callbackId, mapReturnValue);
        }
    }

    /**
     * Wi-Fi becomes "wifi", and mobile subtypes map to "2g", "3g" or "4g". Other mobile subtypes
     * and other network types fail with "net unknown", and no active network fails with "no
     * connection".
     */
    private void getNetworkType(int callbackId) {
        String networkType = null;
        Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        ConnectivityManager connectMgr = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectMgr.getActiveNetworkInfo();
        if(info != null) {
            if(info.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = "wifi";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE){
                switch(info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkType = "4g";
                        break;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        networkType = "2g";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        networkType = "3g";
                        break;
                }
            }

            if(networkType != null) {
                mapReturnValue.put("networkType", networkType);
                callbackSuccess(callbackId, mapReturnValue);
            } else {
                mapReturnValue.put("errMsg", "net unknown");
                callbackFail(callbackId, mapReturnValue);
            }
        } else {
            mapReturnValue.put("errMsg", "no connection");
            callbackFail(callbackId, mapReturnValue);
        }
    }

    /**
     * Uses the same isPad test that picks the layouts.
     */
    private void getDeviceType(int callbackId) {
        Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        String deviceType;
        if(ActivityUtil.isPad(mActivity)) {
            deviceType = "pad";
        } else {
            deviceType = "phone";
        }
        mapReturnValue.put("deviceType", deviceType);
        callbackSuccess(callbackId, mapReturnValue);
    }

    /**
     * Opens the map detail screen with the given point and address; bad JSON only prints a trace
     * and sends no answer.
     */
    private void openLocation( String jsonParamValue) {
        try {
            JSONObject jsonObject = new JSONObject(jsonParamValue);
            double latitude = jsonObject.getDouble("latitude");
            double longitude = jsonObject.getDouble("longitude");
            String address = jsonObject.getString("address");
            DetailActivity.actionStart(mActivity, latitude, longitude, address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only one request may run at a time. The client asks for GPS, bd09ll coordinates, an address
     * and direction, with a scan span of 100. MyLocationListener stops it on the first fix and
     * frees the id.
     */
    private void getLocation(int callbackId) {
        if(mGetLocationCallBackId != -1) {
            Map<String, Object> mapReturnValue = new HashMap<String, Object>();
            mapReturnValue.put("errMsg", "previous task not finished");
            callbackFail(callbackId, mapReturnValue);
        } else {
            mGetLocationCallBackId = callbackId;
            locationClient = new LocationClient(mActivity);
            locationClient.registerLocationListener(locationListener);

            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);// 打开gps
            option.setCoorType("bd09ll");// 设置坐标类型
            option.setScanSpan(100);
            option.setIsNeedAddress(true);
            option.setNeedDeviceDirect(true);

            locationClient.setLocOption(option);
            locationClient.start();
        }
    }

    /**
     * Only one choice may be pending. The range string goes to the picker screen, and the result
     * arrives in onActivityResult under CHOOSE_LOCATION, which frees the id.
     */
    private void chooseLocation( int callbackId, String jsonParamValue) {
        Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        if(mChooseLocationCallBackId != -1) {
            mapReturnValue.put("errMsg", "previous task not finished");
            callbackFail(callbackId, mapReturnValue);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(jsonParamValue);
                String range = jsonObject.getString("range");
                mChooseLocationCallBackId = callbackId;
                HtmlLocationActivity.actionStart(mActivity, this,
                        CHOOSE_LOCATION, mActivity.getResources().getString(R.string.h5_choose_location_ok), range);
            } catch (JSONException e) {
                mapReturnValue.put("errMsg", e.getMessage());
                callbackFail(callbackId, mapReturnValue);
            }
        }
    }

    /**
     * These six toggles post codes instead of changing views, because bridge calls arrive off the
     * UI thread.
     */
    private void hideCloseButton() {
        getmHandler().sendEmptyMessage(HIDE_CLOSE);
    }

    private void showCloseButton() {
        getmHandler().sendEmptyMessage(SHOW_CLOSE);
    }

    private void hideBackButton() {
        getmHandler().sendEmptyMessage(HIDE_BACK);
    }

    private void showBackButton() {
        getmHandler().sendEmptyMessage(SHOW_BACK);
    }

    private void hideOptionButton() {
        getmHandler().sendEmptyMessage(HIDE_MORE);
    }

    private void showOptionButton() {
        getmHandler().sendEmptyMessage(SHOW_MORE);
    }

    /**
     * Tab fragments ignore the request; any other fragment finishes its activity.
     */
    private void closeWindow() {
        if (fromWhere != FROM_TAB) {
            mActivity.finish();
        }
    }

    /**
     * Removes the named items from whichever share widget this device uses; showMenuItems adds
     * them back. Bad JSON is ignored.
     */
    private void hideMenuItems( String jsonParamValue) {
        try {
            JSONArray menuListArray = new JSONObject(jsonParamValue).getJSONArray("menuList");
            ArrayList<String> data = new ArrayList<>();
            for(int i = 0; i < menuListArray.length(); i++) {
                data.add(menuListArray.getString(i));
            }

            if(ActivityUtil.isPad(mActivity)) {
                mShareDialog.remove(data);
            } else {
                mSharePopup.remove(data);
            }

        } catch (JSONException e) {

        }
    }

    private void showMenuItems( String jsonParamValue) {
        try {
            JSONArray menuListArray = new JSONObject(jsonParamValue).getJSONArray("menuList");
            ArrayList<String> data = new ArrayList<>();
            for(int i = 0; i < menuListArray.length(); i++) {
                data.add(menuListArray.getString(i));
            }

            if(ActivityUtil.isPad(mActivity)) {
                mShareDialog.add(data);
            } else {
                mSharePopup.add(data);
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Clears or restores every item of the share widget that this device uses.
     */
    private void hideAllMenuItem() {
        if(ActivityUtil.isPad(mActivity)) {
            mShareDialog.removeAll();
        } else {
            mSharePopup.removeAll();
        }
    }

    private void showAllMenuItem() {
        if(ActivityUtil.isPad(mActivity)) {
            mShareDialog.addAll();
        } else {
            mSharePopup.addAll();
        }
    }

    /**
     * Goes back only when WebView history allows it; otherwise nothing happens and nothing is
     * reported.
     */
    private void backPage() {
        if (html5_wb.canGoBack()) {
            html5_wb.goBack();
        }
    }

    /**
     * Answers "1" only when h5Back is on and history allows going back; with h5Back off it always
     * answers "0".
     */
    private void canBack(int callbackId) {
        Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        if (h5Back) {
            if (html5_wb.canGoBack()) {
                mapReturnValue.put("canBack", "1");
            } else {
                mapReturnValue.put("canBack", "0");
            }
        } else {
            mapReturnValue.put("canBack", "0");
        }
        callbackSuccess(callbackId, mapReturnValue);
    }

    /**
     * Unlike the bridge method hideHeader(boolean), this form has no pad rule and no gate check of
     * its own, because nativeCall has already checked the gate.
     */
    private void hideHeader() {
        getmHandler().sendEmptyMessage(HIDE_HEADER);
    }

    private void showHeader() {
        getmHandler().sendEmptyMessage(UN_HIDE_HEADER);
    }

    private void showShare() {
        getmHandler().sendEmptyMessage(SHOW_SHARE);
    }

    /**
     * The callback id is stored before any result can arrive, since results come later through
     * onActivityResult, which also frees it.
     */
    private void scanQRCode( int callbackId) {
        Intent intent = new Intent();
        intent.setClass(mActivity, QRCodeScancerActivity.class);
        startActivityForResult(intent, SCAN_QRCODE);
        mQRCodeCallbackId = callbackId;
    }

    /**
     * One number is dialled at once; several numbers are offered in a chooser. Only missing
     * numbers or bad JSON are reported to the page.
     */
    private void callPhone( int callbackId, String jsonParamValue) {
        Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        try {
            JSONObject jsonObject = new JSONObject(jsonParamValue);
            JSONArray phones = jsonObject.getJSONArray("phones");
            if(phones == null || phones.length() == 0) {
                mapReturnValue.put("errMsg", "no phone number");
                callbackFail(callbackId, mapReturnValue);
            } else {
                if(phones.length() == 1) {
                    Utils.telPhone(mActivity, phones.getString(0));
                } else {
                    OptionDialog.Builder builder = new OptionDialog.Builder(
                            mActivity).setTitle(R.string.call_phone);
                    for(int i = 0; i < phones.length(); i++) {
                        final String phoneNum = phones.getString(i);
                        builder.addItem(phoneNum, new OptionDialog.Builder.OnItemClickListener() {

                            @Override
                            public void onItemClick(View v) {
                                Utils.telPhone(mActivity, phoneNum);
                            }
                        });
                    }

                    builder.create().show();
                }
            }
        } catch (JSONException e) {
            mapReturnValue.put("errMsg", e.getMessage());
            callbackFail(callbackId, mapReturnValue);
        }
    }

    /**
     * Fails with "username is empty" while GlobalSet.USERNAME is null.
     */
    private void getUserName(int callbackId) {
        Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        if(GlobalSet.USERNAME != null) {
            mapReturnValue.put("userName", GlobalSet.USERNAME);
            callbackSuccess(callbackId, mapReturnValue);
        } else {
            mapReturnValue.put("errMsg", "username is empty");
            callbackFail(callbackId, mapReturnValue);
        }
    }

    /**
     * Alias of showChatMessage.
     */
    private void showMessage( int callbackId, String jsonParamValue) {
        showChatMessage(callbackId, jsonParamValue);
    }

    /**
     * "0" and "1" switch the page back listener off or on; any other value leaves it unchanged.
     */
    private void setH5BackListener( String jsonParamValue) {
        try {
            JSONObject jsonObject = new JSONObject(jsonParamValue);
            String active = jsonObject.getString("active");
            if("0".equals(active)) {
                h5BackListenerActive = false;
            } else if("1".equals(active)) {
                h5BackListenerActive = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The page's bridge calls come on the bridge thread; the web view takes its answer on the UI thread. */
    private void loadOnUiThread(final String call) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // html5_wb is read when the runnable runs, so the script goes to whatever view the
                // fragment holds at that moment.
                html5_wb.loadUrl(call);
            }
        });
    }

    /**
     * Status 0 is success. For example, id 5 with localIds [a] loads javascript:Bridge.callJS(5,
     * 0, '{"localIds":["a"]}');. An id of -1 means nobody is waiting, and nothing is sent.
     */
    public void callbackSuccess(int callbackId, Map<String, Object> mapReturnValue) {
        if(callbackId != -1) {
            String call = "javascript:Bridge.callJS(" + callbackId + ", 0, '"
                    + Html5Fragment.parseToJson(mapReturnValue) + "');";
            loadOnUiThread(call);
        }
    }

    /**
     * Same as callbackSuccess with status 1.
     */
    public void callbackFail(int callbackId, Map<String, Object> mapReturnValue) {
        if(callbackId != -1) {
            String call = "javascript:Bridge.callJS(" + callbackId + ", 1, '"
                    + Html5Fragment.parseToJson(mapReturnValue) + "');";
            loadOnUiThread(call);
        }
    }

    /**
     * Same as callbackSuccess with status 2.
     */
    public void callbackCancel(int callbackId, Map<String, Object> mapReturnValue) {
        if(callbackId != -1) {
            String call = "javascript:Bridge.callJS(" + callbackId + ", 2, '"
                    + Html5Fragment.parseToJson(mapReturnValue) + "');";
            loadOnUiThread(call);
        }
    }

    /**
     * Strings are stored as they are, and lists become JSON arrays, with their JSONObject elements
     * kept as objects. Any other value is turned into a string, so a latitude of 22.5 becomes
     * "22.5" and a null becomes "null". An entry that throws is skipped, and the other keys are
     * still sent.
     */
    private static String parseToJson(Map<String, Object> mapReturnValue) {
        JSONObject jsonReturnValue = new JSONObject();
        Set<Map.Entry<String, Object>> entries = mapReturnValue.entrySet();
        for (Iterator<Map.Entry<String, Object>> entryIterator = entries.iterator(); entryIterator.hasNext();) {
            Map.Entry<String, Object> entry = entryIterator.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            try {
                if (value instanceof String) {
                    jsonReturnValue.put(key, value);
                } else if (value instanceof List) {
                    JSONArray array = new JSONArray();
                    List<?> list = (List<?>) value;

                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        array.put(list.get(i));
                    }
                    jsonReturnValue.put(key, array);
                } else {
                    jsonReturnValue.put(key, String.valueOf(value));
                }
            } catch (JSONException e) {

            } catch (Exception e) {

            }
        }
        // the result is embedded in a single-quoted JavaScript string
        return jsonReturnValue.toString().replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * The photo is written to a fixed temp.jpg, which onActivityResult returns as the only
     * localId, so each new photo replaces the last. mCallbackId is shared with chooseImagePad and
     * the 10101 result, so only one of those requests can be pending at a time.
     */
    private void startCamera(int callbackId, Map<String, Object> mapReturnValue) {
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mapReturnValue.put("errMsg", "no extern storage");
            callbackFail(callbackId, mapReturnValue);
        } else {
            try {
                String filePath = Utils.getSysDirectory("html") + "/image/temp.jpg";
                Intent mIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                mIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(FileUtils.createNewFile(filePath)));
                startActivityForResult(mIntent, TAKE_PHOTO);
                mCallbackId = callbackId;
            } catch (ActivityNotFoundException e) {
                mapReturnValue.put("errMsg", "no camera");
                callbackFail(callbackId, mapReturnValue);
            }
        }
    }

    /**
     * PhotoSelecter answers on its own callbacks, so the result is passed through CHOOSE_PHOTO
     * with the callback id in arg1 instead of calling back directly.
     */
    private void chooseImage(final int callbackId, final int maxSize) {
        PhotoSelecter.creat(mActivity).setMaxSize(maxSize).setCallBack(new PhotoSelecter.PhotoSelectCallback() {
            @Override
            public void onCancel() {
                ChooseImageCache cache = new ChooseImageCache();
                cache.success = false;
                Message msg = new Message();
                msg.what = CHOOSE_PHOTO;
                msg.obj = cache;
                msg.arg1 = callbackId;
                getmHandler().sendMessage(msg);
            }

            @Override
            public void onfinish(boolean isOriginal, List<String> paths, List<String> originalPaths) {
                ChooseImageCache cache = new ChooseImageCache();
                cache.success = true;
                cache.paths = paths;
                Message msg = new Message();
                msg.what = CHOOSE_PHOTO;
                msg.obj = cache;
                msg.arg1 = callbackId;
                getmHandler().sendMessage(msg);
            }
        }).show();
    }

    /**
     * The pad picker answers in onActivityResult, which reads the picked paths from img_callback
     * and replies through mCallbackId.
     */
    private void chooseImagePad(int callbackId, int maxSize) {
        PhotoPadActivity.startThisForResult(this, mActivity, false, maxSize);
        mCallbackId = callbackId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Map<String, Object> mapReturnValue = new HashMap<String, Object>();
        // Only RESULT_OK and RESULT_CANCELED are answered. CHOOSE_LOCATION and SCAN_QRCODE free
        // their ids afterwards, while the photo results leave mCallbackId as it is.
        switch (requestCode) {
            case TAKE_PHOTO:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        ArrayList<String> ids = new ArrayList<>();
                        ids.add(Utils.getSysDirectory("html") + "/image/temp.jpg");
                        mapReturnValue.put("localIds", ids);
                        callbackSuccess(mCallbackId, mapReturnValue);
                        break;
                    case Activity.RESULT_CANCELED:
                        mapReturnValue.put("errMsg", "cancel");
                        callbackFail(mCallbackId, mapReturnValue);
                        break;
                }
                break;
            case CHOOSE_LOCATION:
                switch(resultCode) {
                    case Activity.RESULT_OK:
                        mapReturnValue.put("latitude", data.getDoubleExtra("lat" , 0.0));
                        mapReturnValue.put("longitude", data.getDoubleExtra("lng", 0.0));
                        mapReturnValue.put("name", data.getStringExtra("name"));
                        mapReturnValue.put("address", data.getStringExtra("address"));
                        callbackSuccess(mChooseLocationCallBackId, mapReturnValue);
                        break;
                    case Activity.RESULT_CANCELED:
                        mapReturnValue.put("errMsg", "cancel");
                        callbackFail(mChooseLocationCallBackId, mapReturnValue);
                        break;
                }
                mChooseLocationCallBackId = -1;
                break;
            case SCAN_QRCODE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Bundle bundle = data.getExtras();
                        if(bundle == null) {
                            mapReturnValue.put("errMsg", "error");
                            callbackFail(mQRCodeCallbackId, mapReturnValue);
                        } else {
                            // The scanner reports a failed scan with the string "error", which is
                            // passed to the page as a failure rather than as the scanned text.
                            String result = bundle.getString("result");
                            if("error".equals(result)) {
                                mapReturnValue.put("errMsg", "error");
                                callbackFail(mQRCodeCallbackId, mapReturnValue);
                            } else {
                                mapReturnValue.put("resultStr", result);
                                callbackSuccess(mQRCodeCallbackId, mapReturnValue);
                            }
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        mapReturnValue.put("errMsg", "cancel");
                        callbackFail(mQRCodeCallbackId, mapReturnValue);
                        break;
                }
                mQRCodeCallbackId = -1;
                break;
            case 10101:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        ArrayList<String>  paths= data.getStringArrayListExtra("img_callback");
                        mapReturnValue.put("localIds", paths);
                        callbackSuccess(mCallbackId, mapReturnValue);
                        break;
                    case Activity.RESULT_CANCELED:
                        mapReturnValue.put("errMsg", "cancel");
                        callbackFail(mCallbackId, mapReturnValue);
                        break;
                }
                break;
        }
    }

    /**
     * Takes the first charset parameter of a Content-Type, defaulting to UTF-8. For example,
     * "text/html; charset=GBK" gives "GBK", and an empty "charset=" keeps UTF-8.
     */
    private static String getResponseCharset(String ctype) {
        String charset = "UTF-8";

        if (!StringUtil.isEmpty(ctype)) {
            String[] params = ctype.split(";");
            for (String param : params) {
                param = param.trim();
                if (param.startsWith("charset")) {
                    String[] pair = param.split("=", 2);
                    if (pair.length == 2) {
                        if (!StringUtil.isEmpty(pair[1])) {
                            charset = pair[1].trim();
                        }
                    }
                    break;
                }
            }
        }

        return charset;
    }

    /**
     * A non-null error stream means the server returned an error, so its body, or the code and
     * message when the body is empty, is thrown as an IOException. The upload and download tasks
     * catch it and report a failure.
     */
    private static String getResponseAsString(HttpURLConnection conn, String arg) throws IOException {
        String charset = getResponseCharset(conn.getContentType());
        InputStream es = conn.getErrorStream();
        int statuscode = conn.getResponseCode();
        String contentType = conn.getContentType();

        if (es == null) {
            return getStreamAsString(conn.getInputStream(), charset, statuscode, contentType, arg);
        } else {
            String msg = getStreamAsString(es, charset, statuscode, contentType, arg);
            if (StringUtil.isEmpty(msg)) {
                throw new IOException(conn.getResponseCode() + ":" + conn.getResponseMessage());
            } else {
                throw new IOException(msg);
            }
        }
    }

    /**
     * With arg set, a 200 response is saved to that file path, with the extension changed to png
     * or jpg from the content type, and the path is returned; any other status returns the status
     * code. With arg null, the body is read as text in the given charset.
     */
    private static String getStreamAsString(InputStream stream, String charset, int statuscode, String contentType, String arg) throws IOException {
        String result;

        if (arg != null) {
            if (statuscode != HttpURLConnection.HTTP_OK) {
                result = Integer.toString(statuscode);
            } else {
                result = arg;
                String lowerType = contentType.toLowerCase();

                // indexOf must be above 0, so "png" counts anywhere except at the very start of
                // the type; "image/png" matches at index 6.
                if (lowerType.indexOf("png") > 0) {
                    result = arg.substring(0, arg.lastIndexOf(".")) + ".png";
                } else if (lowerType.indexOf("jpg") > 0) {
                    result = arg.substring(0, arg.lastIndexOf(".")) + ".jpg";
                }

                try {
                    File savefile = FileUtils.createNewFile(result);
                    FileOutputStream os = new FileOutputStream(savefile, true);
                    byte[] data = new byte[1024];
                    while (true) {
                        int n = stream.read(data);
                        if (n == -1) {
                            break;
                        }
                        os.write(data, 0, n);
                    }
                    stream.close();
                    os.close();
                } catch (Exception e) {
                    result = null;
                }
            }
        } else {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, charset));
                StringWriter writer = new StringWriter();

                char[] chars = new char[256];
                // Copies 256 characters at a time until read reports the end of the stream.
                for (int count = reader.read(chars); count > 0; count = reader.read(chars)) {
                    writer.write(chars, 0, count);
                }

                result = writer.toString();
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
        }

        return result;
    }

    /**
     * Builds name=value pairs joined by "&". Pairs with an empty name or value are skipped, and
     * only values are URL-encoded: {media_id: "a b"} gives "media_id=a+b". An empty or null map
     * returns null, and downloadImage then sends an empty body.
     */
    private String buildQuery(Map<String, String> params, String charset) throws IOException {
        if ((params == null) || (params.isEmpty())) {
            return null;
        }

        StringBuilder query = new StringBuilder();
        Set<Map.Entry<String, String>> entries = params.entrySet();
        boolean hasParam = false;

        for (Map.Entry<String, String> entry : entries) {
            String name = entry.getKey();
            String value = entry.getValue();

            if (StringUtil.areNotEmpty(name, value)) {
                if (hasParam) {
                    query.append("&");
                } else {
                    hasParam = true;
                }

                query.append(name).append("=").append(URLEncoder.encode(value, charset));
            }
        }

        return query.toString();
    }

    /**
     * Returns null when the member or its value map is absent; callers treat null, "" and "null"
     * alike as empty.
     */
    private String getinfovalue(EnterDetailInfo myDetail, String fieldcode) {
        String value = null;
        if (null != myDetail && null != myDetail.valueMap) {
            value = myDetail.valueMap.get(fieldcode);
        }
        return value;
    }

    /**
     * Stops the client on the first fix, so each getLocation call gives one answer, and frees the
     * callback id on both paths.
     */
    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            locationClient.stop();
            Map<String, Object> mapReturnValue = new HashMap<String, Object>();
            // Treats a fix within one degree of 0 on both axes as failed. For example, (0.3, 0.5)
            // fails, while (22.5, 0.5) passes because both coordinates must be small. Numeric
            // values are sent to the page as strings by parseToJson.
            if(location == null
                    || Math.abs(location.getLatitude()) < 1.0 && Math.abs(location.getLongitude()) < 1.0) {
                mapReturnValue.put("errMsg", "get location failed");
                callbackFail(mGetLocationCallBackId, mapReturnValue);
                mGetLocationCallBackId = -1;
            } else {
                mapReturnValue.put("latitude", location.getLatitude());
                mapReturnValue.put("longitude", location.getLongitude());
                mapReturnValue.put("speed", location.getSpeed());
                mapReturnValue.put("address", location.getAddrStr());
                mapReturnValue.put("province", location.getProvince());
                mapReturnValue.put("city", location.getCity());
                mapReturnValue.put("district", location.getDistrict());
                mapReturnValue.put("street", location.getStreet());
                mapReturnValue.put("streetNumber", location.getStreetNumber());
                callbackSuccess(mGetLocationCallBackId, mapReturnValue);
                mGetLocationCallBackId = -1;
            }
        }
    }

    /**
     * Matches the menu label without regard to case. An unknown label returns an empty ShareInfo;
     * a known one returns the field object that the onMenuShare* calls keep updating.
     */
    private ShareInfo getH5ShareInfo(String menuItemLable) {
        ShareInfo shareInfo = new ShareInfo();

        if("menuItem:share:appMessage".equalsIgnoreCase(menuItemLable)) {
            shareInfo = weChatShareInfo;
        } else if("menuItem:share:timeline".equalsIgnoreCase(menuItemLable)) {
            shareInfo = timeLineShareInfo;
        } else if("menuItem:share:qq".equalsIgnoreCase(menuItemLable)) {
            shareInfo = qqShareInfo;
        } else if("menuItem:share:sinaWeibo".equalsIgnoreCase(menuItemLable)) {
            shareInfo = sinaWeiboShareInfo;
        } else if("menuItem:share:QZone".equalsIgnoreCase(menuItemLable)) {
            shareInfo = qZoneShareInfo;
        }
        return shareInfo;
    }

    private BroadcastReceiver mReceiver;

    @Override
    public void onDestroy() {
        // The popup's receiver is unregistered only when it exists; mSharePopup is created in
        // onCreate, so it is always available here.
        mReceiver = mSharePopup.getReceiver();
        if(mReceiver != null) {
            mActivity.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Carries a PhotoSelecter result through the handler; paths stays null on cancel, when success
     * is false.
     */
    private class ChooseImageCache {
        List<String> paths;
        boolean success;
    }
}
