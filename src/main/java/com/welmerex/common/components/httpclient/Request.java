package com.welmerex.common.components.httpclient;

/**
 * A POST to url with a body; timeouts in seconds.
 */
public class Request {
	public String url;
	public int connectTimeout;
	public int readTimeout;
	public RequestBody body;
}
