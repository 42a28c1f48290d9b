/*
 * Lists the user's IM groups in the shared pick-item layout. Each row shows initials drawn from
 * the group name, the name itself, and the member count when one is given. The data comes through
 * setGroupData, not the constructor.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.pad.adapter.message.base.ViewHolder;
import com.welmerex.mobileark.ui.widget.CircleView;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.util.IMUtil;

import java.util.ArrayList;

/**
 * The user's IM groups on the contacts tab: initials, name and member count.
 */
public class GroupContactAdapter extends CommonBaseAdapter<GetIMGroupResponse.IMGroupInfo> {

	public GroupContactAdapter(Context context) {
		super(context, R.layout.mobark_activity_groupchat_myfriend_select_item);
	}

	public void setGroupData(ArrayList<GetIMGroupResponse.IMGroupInfo> groups) {
		// A null list becomes an empty one, so the adapter always has a list to count.
		setData(groups == null ? new ArrayList<GetIMGroupResponse.IMGroupInfo>() : groups);
	}

	@Override
	public void convert(ViewHolder holder, GetIMGroupResponse.IMGroupInfo item) {
		// INVISIBLE hides the photo slot but keeps its space in the row.
		holder.getView(R.id.group_img).setVisibility(View.INVISIBLE);
		holder.getView(R.id.add_member_checkBox).setVisibility(View.GONE);
		holder.getView(R.id.into_member_select_img).setVisibility(View.GONE);
		CircleView head = holder.getView(R.id.contact_header);
		head.setVisibility(View.VISIBLE);
		IMUtil.setIconText(head, null, item.name);
		TextView num = holder.getView(R.id.calculate_number_textview);
		// A null or empty count hides the number view entirely instead of leaving it blank.
		num.setVisibility(TextUtils.isEmpty(item.count) ? View.GONE : View.VISIBLE);
		num.setText(item.count);
		holder.setText(R.id.add_member_textView, item.name);
		holder.getView(R.id.add_member_textView).setVisibility(View.VISIBLE);
	}
}
