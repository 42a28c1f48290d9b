package com.welmerex.im.iminfo;

/**
 * Presence of one IM account.
 */
public class YuntxImUserStateInfo {
	public boolean isOnline;
}
