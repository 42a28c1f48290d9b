/*
 * Shows a frequent contacts list through the member rows of GroupChatAddAdapter using type 2,
 * which shows no check box. The list given to setContactData is both shown and returned by
 * getCommonContacts.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;

import com.welmerex.mos.contact.model.EnterDetailInfo;

import java.util.ArrayList;

/**
 * The frequent contacts list (member rows without check boxes).
 */
public class CommonContactAdapter extends GroupChatAddAdapter {
	private ArrayList<EnterDetailInfo> contacts = new ArrayList<EnterDetailInfo>();

	public CommonContactAdapter(Context context) {
		super(context, 2);
	}

	public void setContactData(ArrayList<EnterDetailInfo> contacts) {
		// A null list becomes empty; the same instance goes to setData, so the shown rows and
		// getCommonContacts stay one list.
		this.contacts = contacts == null ? new ArrayList<EnterDetailInfo>() : contacts;
		setData(this.contacts);
	}

	public ArrayList<EnterDetailInfo> getCommonContacts() {
		return contacts;
	}

	/** The contact shown at position. */
	public EnterDetailInfo getPosition(int position) {
		return getItem(position);
	}
}
