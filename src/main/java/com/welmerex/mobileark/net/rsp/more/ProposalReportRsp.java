package com.welmerex.mobileark.net.rsp.more;

import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import org.apache.http.HttpResponse;

/**
 * Reply to PROPOSALREPORT (message 1045): the id of the feedback item the message went to.
 */
public class ProposalReportRsp extends BaseJsonResponseMsg {
	private String proposalid;

	public ProposalReportRsp() {
		setMsgno(1045);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if (isOK()) {
			proposalid = jso.optString("proposalid");
		}
	}

	public String getProposalid() {
		return proposalid;
	}
}
