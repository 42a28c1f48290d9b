package com.welmerex.mobileark.exception;

/**
 * An HTTP request failed with the app's own error number (e.g. 800 = sign in again
 * automatically, 900 = session timed out, back to the login screen).
 */
public class CusHttpException extends Exception {

	private final int exNo;

	public CusHttpException(int exNo) {
		super("http error " + exNo);
		this.exNo = exNo;
	}

	public int getExNo() {
		return exNo;
	}
}
