package com.welmerex.im.iminfo;

/**
 * EventBus event: the group list or a group's members changed.
 */
public class GroupRefreshEvent {

	/** The group concerned; "" when the event is about the group list as a whole. */
	public String groupId = "";
}
