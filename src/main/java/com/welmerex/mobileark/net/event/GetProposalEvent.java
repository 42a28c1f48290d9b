/*
 * A request for one page of the messages of a feedback item, under the GETPROPOSAL command header.
 * The id is fixed at construction, while the public page fields are read each time the body is
 * built.
 */
package com.welmerex.mobileark.net.event;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * Asks for one page of the messages of a feedback item (GETPROPOSAL); answered by GetProposalRsp.
 */
public class GetProposalEvent extends BaseRequest {
	private String proposalid;
	/**
	 * Pages are counted from 1 by default; the caller can raise this between sends to fetch the
	 * next page.
	 */
	public int pageIndex = 1;
	/**
	 * Five messages per page unless the caller changes it before sending.
	 */
	public int pageSize = 5;

	public GetProposalEvent(String proposalid) {
		super(12345);
		this.proposalid = proposalid;
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "GETPROPOSAL"));
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		// Resets json, so each send carries only the current page values.
		super.getHttpReqBody();
		try {
			json.put("version", "3.0");
			json.put("proposalid", proposalid);
			// Sent as JSON numbers, not strings.
			json.put("pageindex", pageIndex);
			json.put("pagesize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
