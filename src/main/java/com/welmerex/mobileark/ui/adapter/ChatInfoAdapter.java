package com.welmerex.mobileark.ui.adapter;

import android.content.Context;

import com.welmerex.mobileark.pad.adapter.message.ChatInfoPadAdapter;
import com.welmerex.mos.contact.model.EnterDetailInfo;

/**
 * The member grid of the one-to-one chat info screen: the contact and the "add" cell, as on the
 * pad (ChatInfoPadAdapter).
 */
public class ChatInfoAdapter extends ChatInfoPadAdapter {

	public ChatInfoAdapter(Context c, EnterDetailInfo detailInfo) {
		super(c, detailInfo);
	}
}
