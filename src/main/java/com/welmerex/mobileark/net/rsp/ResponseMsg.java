package com.welmerex.mobileark.net.rsp;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Base of every reply: the result code and message, the message number the reply is posted
 * under, and the transport error (internal error number, no network) when the call failed.
 */
public abstract class ResponseMsg {
	protected String resultcode;
	protected String resultmessage;
	private int msgno;
	private int interalErrorNo;
	private boolean netError;

	public abstract void init(HttpResponse httpresponse);

	public boolean isOK() {
		return "0".equals(resultcode);
	}

	/**
	 * Response headers by name; a repeated name keeps its last value.
	 */
	public Map<String, String> getHttpReponseHead(HttpResponse httpresponse) {
		Map<String, String> heads = new HashMap<String, String>();
		for (Header header : httpresponse.getAllHeaders()) {
			heads.put(header.getName(), header.getValue());
		}
		return heads;
	}

	public int getMsgno() {
		return msgno;
	}

	public void setMsgno(int msgno) {
		this.msgno = msgno;
	}

	public String getResultcode() {
		return resultcode;
	}

	public void setResultcode(String resultcode) {
		this.resultcode = resultcode;
	}

	public String getResultmessage() {
		return resultmessage;
	}

	public void setResultmessage(String resultmessage) {
		this.resultmessage = resultmessage;
	}

	public int getInteralErrorNo() {
		return interalErrorNo;
	}

	public void setInteralErrorNo(int interalErrorNo) {
		this.interalErrorNo = interalErrorNo;
	}

	public boolean isNetError() {
		return netError;
	}

	public void setNetError(boolean netError) {
		this.netError = netError;
	}
}
