/*
 * Defines no parsing of its own, so callers can check only the base reply's status.
 */
package com.welmerex.mobileark.net.rsp.more;

import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

/**
 * Reply to MODIFYUSERATTRIBUTE (message 1068).
 */
public class ModifyUserAttributeRsp extends BaseJsonResponseMsg {

	public ModifyUserAttributeRsp() {
		setMsgno(1068);
	}
}
