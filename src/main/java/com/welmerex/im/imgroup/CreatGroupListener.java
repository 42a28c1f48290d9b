package com.welmerex.im.imgroup;

/**
 * Result of a group created for an outside caller: success flag and the new group id.
 */
public interface CreatGroupListener {

	public void doResult(boolean success, String groupId);
}
