/* Stand-in for afinal's AjaxCallBack (afinal is not served): the callbacks of a FinalHttp request, called on the main thread. */
package net.tsz.afinal.http;

import org.apache.http.Header;

public abstract class AjaxCallBack<T> {
	public void onStart() {
	}

	/** count: total length in bytes (-1 when unknown); current: bytes received so far. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t, Header[] headers) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
