package com.welmerex.rtc.service.store.dataobj;

/**
 * Identifies a dialog: a group, or the pair of IM numbers of a one-to-one chat. The string form
 * is "g<groupId>" or "u<smaller id>_<larger id>".
 */
public class DialogKey {
	public final boolean isGroup;
	private final long groupId;
	private final int userA;
	private final int userB;

	public DialogKey(long groupId) {
		this.isGroup = true;
		this.groupId = groupId;
		this.userA = 0;
		this.userB = 0;
	}

	public DialogKey(int user1, int user2) {
		this.isGroup = false;
		this.groupId = 0;
		this.userA = Math.min(user1, user2);
		this.userB = Math.max(user1, user2);
	}

	public long getGroupId() {
		return groupId;
	}

	/**
	 * The other side of a one-to-one dialog as seen by myId.
	 */
	public int getPeerId(int myId) {
		return myId == userA ? userB : userA;
	}

	@Override
	public String toString() {
		return isGroup ? "g" + groupId : "u" + userA + "_" + userB;
	}
}
