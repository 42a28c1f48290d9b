/*
 * Shows a progress dialog with an indeterminate spinner and an info line, and forwards the back
 * key to the activity that owns it.
 */
package com.welmerex.mobileark.ui.activity.im.notice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;

public class DownloadProgressDialog extends AlertDialog {

	private ProgressBar mProgress;

	private TextView progressinfo;

	private Activity context;

	/**
	 * The context must be an Activity, otherwise the cast throws; the window is made 95 percent
	 * opaque.
	 */
	public DownloadProgressDialog(Context context) {
		super(context, R.style.mobark_progress_dialog);
		this.context = (Activity) context;
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.95f;
		window.setAttributes(lp);
	}

	public DownloadProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobark_dlg_download_progress);
		mProgress = (ProgressBar) findViewById(R.id.mobark_dlg_downlaod_progress);
		mProgress.setIndeterminate(true);
		setCanceledOnTouchOutside(false);// 点击周围空白区域禁止点退
		this.progressinfo = (TextView) findViewById(R.id.mobark_dlg_downlaod_info);
		this.setCancelable(true);
	}

	/**
	 * Works only after onCreate has run, since progressinfo is bound there.
	 */
	public void setInfo(String info) {
		this.progressinfo.setText(info);
	}

	/**
	 * Back goes to the owning activity instead of the dialog's default cancel.
	 */
	@Override
	public void onBackPressed() {
		context.onBackPressed();
	}

}
