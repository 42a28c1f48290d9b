/*
 * Parses no body fields; callers can check only the base reply's status.
 */
package com.welmerex.mobileark.net.rsp.more;

import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

/**
 * Reply to LOGOUT (message 1005).
 */
public class LogoutRsp extends BaseJsonResponseMsg {

	public LogoutRsp() {
		setMsgno(1005);
	}
}
