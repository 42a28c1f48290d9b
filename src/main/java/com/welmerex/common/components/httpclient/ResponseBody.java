package com.welmerex.common.components.httpclient;

/**
 * The body bytes of a Response.
 */
public class ResponseBody {
	public byte[] content;
}
