/*
 * Shows contact search results in the shared pick-item layout, with the first match of the search
 * text colored in each name. A row's check box is disabled when the person is already a group
 * member, on when isPicked finds them in any of three sources, and off otherwise. getListId runs
 * the same test to report the picked ids. Callers pass the sources by reference through
 * setSelected, setTag and setView, so their later changes show on the next bind.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * Contact search results on the "add people" screen, with the searched text marked and a check
 * box: on for the people picked (the row's flag, the picked ids, or a chip in the picked bar),
 * disabled for the members the group already has ("group" type).
 */
public class SearchListAdapter extends CommonBaseAdapter<EnterDetailInfo> {
	private final String mode;
	private String typeGroup = "";
	private ArrayList<EnterDetailInfo> groupMembers = new ArrayList<EnterDetailInfo>();
	/**
	 * Keyed by row position in the current list, so a flag belongs to whichever contact sits at
	 * that position.
	 */
	private SparseArray<Boolean> isSelected = new SparseArray<Boolean>();
	private List<String> tagList = new ArrayList<String>();
	private LinearLayout chipBar;
	private String searchData = "";

	/** mode: what the picks are for ("add"). */
	public SearchListAdapter(Context context, String mode) {
		super(context, R.layout.mobark_activity_groupchat_myfriend_select_item);
		this.mode = mode;
	}

	/** The bar of picked people (chips tagged with the member id) and its count. */
	public void setView(LinearLayout chipBar, HorizontalScrollView scrollView, TextView num) {
		this.chipBar = chipBar;
	}

	public void setTag(List<String> tagList) {
		this.tagList = tagList;
	}

	public void setSelected(SparseArray<Boolean> isSelected) {
		this.isSelected = isSelected;
	}

	public void setTypeGroup(String typeGroup) {
		this.typeGroup = typeGroup;
	}

	/** The members the group already has. */
	public void setGroupData(ArrayList<EnterDetailInfo> members) {
		groupMembers = members == null ? new ArrayList<EnterDetailInfo>() : members;
	}

	public void setSearchData(String searchData) {
		this.searchData = searchData == null ? "" : searchData;
	}

	public void setContactData(ArrayList<EnterDetailInfo> contacts) {
		setData(contacts == null ? new ArrayList<EnterDetailInfo>() : contacts);
	}

	/** Ids of the listed people that are picked. */
	public ArrayList<String> getListId() {
		ArrayList<String> ids = new ArrayList<String>();
		for (int i = 0; i < getCount(); i++) {
			// getItem is called for every row index, so this covers all listed contacts, not only
			// the visible ones.
			if (isPicked(i, getItem(i))) {
				ids.add(getItem(i).mID);
			}
		}
		return ids;
	}

	private boolean isPicked(int position, EnterDetailInfo item) {
		Boolean flag = isSelected.get(position);
		// Any one source is enough: a true row flag, the id in the tag list, or a chip in the bar
		// tagged with the id.
		return (flag != null && flag) || tagList.contains(item.mID)
				|| (chipBar != null && chipBar.findViewWithTag(item.mID) != null);
	}

	private boolean isMember(EnterDetailInfo item) {
		// Outside "group" picking nobody counts as a member, so no box is disabled.
		if (!"group".equals(typeGroup)) {
			return false;
		}
		for (EnterDetailInfo m : groupMembers) {
			// A contact with a null mID never matches, since a member's mID.equals(null) is false.
			if (m != null && m.mID != null && m.mID.equals(item.mID)) {
				return true;
			}
		}
		return false;
	}

	private CharSequence mark(String text) {
		if (text == null) {
			return "";
		}
		SpannableString span = new SpannableString(text);
		// An empty search gives -1, so nothing is colored; otherwise the first case-insensitive
		// match is colored.
		int start = searchData.length() == 0 ? -1 : text.toLowerCase().indexOf(searchData.toLowerCase());
		if (start >= 0) {
			span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF3D8BE8")), start,
					start + searchData.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	@Override
	public void convert(ViewHolder holder, EnterDetailInfo item) {
		ImageView photoImg = holder.getView(R.id.group_img);
		CircleView headTV = holder.getView(R.id.contact_header);
		holder.getView(R.id.into_member_select_img).setVisibility(View.GONE);
		holder.getView(R.id.calculate_number_textview).setVisibility(View.GONE);
		ImageView checkIV = holder.getView(R.id.add_member_checkBox);
		// The box image is still chosen while hidden. The member check comes first, so an existing
		// member shows disabled even when also picked.
		checkIV.setVisibility("add".equals(mode) ? View.VISIBLE : View.GONE);
		if (isMember(item)) {
			checkIV.setImageResource(R.drawable.mobark_checkbox_disable);
		} else if (isPicked(holder.getPosition(), item)) {
			checkIV.setImageResource(R.drawable.mobark_checkbox_on);
		} else {
			checkIV.setImageResource(R.drawable.mobark_checkbox);
		}
		IMUtil.setIconText(headTV, item);
		headTV.setVisibility(View.VISIBLE);
		// The initials view is always shown. The photo view appears only when there is a photo
		// URL, and is INVISIBLE otherwise, keeping its space.
		if (TextUtils.isEmpty(item.mPhoto)) {
			photoImg.setVisibility(View.INVISIBLE);
		} else {
			photoImg.setVisibility(View.VISIBLE);
			IMUtil.setimage(item.mPhoto, photoImg);
		}
		TextView name = holder.getView(R.id.add_member_textView);
		name.setText(mark(item.mName));
		name.setVisibility(View.VISIBLE);
	}
}
