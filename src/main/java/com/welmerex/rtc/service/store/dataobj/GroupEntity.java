package com.welmerex.rtc.service.store.dataobj;

/**
 * A Fhim group as stored locally. blockStatus is the current user's do-not-disturb setting.
 */
public class GroupEntity {
	public long groupId;
	public String name;
	public String todo;
	public String type;
	public int creator;
	public String notice;
	public int lastupdate;
	public int[] members;
	public int blockStatus;
}
