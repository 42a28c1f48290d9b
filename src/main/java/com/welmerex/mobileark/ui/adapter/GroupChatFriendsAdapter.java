/*
 * Binds each friend group to a row of the shared pick-item layout. Each row shows the group name,
 * an online/total count and the drill-in arrow, and hides the avatar and the check box. The rows
 * read the list passed to the constructor.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.pad.adapter.message.base.ViewHolder;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse;

import java.util.List;

/**
 * The friend groups to pick friends from: name, "online/all" count and the drill-in arrow.
 */
public class GroupChatFriendsAdapter extends CommonBaseAdapter<FriendtypeHandleResponse.TypeInfo> {

	public GroupChatFriendsAdapter(Context context, List<FriendtypeHandleResponse.TypeInfo> groups) {
		super(context, R.layout.mobark_activity_groupchat_myfriend_select_item, groups);
	}

	@Override
	public void convert(ViewHolder holder, FriendtypeHandleResponse.TypeInfo item) {
		// The same layout is used by GroupContactAdapter and SearchListAdapter, so every bind sets
		// each part's visibility here.
		holder.getView(R.id.group_img).setVisibility(View.GONE);
		holder.getView(R.id.contact_header).setVisibility(View.GONE);
		holder.getView(R.id.add_member_checkBox).setVisibility(View.GONE);
		holder.getView(R.id.into_member_select_img).setVisibility(View.VISIBLE);
		TextView num = holder.getView(R.id.calculate_number_textview);
		num.setVisibility(View.VISIBLE);
		// For 3 friends online out of 10, this shows "3/10".
		num.setText(item.onlinecount + "/" + item.allcount);
		holder.setText(R.id.add_member_textView, item.typename);
		holder.getView(R.id.add_member_textView).setVisibility(View.VISIBLE);
	}
}
