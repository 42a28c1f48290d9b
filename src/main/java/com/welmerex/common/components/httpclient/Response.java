package com.welmerex.common.components.httpclient;

/**
 * The HTTP status and the whole body of a call.
 */
public class Response {
	public int httpcode;
	public String httpmsg;
	public ResponseBody body;
}
