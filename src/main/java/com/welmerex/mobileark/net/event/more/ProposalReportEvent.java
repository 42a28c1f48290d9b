/*
 * Builds a feedback message. The header adds cmd PROPOSALREPORT, and the JSON body carries
 * version, proposalid and message. An empty id marks a new item; otherwise it is a reply.
 */
package com.welmerex.mobileark.net.event.more;

import com.welmerex.mobileark.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * Sends a feedback message (PROPOSALREPORT): a new feedback item when proposalid is empty, else a
 * reply in that item.
 */
public class ProposalReportEvent extends BaseRequest {
	private String proposalid;
	private String message;

	public ProposalReportEvent(String proposalid, String message) {
		super(12346);
		this.proposalid = proposalid;
		this.message = message;
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "PROPOSALREPORT"));
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		super.getHttpReqBody();
		try {
			json.put("version", "3.0");
			// Null becomes "", so the key is always present and a null id is sent as a new item.
			json.put("proposalid", proposalid == null ? "" : proposalid);
			// A null message is left out, because put with null removes the key.
			json.put("message", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
