package com.welmerex.mobileark.pad.fragment.contact;

import com.welmerex.im.iminfo.GroupRefreshEvent;
import com.welmerex.mobileark.ui.fragment.contact.ContactsFragment;

/**
 * The contacts tab on the pad (left pane): the phone contacts screen, which the pad also
 * refreshes from outside (groups, friends).
 */
public class ContactPadFragment extends ContactsFragment {
	/** Container of the right pane beside this list. */
	private int rightResid;

	public void setRightResid(int resid) {
		rightResid = resid;
	}

	/** Reloads the IM groups tab. */
	public void refreshGroupToLeft() {
		onEventMainThread(new GroupRefreshEvent());
	}

	/** Redraws the IM groups with their new member pictures. */
	public void refreshGroupPuzzle() {
		onEventMainThread(new GroupRefreshEvent());
	}

	/** The search text with its single quotes doubled, as SQL string literals need. */
	public static String DanYinHao(String text) {
		return text == null ? "" : text.replace("'", "''");
	}
}
