package com.welmerex.pushsdk.httpmanager;

import android.content.Context;

/**
 * Called with the outcome of an HttpManager request; result is a WebResponse.
 */
public interface Callback {
	void run(int requestCode, int extra, Object result, Context ctx);
}
