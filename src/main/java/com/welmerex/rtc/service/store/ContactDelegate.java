package com.welmerex.rtc.service.store;

/**
 * Gives the IM store the display name of an IM number.
 */
public interface ContactDelegate {

	public String getUsername(int imId);
}
