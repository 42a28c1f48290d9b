/* Stand-in for the Yuntongxun IM SDK (not served): an error answer of an SDK call; code 200 means success. */
package com.yuntongxun.ecsdk;

public class ECError {
	/** Answer of every call that needs the IM relay server while none is connected. */
	public static final int NOT_CONNECTED = -1;

	public int errorCode;
	public String errorMsg;

	public ECError(int errorCode, String errorMsg) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	static ECError notConnected() {
		return new ECError(NOT_CONNECTED, "not connected to the IM relay server");
	}

	@Override
	public String toString() {
		return "ECError{errorCode=" + errorCode + ", errorMsg=" + errorMsg + "}";
	}
}
