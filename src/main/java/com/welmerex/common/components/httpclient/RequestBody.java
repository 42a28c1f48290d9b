package com.welmerex.common.components.httpclient;

/**
 * The bytes a Request sends; mime, when set, is sent as their content type.
 */
public class RequestBody {
	public byte[] content;
	public String mime;
}
