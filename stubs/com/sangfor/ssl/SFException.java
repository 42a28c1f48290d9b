/* Stand-in for the Sangfor VPN SDK (not served): its checked exception. */
package com.sangfor.ssl;

public class SFException extends Exception {
	public SFException(String message) {
		super(message);
	}
}
