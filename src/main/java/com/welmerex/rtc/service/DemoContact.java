package com.welmerex.rtc.service;

/**
 * A contact reachable over Fhim IM: IM number and display name.
 */
public class DemoContact {
	public int imNo;
	public String name;

	public DemoContact(int imNo, String name) {
		this.imNo = imNo;
		this.name = name;
	}
}
