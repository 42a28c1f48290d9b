/*
 * Binds contacts to member rows for CommonBaseAdapter: initials in a CircleView, the photo when
 * mPhoto is set, the name and, for types 1 and 3, a check box. The check state is read from
 * selectId and defaultSelectId, which the caller supplies, and from myId. The setters store the
 * caller's lists by reference, so changes the caller makes to them show on the next bind.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.pad.adapter.message.base.ViewHolder;
import com.welmerex.mobileark.ui.widget.CircleView;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.util.IMUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Member rows for picking people (the member rows of ContactsListAdapter, over contacts): avatar
 * or initials, name and, in types 1 and 3, a check box (disabled for oneself and the members
 * picked before).
 */
public class GroupChatAddAdapter extends CommonBaseAdapter<EnterDetailInfo> {
	/**
	 * Only 1 and 3 show the check box; any other value, such as the 2 used for frequent contacts,
	 * hides it.
	 */
	private final int type;
	/**
	 * selectId holds ids picked now; defaultSelectId holds ids picked before, which are shown
	 * disabled.
	 */
	private List<String> selectId = new ArrayList<String>();
	private List<String> defaultSelectId = new ArrayList<String>();
	/**
	 * Stays null until set, so no row counts as oneself.
	 */
	private String myId;

	public GroupChatAddAdapter(Context context, int type) {
		this(context, type, new ArrayList<EnterDetailInfo>());
	}

	protected GroupChatAddAdapter(Context context, int type, List<EnterDetailInfo> data) {
		super(context, R.layout.mobark_activity_groupchat_myfriend_select_item, data);
		this.type = type;
	}

	public void setSelectId(List<String> selectId) {
		this.selectId = selectId;
	}

	public void setDefaultSelectId(List<String> defaultSelectId) {
		this.defaultSelectId = defaultSelectId;
	}

	public void setMyId(String myId) {
		this.myId = myId;
	}

	@Override
	public void convert(ViewHolder holder, EnterDetailInfo item) {
		ImageView photoImg = holder.getView(R.id.group_img);
		CircleView headTV = holder.getView(R.id.contact_header);
		// These two views of the shared row layout are never used here and are hidden on every
		// bind.
		holder.getView(R.id.into_member_select_img).setVisibility(View.GONE);
		holder.getView(R.id.calculate_number_textview).setVisibility(View.GONE);
		ImageView checkIV = holder.getView(R.id.add_member_checkBox);
		if (type == 1 || type == 3) {
			checkIV.setVisibility(View.VISIBLE);
			// Disabled wins over checked: an id in both selectId and defaultSelectId shows
			// disabled. A row with a null mID skips this test.
			if (item.mID != null && (item.mID.equals(myId) || defaultSelectId.contains(item.mID))) {
				checkIV.setImageResource(R.drawable.mobark_checkbox_disable);
			} else if (selectId.contains(item.mID)) {
				checkIV.setImageResource(R.drawable.mobark_checkbox_on);
			} else {
				checkIV.setImageResource(R.drawable.mobark_checkbox);
			}
		} else {
			checkIV.setVisibility(View.GONE);
		}
		// The initials view is always visible; the photo view is shown only with a non-empty
		// mPhoto, and otherwise set INVISIBLE so it keeps its space.
		IMUtil.setIconText(headTV, item);
		headTV.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(item.mPhoto)) {
			photoImg.setVisibility(View.INVISIBLE);
		} else {
			photoImg.setVisibility(View.VISIBLE);
			IMUtil.setimage(item.mPhoto, photoImg);
		}
		TextView name = holder.getView(R.id.add_member_textView);
		name.setText(item.mName);
		name.setVisibility(View.VISIBLE);
	}
}
