package com.welmerex.pushsdk.event;

/**
 * Result code and message of a push server XML reply.
 */
public class ResultMsg {
	public int resultCode;
	public String msg;
}
