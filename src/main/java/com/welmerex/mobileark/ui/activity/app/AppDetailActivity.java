package com.welmerex.mobileark.ui.activity.app;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.event.app.CheckAppInfoReqEvent;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.app.CheckAppInfoRsp;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.util.Utils;

import org.apache.commons.lang.StringUtils;

/**
 * One app of the app store ("appid", "apptype"): asks the server about it (CheckAppInfo, 1010)
 * and shows its icon, version and notes; the button installs, updates or opens it through
 * AppBiz.
 */
public class AppDetailActivity extends BaseActivity {

	private static final int CHECK_APP = 1;

	private String appid, apptype;
	private AppDataInfo localApp;
	private CheckAppInfoRsp checkRsp;
	private ImageView iconView;
	private TextView infoText;
	private Button actionBtn;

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
		iconView = (ImageView) findViewById(R.id.ui_image);
		infoText = (TextView) findViewById(R.id.ui_text);
		actionBtn = (Button) findViewById(R.id.ui_button);
		infoText.setVisibility(View.VISIBLE);
		if (localApp != null) {
			setTitle(localApp.name_);
			infoText.setText(localApp.description_);
		}
		showProgressBar();
		getmHandler().sendEmptyMessage(CHECK_APP);
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		actionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkRsp != null) {
					AppDataInfo info = localApp;
					if (info == null) {
						info = new AppDataInfo();
						info.appid_ = appid;
						info.apptype = apptype;
					}
					AppBiz.doCheckAppBiz(AppDetailActivity.this, checkRsp, info);
				}
			}
		});
	}

	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		case CHECK_APP: {
			CheckAppInfoReqEvent req = new CheckAppInfoReqEvent();
			req.appid_ = appid;
			req.apptype = apptype;
			req.appVersion = localApp == null ? "1.0" : localApp.version_;
			sendHttpMsg(req, new CheckAppInfoRsp());
			break;
		}
		case 1010:
			hideProgressBar();
			if (msg.obj instanceof CheckAppInfoRsp) {
				CheckAppInfoRsp rsp = (CheckAppInfoRsp) msg.obj;
				if (!rsp.isOK()) {
					showToast(rsp.getResultmessage());
				} else if (!rsp.isPermit()) {
					showToast(R.string.ui_app_no_permit);
				} else {
					checkRsp = rsp;
					StringBuilder sb = new StringBuilder();
					sb.append(getString(R.string.ui_app_version, rsp.getLatestversion()));
					if (rsp.getFilesize() > 0) {
						sb.append('\n').append(getString(R.string.ui_app_size,
								Utils.parseNetSize(rsp.getFilesize())));
					}
					if (StringUtils.isNotEmpty(rsp.getUpdatescription())) {
						sb.append("\n\n").append(rsp.getUpdatescription());
					}
					infoText.setText(sb.toString());
					if (StringUtils.isNotEmpty(rsp.getArtworkurl())) {
						iconView.setVisibility(View.VISIBLE);
						imageLoader.displayImage(Global.getInstance().getImageUrl(rsp.getArtworkurl()), iconView);
					}
					actionBtn.setText(localApp != null ? R.string.ui_app_open : R.string.ui_app_install);
					actionBtn.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
	}
}
