/*
 * Shows a channel content page in a WebView and a comment bar under it. onCreate reads the
 * ContentInfo extra, builds a language-tagged URL and loads it. Comment counts are fetched and
 * posted as handler messages. Their responses come back through initHandler and update the bar's
 * right icon and counter. After each page load, script is injected so that a tapped image calls
 * back into mJavascriptInterface, which opens PhotoViewActivity.
 */
package com.welmerex.mobileark.ui.activity.im.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.welmerex.im.channel.db.ChannelDB;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.event.ChannelContentCommentEvent;
import com.welmerex.mobileark.net.event.GetCommentListEvent;
import com.welmerex.mobileark.net.obj.ContentInfo;
import com.welmerex.mobileark.net.rsp.ChannelCommentRsp;
import com.welmerex.mobileark.net.rsp.GetChannelCommentRsp;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.PhotoViewActivity;
import com.welmerex.mobileark.ui.widget.ChannelInputLinearlayout;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.util.ActivityUtil;
import com.gzcentaline.mobileark.R;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity {
	private final int COMMENT_WRITE = 1;
	private final int COMMENT_GET = 2;
	private final int SHOW_COMMENT_LIST = 11;
	private WebView webview;
	private ProgressBar progressbar;
	private ChannelInputLinearlayout vInput;
	private View vGray;
	/**
	 * Only followers may write comments, and the flag is passed on to ChannelCommentActivity.
	 */
	private boolean isAttended; // 用于该频道是否被关注
	private String title;
	private String url;
	private String mCommentNum;
	/**
	 * Comments are enabled only when this equals "1"; it controls whether the input bar is shown.
	 */
	private String mCommentFlag;
	private String mContentId;
	private ContentInfo mContentInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 接收频道名和URL
		Intent it = getIntent();
		title = it.getStringExtra("title");
		mContentInfo = (ContentInfo) it.getSerializableExtra("contentInfo");
		// The stored URL is expected to already hold a query string, because a parameter is
		// appended. For example, "page?id=7" becomes "page?id=7&language=0" on a Chinese device.
		url = mContentInfo.mUrl+"&language=";
		String devicelanguage = Global.getInstance().getContext()
				.getResources().getConfiguration().locale.getLanguage();
		if ("zh".equalsIgnoreCase(devicelanguage)) {
			url += "0";//中文
		} else if ("en".equalsIgnoreCase(devicelanguage)) {
			url += "1";//英文
		} else {
			url += "1";//默认英文
		}
		mCommentNum = mContentInfo.mCommCount;
		mCommentFlag = mContentInfo.mCommentFlg;
		mContentId = mContentInfo.mId;
		isAttended = it.getBooleanExtra("isAttended", false);
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		// This default title is replaced right away by the title extra, or by an empty string.
		setTitle(getResources().getString(R.string.channal_webview_title));
		// 初始化TITLE
		if (!StringUtils.isEmpty(title)) {
			setTitle(title);
		} else {
			setTitle("");
		}

		// 打开URL
		if (!StringUtils.isEmpty(url)) {
			initWebView(url);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the comment count on every resume, including after returning from the comment
		// list.
		getmHandler().sendEmptyMessage(COMMENT_GET);
	};

	private void initWebView(String url) {
		webview.loadUrl(url);
		// The Java bridge is registered only from API 17 onward, where only @JavascriptInterface
		// methods are exposed to page script.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webview.addJavascriptInterface(new mJavascriptInterface(this),
					"imagelistner");
		}
		// loading
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load instead of proceeding.
				handler.cancel();
			}

			public void onPageFinished(WebView view, String url) {
				view.getSettings().setJavaScriptEnabled(true);
				super.onPageFinished(view, url);
				// The script is injected only after the load finishes, so that every img node is
				// already present.
				addImageClickListner();
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				view.getSettings().setJavaScriptEnabled(true);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			// Links open inside this same WebView rather than handing off to a browser.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

		});
		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is hidden at 100 and made visible again when a new load reports lower
				// progress.
				if (newProgress == 100) {
					// 加载完毕
					progressbar.setVisibility(View.GONE);
				} else {
					if (progressbar.getVisibility() == View.GONE) {
						progressbar.setVisibility(View.VISIBLE);
					}
					progressbar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		case COMMENT_WRITE:
			// Null or empty input is dropped without a request.
			if (msg.obj != null && ((String) msg.obj).length() > 0) {
				String comment = (String) msg.obj;
				ChannelContentCommentEvent req = new ChannelContentCommentEvent(
						mContentId, comment);
				ChannelCommentRsp rsp = new ChannelCommentRsp();
				sendHttpMsg(req, rsp);
			}
			break;
		case COMMENT_GET:
			GetCommentListEvent req = new GetCommentListEvent(mContentId, "0");
			GetChannelCommentRsp rsp = new GetChannelCommentRsp();
			sendHttpMsg(req, rsp);
			break;
		// The message arrives with the ChannelCommentRsp sent by COMMENT_WRITE. On success, the
		// new total is also written to ChannelDB so that channel lists show it.
		case 262166:// 评论
			ChannelCommentRsp rspComment = (ChannelCommentRsp) msg.obj;
			if (rspComment.isOK()) {
				mCommentNum = rspComment.getCounts();
				setTextViewRight();
				ChannelDB.getInstance().updateContentCommentCount(mContentId,
						mCommentNum);
			} else {
				showToast(rspComment.getResultmessage());
			}
			break;
		// This carries the GetChannelCommentRsp sent by COMMENT_GET. A failure is ignored
		// silently, unlike a failed write.
		case 262168: // 获取评论数
			GetChannelCommentRsp rspGet = (GetChannelCommentRsp) msg.obj;
			if (rspGet.isOK()) {
				mCommentNum = rspGet.getCount();
				setTextViewRight();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_webview);
		webview = (WebView) findViewById(R.id.mobark_content_wb);
		progressbar = (ProgressBar) findViewById(R.id.mobark_content_progress);
		vGray = findViewById(R.id.view_channel_detail_gray);
		// Raised above the WebView so the mask can cover the page while the input is open.
		vGray.bringToFront();
		vInput = (ChannelInputLinearlayout) findViewById(R.id.cill_content_input);
		vInput.setViewMask(vGray);
		vInput.setVisibility(mCommentFlag.equals("1") ? View.VISIBLE
				: View.GONE); // 根据此信息，显示评论的样式
		if (mCommentFlag.equals("1")) {
			// 展示写评论按钮
			int dp = 20;
			// Converts 20 dp to pixels. setCompoundDrawables draws nothing unless the drawable's
			// bounds are set first.
			dp = ActivityUtil.dip2px(getApplicationContext(), dp);
			Drawable draw = getResources().getDrawable(
					R.drawable.mobark_comment_write);
			draw.setBounds(0, 0, dp, dp);
			vInput.getTvWrite().setText(
					getResources().getString(R.string.channal_comment_write));
			vInput.getTvWrite().setCompoundDrawables(draw, null, null, null);

			// 右图标
			setTextViewRight();
		}
		// With setUseWideViewPort, a scale of 10 percent starts wide pages zoomed out.
		webview.setInitialScale(10);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setSavePassword(false);
	}

	private void setTextViewRight() {
		// A null or "0" count shows the mobark_comment_shafa image, and any other value shows the
		// number badge.
		if (mCommentNum == null || mCommentNum.equals("0")) {
			vInput.getIvRight().setImageResource(
					R.drawable.mobark_comment_shafa);
		} else {
			vInput.getIvRight().setImageResource(
					R.drawable.mobark_comment_numbicon);
		}
		// Decides by string length, not by numeric value. "120" shows "99+", "5" shows "5", and
		// null or "0" hides the text. "00" would show as-is.
		if (mCommentNum != null && mCommentNum.length() > 2) {
			vInput.getTvRight().setVisibility(View.VISIBLE);
			vInput.getTvRight().setText("99+");
		} else if (mCommentNum == null || mCommentNum.equals("0")) {
			vInput.getTvRight().setVisibility(View.GONE);
		} else {
			vInput.getTvRight().setVisibility(View.VISIBLE);
			vInput.getTvRight().setText(mCommentNum);
		}
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		// Touching the mask closes the input and consumes the touch, so the page beneath gets
		// nothing.
		vGray.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				vInput.hideEditText();
				v.performClick();
				return true;
			}
		});
		vInput.setRightButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(WebViewActivity.this,
						ChannelCommentActivity.class);
				// Passes the same content, title and follow state so the list screen can also
				// allow writing.
				it.putExtra("contentinfo", mContentInfo);
				it.putExtra("channeltitle", title);
				it.putExtra("isAttended", isAttended);
				WebViewActivity.this.startActivityForResult(it,
						SHOW_COMMENT_LIST);
			}
		});
		vInput.setOnWtriteListener(new ChannelInputLinearlayout.OnWriteClickListener() {
			@Override
			public boolean onWriteClick() {
				// When the channel is not followed, a toast is shown and true is returned.
				// Otherwise it returns false.
				if (!isAttended) {
					showToast(R.string.channel_comment_need_attention);
					return true;
				}
				return false;
			}
		});
		vInput.setOnSendInputListener(new ChannelInputLinearlayout.OnSendInputListener() {
			@Override
			public void onSendInput(String inputText, boolean isReply) {
				// The text is posted to the handler, so the request is built in the COMMENT_WRITE
				// branch of initHandler.
				Message msg = new Message();
				msg.what = COMMENT_WRITE;
				msg.obj = inputText;
				getmHandler().sendMessage(msg);
			}
		});
	}

	private void addImageClickListner() {
		// 这段js函数的功能就是，遍历所有的img节点，并添加onclick函数，
		// 在点击的时候调用本地接口传递url过去
		webview.loadUrl("javascript:(function(){\tvar objs = document.getElementsByTagName(\"img\"); \t\t    \tvar imgStr = '';\t\t\t\t\t\t\t\t\t\t\t\tfor(var i=0; i<objs.length; i++)\t\t\t\t\t\t\t\t{\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\timgStr += objs[i].src + ';';\t\t\t\t\t\t\t\t\timg = objs[i];\t\t\t\t\t\t\t\t\t\t\t\t\timg.onclick=function()\t\t\t\t\t\t\t\t\t\t\t{\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\twindow.imagelistner.openImage(imgStr, this.src); \t\t\t}\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t}\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t})()\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
	}

	/**
	 * Exposed to page script through the bridge. Each image tap calls openImage on the binder
	 * thread, not the UI thread.
	 */
	public class mJavascriptInterface {
		private Context context;

		public mJavascriptInterface(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void openImage(String imgs, String positionUrl) {
			Intent intent = new Intent();
			intent.putExtra("fromWhere", 1);
			intent.putExtra("imageurl", imgs);
			intent.putExtra("imgPosition", positionUrl);
			intent.setClass(context, PhotoViewActivity.class);
			context.startActivity(intent);
		}

	}
}
