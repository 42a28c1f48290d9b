package com.welmerex.mobileark.ui.adapter;

import android.content.Context;

import com.welmerex.mobileark.pad.adapter.message.IMGroupInfoPadAdapter;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;

import java.util.ArrayList;

/**
 * The member grid of the group info screen, as on the pad (IMGroupInfoPadAdapter).
 */
public class IMGroupInfoAdapter extends IMGroupInfoPadAdapter {

	public IMGroupInfoAdapter(Context c, ArrayList<IMGroupMemberInfo> maps) {
		super(c, maps);
	}
}
