package com.welmerex.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import com.welmerex.mobileark.ui.widget.ChatPopup;

/**
 * Link in a chat text (web address or phone number found by Linkify). A tap while the message's
 * popup is showing only closes the popup; otherwise it opens the address or dials the number.
 */
public class MyURLSpan extends ClickableSpan {
	private String mUrl;
	private ChatPopup mPopup;
	private Context mContext;

	public MyURLSpan(String url, ChatPopup popup, Context context) {
		mUrl = url;
		mPopup = popup;
		mContext = context;
	}

	@Override
	public void onClick(View widget) {
		if (mPopup != null && mPopup.isShowing()) {
			mPopup.dismiss();
			return;
		}
		Intent intent;
		if (mUrl.matches("^[0-9-]+$")) {
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mUrl));
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
