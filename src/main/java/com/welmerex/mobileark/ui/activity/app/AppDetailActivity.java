/*
 * Shows one app of the store and lets the user install, update or open it. findAllButton reads the
 * app's id and type from the intent and looks the app up among the installed ones; localApp is
 * null when the app is absent. It then asks the server for the details. The details answer in
 * initHandler feeds showDetail, which fills the text, the screenshot row, the first comments and
 * the button label. A tap on the footer asks for the next comment page. The button sends a check
 * whose answer either downloads the app or hands the installed one to AppBiz.
 */
package com.welmerex.mobileark.ui.activity.app;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.event.app.CheckAppInfoReqEvent;
import com.welmerex.mobileark.net.event.app.GetAppDetailsEvent;
import com.welmerex.mobileark.net.event.app.GetAppEvaluationEvent;
import com.welmerex.mobileark.net.obj.AppCommentInfo;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.app.CheckAppInfoRsp;
import com.welmerex.mobileark.net.rsp.app.GetAppDetailsRsp;
import com.welmerex.mobileark.net.rsp.app.GetAppEvaluationRsp;
import com.welmerex.mobileark.ui.activity.BaseActivity;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;

/**
 * One app of the app store ("appid", "apptype"): its details from the server (GetAppDetails,
 * 12289) with screenshots and the first evaluations, more evaluations page by page
 * (GetAppEvaluation, 1016). The button installs, updates or opens the app: the server checks it
 * first (CheckAppInfo, 1010); an app not on the device is then downloaded and installed, an
 * installed one is handled by AppBiz as on the workbench.
 */
public class AppDetailActivity extends BaseActivity {

	private String appid, apptype;
	private AppDataInfo localApp, detail;
	private TextView infoText, moreText;
	private LinearLayout shotRow;
	private ListView listView;
	private Button actionBtn;
	/**
	 * Every comment received so far, in arrival order; addComments rebuilds the whole list from it
	 * each time.
	 */
	private final ArrayList<AppCommentInfo> comments = new ArrayList<AppCommentInfo>();
	/**
	 * The last comment page shown. The comments inside the detail answer count as page 1, so the
	 * first footer tap asks for page 2, and the value only advances once a page arrives.
	 */
	private int commentPage = 1;
	/**
	 * Set while a comment page is on its way, so repeated footer taps send no second request; any
	 * 1016 answer clears it, whether it succeeds or not.
	 */
	private boolean loadingComments;

	@Override
	public void initLayout() {
		setContentView(R.layout.ui_activity_simple);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();
		setTitle(R.string.ui_app_detail);
		appid = getIntent().getStringExtra("appid");
		apptype = getIntent().getStringExtra("apptype");
		localApp = AppManager.getInstance().getApp(appid, apptype);
		infoText = (TextView) findViewById(R.id.ui_text);
		infoText.setVisibility(View.VISIBLE);
		actionBtn = (Button) findViewById(R.id.ui_button);
		listView = (ListView) findViewById(R.id.ui_list);
		listView.setVisibility(View.VISIBLE);
		shotRow = new LinearLayout(this);
		// The screenshot row is a header that can't be selected, while the footer can be, so its
		// taps reach the item listener. Both are added before the first adapter is set, which
		// older platform versions require for headers and footers.
		listView.addHeaderView(shotRow, null, false);
		moreText = new TextView(this);
		moreText.setPadding(24, 24, 24, 24);
		moreText.setText(R.string.wb_app_more);
		listView.addFooterView(moreText, null, true);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>()));
		showProgressBar();
		GetAppDetailsEvent req = new GetAppDetailsEvent();
		req.appid_ = appid;
		req.apptype = apptype;
		sendHttpMsg(req, new GetAppDetailsRsp());
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		actionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressBar();
				CheckAppInfoReqEvent req = new CheckAppInfoReqEvent();
				req.appid_ = appid;
				req.apptype = apptype;
				// The server checks against the installed version; an empty version is sent when
				// the app isn't on the device.
				req.appVersion = localApp == null ? "" : localApp.version_;
				sendHttpMsg(req, new CheckAppInfoRsp());
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on comment rows do nothing; only the footer asks for more, and not while a
				// page is already loading.
				if (view == moreText && !loadingComments) {
					loadingComments = true;
					GetAppEvaluationEvent req = new GetAppEvaluationEvent();
					req.appid_ = appid;
					req.pageIndex = commentPage + 1;
					sendHttpMsg(req, new GetAppEvaluationRsp());
				}
			}
		});
	}

	private void showDetail(AppDataInfo app) {
		detail = app;
		setTitle(app.name_);
		StringBuilder sb = new StringBuilder(app.name_);
		sb.append('\n').append(getString(R.string.ui_app_version, app.serversion_));
		sb.append('\n').append(getString(R.string.wb_app_author, app.authorText_, app.date_));
		if (StringUtils.isNotEmpty(app.appSizeDescription_)) {
			sb.append('\n').append(getString(R.string.ui_app_size, app.appSizeDescription_));
		}
		sb.append('\n').append(getString(R.string.wb_app_installs, app.installedCount, app.starnumber));
		sb.append("\n\n").append(app.description_);
		if (StringUtils.isNotEmpty(app.updatelog)) {
			sb.append("\n\n").append(app.updatelog);
		}
		infoText.setText(sb.toString());
		// Each screenshot gets a view of a fixed 160 by 280 pixels in the header row, loaded by
		// the image loader from the URL that Global builds from the given path.
		if (app.screenshoturls != null) {
			for (String url : app.screenshoturls) {
				ImageView shot = new ImageView(this);
				shot.setLayoutParams(new LinearLayout.LayoutParams(160, 280));
				imageLoader.displayImage(Global.getInstance().getImageUrl(url), shot);
				shotRow.addView(shot);
			}
		}
		// More comments exist when the server's total is a non-empty number above the count
		// already delivered. For example, "25" with 10 delivered shows the footer, and "10" with
		// 10 hides it. The non-empty test is needed because commons-lang counts an empty string as
		// numeric.
		addComments(app.commentinfos, StringUtils.isNumeric(app.comments) && StringUtils.isNotEmpty(app.comments)
				&& Integer.parseInt(app.comments) > (app.commentinfos == null ? 0 : app.commentinfos.size()));
		// With no installed copy the button installs. Otherwise a server version newer by
		// AppUtils.compareVersion means update, and an equal or older one means open.
		if (localApp == null) {
			actionBtn.setText(R.string.ui_app_install);
		} else if (AppUtils.compareVersion(app.serversion_, localApp.version_) > 0) {
			actionBtn.setText(R.string.wb_app_update);
		} else {
			actionBtn.setText(R.string.ui_app_open);
		}
		actionBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Appends a page and skips null entries; a null page only redraws. It then builds one label
	 * per stored comment from the login id, star text, time and comment text, and shows the footer
	 * only when more is true.
	 */
	private void addComments(ArrayList<AppCommentInfo> page, boolean more) {
		if (page != null) {
			for (AppCommentInfo c : page) {
				if (c != null) {
					comments.add(c);
				}
			}
		}
		ArrayList<String> labels = new ArrayList<String>();
		for (AppCommentInfo c : comments) {
			labels.add(c.getLoginid() + "  " + getString(R.string.wb_app_stars, c.getStarnumber()) + "  "
					+ c.getCommenttime() + "\n" + c.getCommentinfo());
		}
		// A new adapter is set each time; the header and footer stay on the list.
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
		moreText.setVisibility(more ? View.VISIBLE : View.GONE);
	}

	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		case 12289: {
			hideProgressBar();
			GetAppDetailsRsp rsp = (GetAppDetailsRsp) msg.obj;
			if (!rsp.isOK() || rsp.getAppDetail() == null) {
				showToast(rsp.getResultmessage());
			} else {
				showDetail(rsp.getAppDetail());
			}
			break;
		}
		case 1016: {
			GetAppEvaluationRsp rsp = (GetAppEvaluationRsp) msg.obj;
			// Cleared before the result is checked, and commentPage only advances on success, so a
			// failed page is asked for again with the same number.
			loadingComments = false;
			if (rsp.isOK()) {
				commentPage++;
				addComments(rsp.getCommentinfos(), rsp.isHasMore());
			}
			break;
		}
		case 1010: {
			hideProgressBar();
			CheckAppInfoRsp rsp = (CheckAppInfoRsp) msg.obj;
			// A refused check only shows the server's message; nothing is downloaded or opened.
			if (!rsp.isPermit()) {
				showToast(rsp.getResultmessage());
			} else if (localApp == null) {
				// not on the device yet: install the version the server names
				detail.serversion_ = rsp.getLatestversion();
				detail.downloadurl = rsp.getDownloadurl();
				// The detail is patched with the version and download URL from the check answer
				// and marked as a fresh install before it goes to the download.
				detail.installState = AppDataInfo.INSTALL_STATE.INSTALL.ordinal();
				AppBiz.doDownloadApp(this, detail, true, false, true, true);
			} else {
				AppBiz.doCheckAppBiz(this, rsp, localApp);
			}
			break;
		}
		}
	}
}
