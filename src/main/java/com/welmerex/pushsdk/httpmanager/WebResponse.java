package com.welmerex.pushsdk.httpmanager;

/**
 * Status code and body of a push server reply; statusCode is -1 when no reply came.
 */
public class WebResponse {
	public int statusCode;
	public String body;
}
