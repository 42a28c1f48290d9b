package com.welmerex.im.imgroup;

import java.util.List;

/**
 * Result of fetching the ids of all groups the user belongs to.
 */
public interface GetAllGroupIdListener {

	public void result(boolean flag, List<String> groupIds);
}
