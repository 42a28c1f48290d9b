/* Stand-in for the Tencent QQ SDK (not served): there is no QQ client to share through, so every share answers its listener with an error, never success. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
	public static final int ERROR_QQ_NOT_AVAILABLE = -1;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		answerError(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		answerError(listener);
	}

	private void answerError(final IUiListener listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(ERROR_QQ_NOT_AVAILABLE, "QQ is not available", null));
			}
		});
	}
}
