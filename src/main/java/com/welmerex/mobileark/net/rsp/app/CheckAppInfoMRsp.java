package com.welmerex.mobileark.net.rsp.app;

/**
 * The app check reply for an ExMobi app module (message 196624).
 */
public class CheckAppInfoMRsp extends CheckAppInfoRsp {

	public CheckAppInfoMRsp() {
		super();
		setMsgno(196624);
	}
}
