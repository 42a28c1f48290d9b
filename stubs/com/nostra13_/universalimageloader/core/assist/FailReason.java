/* Stand-in for the renamed Universal Image Loader copy (com.nostra13_): wraps stock UIL 1.9.5's FailReason. */
package com.nostra13_.universalimageloader.core.assist;

public class FailReason {
	private final com.nostra13.universalimageloader.core.assist.FailReason reason;

	public FailReason(com.nostra13.universalimageloader.core.assist.FailReason reason) {
		this.reason = reason;
	}

	public com.nostra13.universalimageloader.core.assist.FailReason.FailType getType() {
		return reason.getType();
	}

	public Throwable getCause() {
		return reason.getCause();
	}
}
