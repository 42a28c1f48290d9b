/* Stand-in for the Tencent QQ SDK (not served): the answer of a QQ share or sign-in. */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
