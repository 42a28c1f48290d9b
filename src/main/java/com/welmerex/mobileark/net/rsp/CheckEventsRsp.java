package com.welmerex.mobileark.net.rsp;

/**
 * Reply to CHECKEVENTS (message 262162): all to-dos were marked read on the server.
 */
public class CheckEventsRsp extends BaseJsonResponseMsg {

	public CheckEventsRsp() {
		setMsgno(262162);
	}
}
