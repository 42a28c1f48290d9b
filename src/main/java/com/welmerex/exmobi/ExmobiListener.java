package com.welmerex.exmobi;

/**
 * Result of an ExMobi app install, update or removal.
 */
public interface ExmobiListener {

	void onSuccess(int operationType);

	void onError(int operationType, int errorCode);
}
