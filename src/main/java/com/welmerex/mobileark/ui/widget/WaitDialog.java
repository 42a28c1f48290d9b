/*
 * Static helpers for a blocking loading dialog: createLoadingDialog inflates a layout with a tip
 * text, sets the message and returns a non-cancelable dialog that fills its window, and
 * SetLoadingDialogTip later changes that text on a dialog made this way.
 */
package com.welmerex.mobileark.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;

public class WaitDialog {

	/**
	 * @Description:载入progress
	 * @param context
	 * @param msg
	 * @return
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.mobark_waitprogress_layout, null);

		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		tipTextView.setText(msg);

		Dialog loadingDialog = new Dialog(context, R.style.mobark_dialog_grey);
		// The back key cannot close it, so callers must dismiss it themselves.
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		return loadingDialog;

	}

	/**
	 * @Description:修改loading上的文字提醒
	 * @param loadingDialog
	 * @param tip
	 */
	public static void SetLoadingDialogTip(Dialog loadingDialog, String tip) {
		TextView tipTextView = (TextView) loadingDialog
				.findViewById(R.id.tipTextView);
		// On a dialog without that text view, the call does nothing.
		if (tipTextView != null) {
			tipTextView.setText(tip);
		}
	}
}
