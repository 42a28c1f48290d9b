package com.welmerex.common.components.httpclient;

/**
 * Told how many bytes of a body have gone up or come down so far.
 */
public interface TransferProcessListener {
	void onTransferd(int bytes);
}
