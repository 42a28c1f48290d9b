/*
 * Reads no field of the reply body, so only the base reply's status is available.
 */
package com.welmerex.mobileark.net.rsp.more;

import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

/**
 * Reply to LOCATIONREPORT (message 1040).
 */
public class LocationReportRsp extends BaseJsonResponseMsg {

	public LocationReportRsp() {
		setMsgno(1040);
	}
}
