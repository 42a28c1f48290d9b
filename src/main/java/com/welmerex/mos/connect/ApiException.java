/*
 * Carries a MOS failure with an optional code and a message kept apart from getMessage, which
 * joins the two as "code:msg" when a code is given.
 */
package com.welmerex.mos.connect;

/**
 * A MOS call that failed: transport error, bad answer or server-side error.
 */
public class ApiException extends Exception {
	private static final long serialVersionUID = 4171565219338186545L;

	private String errCode;
	private String errMsg;

	public ApiException(String errMsg) {
		super(errMsg);
		this.errMsg = errMsg;
	}

	public ApiException(String errCode, String errMsg) {
		super(errCode + ":" + errMsg);
		this.errCode = errCode;
		this.errMsg = errMsg;
	}

	public ApiException(Throwable cause) {
		super(cause);
		// A cause without a message falls back to its toString, so errMsg holds at least the
		// exception's class name.
		this.errMsg = cause.getMessage() != null ? cause.getMessage() : cause.toString();
	}

	public String getErrCode() {
		return errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}
}
