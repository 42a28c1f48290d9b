/*
 * Shows one channel content page in a WebView inside the pad layout, with a comment bar under it.
 * getInstance packs the title, content and attended flag into arguments, and onViewCreated unpacks
 * them and builds the view. Comment traffic goes through the base class handler: onResume and
 * onActivityResult post local messages, initHandler turns them into HTTP requests, and the replies
 * come back to initHandler, which updates mCommentNum and the badge. After each page finishes
 * loading, injected script routes image taps to PhotoViewActivity.
 */
package com.welmerex.mobileark.pad.fragment.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.mobileark.ui.activity.PhotoViewActivity;
import com.welmerex.mobileark.ui.widget.ChannelInputLinearlayout;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.util.ActivityUtil;
import com.gzcentaline.mobileark.R;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewPadFragment extends BasePadFragment {
	private ContentInfo mContentInfo;
	private String mCommentNum;
	private String mContentId;
	private String url;
	/**
	 * Only the value "1" shows the comment bar and sets its icons and badge; this is read in
	 * initLayout.
	 */
	private String mCommentFlag;
	private final int COMMENT_WRITE = 1;
	private final int COMMENT_GET = 2;
	/**
	 * Request code handed to the input widget, so the text it returns arrives in onActivityResult
	 * under this code.
	 */
	private final int SHOW_INPUT_DIALOG = 11;

	private WebView webview;
	private ProgressBar progressbar;
	private ChannelInputLinearlayout vInput;
	private String title;
	private boolean isAttended;

	/**
	 * The argument keys written here are the ones initData reads back, so they must stay in step.
	 */
	public static WebViewPadFragment getInstance(String title,
			ContentInfo contentInfo, boolean isAttended) {
		WebViewPadFragment fragment = new WebViewPadFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putSerializable("contentInfo", contentInfo);
		bundle.putBoolean("isAttended", isAttended);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mobark_pad_fragment_webview,
				container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initData must run first, because initLayout reads mCommentFlag, url and title, and
		// initEvent needs the vInput that initLayout finds.
		initData();
		initLayout(view);
		initEvent();
		iniWebView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 取评论数
		getmHandler().sendEmptyMessage(COMMENT_GET);
	}

	private void initData() {
		Bundle bundle = getArguments();
		title = bundle.getString("title");
		mContentInfo = (ContentInfo) bundle.getSerializable("contentInfo");
		isAttended = bundle.getBoolean("isAttended", false);
		// Appends a language code to the content URL: "zh" gives 0 and every other locale gives 1.
		// For example, "a?id=5" becomes "a?id=5&language=0" on a Chinese device.
		url = mContentInfo.mUrl + "&language=";
		String language = Global.getInstance().getContext().getResources()
				.getConfiguration().locale.getLanguage();
		if ("zh".equalsIgnoreCase(language)) {
			url += "0";
		} else if ("en".equalsIgnoreCase(language)) {
			url += "1";
		} else {
			url += "1";
		}
		// 取评论数
		mCommentNum = mContentInfo.mCommCount;
		mCommentFlag = mContentInfo.mCommentFlg;
		mContentId = mContentInfo.mId;
	}

	private void initEvent() {
		// The right button opens the full comment list for this content in the right-hand frame.
		vInput.setRightButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChannelCommentPadFragment fragment = ChannelCommentPadFragment
						.getInstance(mContentInfo, title, isAttended);
				pushToRightFrame(fragment);
			}
		});

		vInput.setOnWtriteListener(new ChannelInputLinearlayout.OnWriteClickListener() {
			@Override
			public boolean onWriteClick() {
				// Writing needs the user to be attended. Otherwise a toast is shown and true is
				// returned; false is returned when writing is allowed.
				if (!isAttended) {
					showToast(R.string.channel_comment_need_attention);
					return true;
				} else {
					return false;
				}
			}
		});

	}

	private void initLayout(View view) {
		setLeftOnClose(true);
		webview = (WebView) view.findViewById(R.id.mobark_content_wb_pad);
		progressbar = (ProgressBar) view
				.findViewById(R.id.mobark_content_progress_pad);
		vInput = (ChannelInputLinearlayout) view
				.findViewById(R.id.cill_content_input_pad);
		vInput.setFragment(this, SHOW_INPUT_DIALOG);
		vInput.setVisibility(mCommentFlag.equals("1") ? View.VISIBLE
				: View.GONE);
		if (mCommentFlag.equals("1")) {
			// The write icon is scaled to a 20dp square, because setCompoundDrawables uses the
			// bounds set here as they are.
			int bound = ActivityUtil.dip2px(mActivity, 20);
			Drawable drawableWrite = getResources().getDrawable(
					R.drawable.mobark_comment_write);
			drawableWrite.setBounds(0, 0, bound, bound);
			vInput.getTvWrite().setText(
					getResources().getString(R.string.channal_comment_write));
			vInput.getTvWrite().setCompoundDrawables(drawableWrite, null, null,
					null);
			setTextViewRight();
		}
		if (!StringUtils.isEmpty(title)) {
			setTitle(title);
		} else {
			setTitle("");
		}

		if (!StringUtils.isEmpty(url)) {
			webview.loadUrl(url);
		}

	}

	private void setTextViewRight() {
		// A null or "0" count shows the empty icon and hides the number. Any count longer than two
		// characters is capped, so "150" shows "99+", while "7" shows "7".
		if (null == mCommentNum || mCommentNum.equals("0")) {
			vInput.getIvRight().setImageResource(R.drawable.mobark_comment_shafa);
		} else {
			vInput.getIvRight().setImageResource(
					R.drawable.mobark_comment_numbicon);
		}

		if (null != mCommentNum && mCommentNum.length() > 2) {
			vInput.getTvRight().setVisibility(View.VISIBLE);
			vInput.getTvRight().setText("99+");
		} else if (null == mCommentNum || mCommentNum.equals("0")) {
			vInput.getTvRight().setVisibility(View.GONE);
		} else {
			vInput.getTvRight().setVisibility(View.VISIBLE);
			vInput.getTvRight().setText(mCommentNum);
		}
	}

	private void iniWebView() {
		webview.setInitialScale(10);// 以10%大小显示网页；
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true); // 允许访问文件
		webSettings.setSupportZoom(true); // 支持缩放
		webSettings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setSavePassword(false);
		// The object is exposed to page script as window.imagelistner, the name the injected
		// script calls.
		webview.addJavascriptInterface(new mJavascriptInterface(mActivity), "imagelistner");
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load, so the page does not load past a certificate
				// problem.
				handler.cancel();
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) { // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
				// The link loads in this same WebView, and returning true stops the default
				// handling.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				view.getSettings().setJavaScriptEnabled(true);
				super.onPageFinished(view, url);
				// The script is injected again after every page finishes, so images on each newly
				// loaded page also get click handlers.
				addImageClickListner();
				
			}
		});

		/* 设置setWebChromeClient对象 */
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides only at exactly 100. Any lower value makes it visible again and
				// updates its progress.
				if (newProgress == 100) {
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
			// A null or empty comment is dropped without sending a request.
			if (null != msg.obj && ((String) msg.obj).length() > 0) {
				String comment = (String) msg.obj;
				ChannelContentCommentEvent req = new ChannelContentCommentEvent(
						mContentId, comment);
				ChannelCommentRsp rsp = new ChannelCommentRsp();
				sendHttpMsg(req, rsp);
			}
			break;
		case COMMENT_GET:
			// Asks for the comment list with "0" as the second argument. Only the count from the
			// reply is used, in the branch further down.
			GetCommentListEvent commentListReq = new GetCommentListEvent(
					mContentId, "0");
			GetChannelCommentRsp commentListRsp = new GetChannelCommentRsp();
			sendHttpMsg(commentListReq, commentListRsp);
			break;

		// 发表评论的响应
		case 262166:
			// The reply replaces the local count, redraws the badge and saves the count to
			// ChannelDB, so stored lists show the same number.
			ChannelCommentRsp rsp = (ChannelCommentRsp) msg.obj;
			if (rsp.isOK()) {
				mCommentNum = rsp.getCounts();
				setTextViewRight();
				ChannelDB.getInstance().updateContentCommentCount(mContentId,
						mCommentNum);

			} else {
				showToast(rsp.getResultmessage());
			}
			break;
		// 评论列表的响应
		case 262168:
			GetChannelCommentRsp countRsp = (GetChannelCommentRsp) msg.obj;
			// A failed count reply is ignored quietly and the old badge stays.
			if (countRsp.isOK()) {
				mCommentNum = countRsp.getCount();
				setTextViewRight();
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SHOW_INPUT_DIALOG:
			if (resultCode == Activity.RESULT_OK) {
				Message msg = new Message();
				msg.what = COMMENT_WRITE;
				// The input widget's text comes back in the "input" extra and is sent to
				// initHandler as a COMMENT_WRITE message.
				msg.obj = data.getStringExtra("input");
				getmHandler().sendMessage(msg);
			}
			break;
		}
	}
	//====拦截图片start
	private void addImageClickListner() {
		// The script gathers the src of every img element into one string joined by ';' and sets
		// each image's onclick. The string is read at click time, after the loop has finished, so
		// every tap sends the full list together with the tapped image's own src.
		webview.loadUrl("javascript:(function(){\tvar objs = document.getElementsByTagName(\"img\"); \t\t    \tvar imgStr = '';\t\t\t\t\t\t\t\t\t\t\t\tfor(var i=0; i<objs.length; i++)\t\t\t\t\t\t\t\t{\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\timgStr += objs[i].src + ';';\t\t\t\t\t\t\t\t\timg = objs[i];\t\t\t\t\t\t\t\t\t\t\t\t\timg.onclick=function()\t\t\t\t\t\t\t\t\t\t\t{\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\twindow.imagelistner.openImage(imgStr, this.src); \t\t\t}\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t}\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t})()\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
	}

	/**
	 * Bridge object for page script, built with the host activity so it can start a new activity.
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
	//====拦截图片end
}
