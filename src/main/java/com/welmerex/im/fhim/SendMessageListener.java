package com.welmerex.im.fhim;

/**
 * Result of a message sent for an H5 page.
 */
public interface SendMessageListener {

	public void onSuccess();

	public void onFailed(String errmsg);
}
