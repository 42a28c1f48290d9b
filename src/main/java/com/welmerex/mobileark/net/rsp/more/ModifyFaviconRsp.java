package com.welmerex.mobileark.net.rsp.more;

import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

/**
 * Reply to MODIFYFAVICON, the upload of the user's photo (message 1029).
 */
public class ModifyFaviconRsp extends BaseJsonResponseMsg {

	public ModifyFaviconRsp() {
		setMsgno(1029);
	}
}
