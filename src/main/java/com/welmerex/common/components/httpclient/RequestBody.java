package com.welmerex.common.components.httpclient;

/**
 * The bytes a Request sends; mime, when set, marks them as a binary stream.
 */
public class RequestBody {
	public byte[] content;
	public String mime;
}
