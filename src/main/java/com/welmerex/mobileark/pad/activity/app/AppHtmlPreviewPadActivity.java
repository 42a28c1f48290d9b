/*
 * Builds the intent for the pad web page screen from a url and display options, then starts it.
 */
package com.welmerex.mobileark.pad.activity.app;

import android.content.Context;
import android.content.Intent;

import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;

/**
 * A web page of a banner or channel menu on a pad: the phone AppHtmlPreviewActivity.
 */
public class AppHtmlPreviewPadActivity extends AppHtmlPreviewActivity {

	/**
	 * Short form: not full screen, title shown, JavaScript on, and a null title extra.
	 */
	public static void actionStart(Context context, String url) {
		actionStart(context, url, false, true, true, null);
	}

	public static void actionStart(Context context, String url, boolean fullScreen, boolean showTitle,
			boolean javaScript, String title) {
		Intent intent = new Intent(context, AppHtmlPreviewPadActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("fullScreen", fullScreen);
		intent.putExtra("showTitle", showTitle);
		intent.putExtra("javaScript", javaScript);
		intent.putExtra("title", title);
		// A context that is not an Activity, such as an application or service, cannot start an
		// activity without FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
