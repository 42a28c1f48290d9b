/*
 * Feeds an expandable list of organisation groups: each OrgLinearBean is a group row, and the
 * items of its childList become child rows. It also fills the pinned header that
 * TagExpandableListView draws over the topmost group. Alongside the list's own expand state, the
 * adapter keeps a per-position flag in collapseMap that setOrgDatas resets to false and
 * setIsCollapseGroup toggles; the child count, both row views, the header state and the header
 * content all read it. While the flag is set a group reports one placeholder row, otherwise its
 * children plus one trailing divider row. setOrgDatas has to run before any row is bound, because
 * the flag is read by unboxing the map entry for each position.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.mobileark.manager.OrgLinearBean;
import com.welmerex.mobileark.ui.widget.TagExpandableListView;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactsLinearAdapter extends BaseExpandableListAdapter implements TagExpandableListView.IphoneTreeHeaderAdapter{

	private Context context;
	/**
	 * Last status passed to onHeadViewClick for each group position; positions never recorded read
	 * back as 0.
	 */
	private HashMap<Integer, Integer> groupStatusMap;
	
	/**
	 * Starts empty, so the group count is 0 until setOrgDatas runs; after that it is the caller's
	 * list itself, not a copy.
	 */
	private List<OrgLinearBean> mDatas = new ArrayList<OrgLinearBean>();
	/**
	 * Collapsed flag per group position; true makes the group report a single divider row and show
	 * the right-pointing arrow.
	 */
	private HashMap<Integer, Boolean> collapseMap;
	
	/**
	 * When true, group rows, child rows and the pinned header all show their count text.
	 */
	private boolean isShowNum;

	public ContactsLinearAdapter(Context context){
		this.context = context;
		this.groupStatusMap = new HashMap<Integer, Integer>();
		this.collapseMap = new HashMap<Integer, Boolean>();
	}
	
	/**
	 * A null argument keeps the current list. Every call then sets the flag of each position from
	 * 0 to size-1 back to false, so all groups start uncollapsed; keys from a longer earlier list
	 * stay in the map.
	 */
	public void setOrgDatas(List<OrgLinearBean> mDatas) {
		if(mDatas != null){
			this.mDatas = mDatas;
		}
		for(int i = 0 ; i < this.mDatas.size(); i++){
			this.collapseMap.put(i, false);
		}
	}
	
	public void setIsShowNum(boolean isShowNum) {
		this.isShowNum = isShowNum;
	}

	@Override
	public int getGroupCount() {
		return mDatas.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose childList is null has no rows at all, not even the trailing divider row.
		if(mDatas == null || mDatas.size() == 0 || mDatas.get(groupPosition).childList == null){
				return 0;
		}
		// Example: a group with 3 children reports 1 row while its flag is set and 4 rows when it
		// is not, the fourth being the divider row drawn by getChildView.
		if (collapseMap.get(groupPosition)) {
				return 1;
		} else {// 若故事组没有被折起
				return mDatas.get(groupPosition).childList.size() + 1;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mDatas.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mDatas.get(groupPosition).childList.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are only the child index, so they repeat across groups; hasStableIds returns false,
		// so the list does not treat them as stable.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	/**
	 * Flips the flag on each call rather than setting it. Nothing here notifies the list, so row
	 * counts change only when the list next queries the adapter.
	 */
	public void setIsCollapseGroup(int groupPosition){
		this.collapseMap.put(groupPosition, !collapseMap.get(groupPosition));
	}
	
	public boolean isCollapseGroup(int groupPosition){
		return this.collapseMap.get(groupPosition);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
        // Inflates the row and caches its views in a holder stored as the tag; recycled rows reuse
        // that holder instead of searching again.
        if (convertView == null) {
    		convertView = LayoutInflater.from(this.context).inflate(R.layout.mobark_organizational_structure_linear_group_item, null);
			holder = new GroupViewHolder();
			holder.arrowImg = (ImageView)convertView.findViewById(R.id.contacts_arrow_img);
			holder.arrowRightImg = (ImageView)convertView.findViewById(R.id.contacts_right_arrow_img);
			holder.headImg = (ImageView)convertView.findViewById(R.id.contacts_head_img);
			holder.name = (TextView)convertView.findViewById(R.id.contacts_group_text);
			holder.num = (TextView)convertView.findViewById(R.id.contacts_group_num);
			convertView.setTag(holder);
        }else{
			holder = (GroupViewHolder)convertView.getTag();
        }
        if(mDatas.get(groupPosition).isShowArrow){
			holder.arrowImg.setVisibility(View.VISIBLE);
		}else{
			holder.arrowImg.setVisibility(View.GONE);
		}
		// Down arrow while the flag is false, right arrow while it is set; the arrow may still be
		// GONE because of isShowArrow above.
		if(!collapseMap.get(groupPosition)){
			holder.arrowImg.setImageResource(R.drawable.mobark_contact_arrowdown);
		}else{
			holder.arrowImg.setImageResource(R.drawable.mobark_contact_arrowright);
		}
		if(mDatas.get(groupPosition).isShowRightArrow){
			holder.arrowRightImg.setVisibility(View.VISIBLE);
		}else{
			holder.arrowRightImg.setVisibility(View.GONE);
		}
		if(groupPosition < mDatas.size()){
			holder.headImg.setImageResource(mDatas.get(groupPosition).imgResId);
			holder.name.setText(mDatas.get(groupPosition).name);
			
			// In the group row the count shows whenever isShowNum is set, even if it is empty,
			// whereas the pinned header hides an empty count.
			if(isShowNum){
				holder.num.setText(mDatas.get(groupPosition).num);
				holder.num.setVisibility(View.VISIBLE);
			}else{
				holder.num.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mobark_organizational_structure_linear_child_item, null);
			holder = new ChildViewHolder();
			holder.department = (TextView) convertView.findViewById(R.id.my_department_text);
			holder.bottomLine = convertView.findViewById(R.id.bottom_line);
			holder.num = (TextView)convertView.findViewById(R.id.group_num);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		// A collapsed group's single row and an expanded group's last row show only the divider.
		// In the expanded case that last row is the extra one added by getChildrenCount, with
		// index equal to childList.size(), so childList is never read for it.
		if (collapseMap.get(groupPosition)) {// 若故事组成员折起，子项为隐藏状态
			convertView.findViewById(R.id.divide).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.content).setVisibility(View.GONE);
		} else {// 若故事组没有被折起
			if (isLastChild) {
				convertView.findViewById(R.id.divide).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.content).setVisibility(View.GONE);
			} else {
				convertView.findViewById(R.id.divide).setVisibility(View.GONE);
				convertView.findViewById(R.id.content).setVisibility(View.VISIBLE);
				holder.department.setText(mDatas.get(groupPosition).childList.get(childPosition).displayname);
				if(isShowNum){
					holder.num.setVisibility(View.VISIBLE);
					// An empty or null count is shown as 0.
					if (TextUtils.isEmpty(mDatas.get(groupPosition).childList.get(childPosition).num)) {
						holder.num.setText("0");
					} else {
						holder.num.setText(mDatas.get(groupPosition).childList.get(childPosition).num);

					}
				}else{
					holder.num.setVisibility(View.GONE);
				}

			}
		}
		return convertView;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	private class GroupViewHolder {
		ImageView arrowImg;
		ImageView arrowRightImg;
		ImageView headImg;
		TextView name;
		TextView num;
	}
	
	private class ChildViewHolder {
		TextView department;
		TextView num;
		View bottomLine;
	}

	@Override
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		int childCount = getChildrenCount(groupPosition);
		if (childPosition == -1 && collapseMap.get(groupPosition)) {// 组头本身且已折起
			return 0;
		} else if (childPosition == childCount - 2) {
			return 3;
		} else if (childPosition == childCount - 1) {
			return 2;
		} else {
			return 1;
		}
	}

	@Override
	public void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha) {
		// isShowArrow chooses one of two header layouts: the chosen layout is made VISIBLE, the
		// other INVISIBLE, and only the views of the visible one are filled.
		if (mDatas.get(groupPosition).isShowArrow) {
			header.findViewById(R.id.content_lay).setVisibility(View.VISIBLE);
			header.findViewById(R.id.content_lay_no_left_arrow).setVisibility(View.INVISIBLE);
			ImageView leftArrowIV = (ImageView) header.findViewById(R.id.contacts_arrow_img);
			ImageView rightArrowIV = (ImageView) header.findViewById(R.id.contacts_right_arrow_img);
			ImageView headImgIV = (ImageView) header.findViewById(R.id.contacts_head_img);
			TextView contentTV = (TextView) header.findViewById(R.id.contacts_group_text);
			TextView numTV = (TextView) header.findViewById(R.id.contacts_group_num);

			if (!collapseMap.get(groupPosition)) {
				leftArrowIV.setImageResource(R.drawable.mobark_contact_arrowdown);
			} else {
				leftArrowIV.setImageResource(R.drawable.mobark_contact_arrowright);
			}
			if (mDatas.get(groupPosition).isShowRightArrow) {
				rightArrowIV.setVisibility(View.VISIBLE);
			} else {
				rightArrowIV.setVisibility(View.GONE);
			}
			if (groupPosition < mDatas.size()) {
				headImgIV.setImageResource(mDatas.get(groupPosition).imgResId);
				contentTV.setText(mDatas.get(groupPosition).name);

				// The count shows only when it is enabled and not empty; INVISIBLE keeps its space
				// in the header.
				if (isShowNum && !TextUtils.isEmpty(mDatas.get(groupPosition).num)) {
					numTV.setText(mDatas.get(groupPosition).num);
					numTV.setVisibility(View.VISIBLE);
				} else {
					numTV.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			header.findViewById(R.id.content_lay).setVisibility(View.INVISIBLE);
			header.findViewById(R.id.content_lay_no_left_arrow).setVisibility(View.VISIBLE);
			// Both locals look up the same view, so the GONE set just below is overridden by the
			// isShowRightArrow branch that follows it.
			ImageView leftArrowIV = (ImageView) header.findViewById(R.id.contacts_right_arrow_img_no_left_arrow);
			ImageView rightArrowIV = (ImageView) header.findViewById(R.id.contacts_right_arrow_img_no_left_arrow);
			ImageView headImgIV = (ImageView) header.findViewById(R.id.contacts_head_img_no_left_arrow);
			TextView contentTV = (TextView) header.findViewById(R.id.contacts_group_text_no_left_arrow);
			TextView numTV = (TextView) header.findViewById(R.id.contacts_group_num_no_left_arrow);

			leftArrowIV.setVisibility(View.GONE);

			if (mDatas.get(groupPosition).isShowRightArrow) {
				rightArrowIV.setVisibility(View.VISIBLE);
			} else {
				rightArrowIV.setVisibility(View.GONE);
			}
			if (groupPosition < mDatas.size()) {
				headImgIV.setImageResource(mDatas.get(groupPosition).imgResId);
				contentTV.setText(mDatas.get(groupPosition).name);

				if (isShowNum && !TextUtils.isEmpty(mDatas.get(groupPosition).num)) {
					numTV.setText(mDatas.get(groupPosition).num);
					numTV.setVisibility(View.VISIBLE);
				} else {
					numTV.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	public void onHeadViewClick(int groupPosition, int status) {
		// Stores whatever status the header widget passes for this group position, replacing any
		// earlier value.
		groupStatusMap.put(Integer.valueOf(groupPosition), Integer.valueOf(status));
	}
	
	@Override
	public int getHeadViewClickStatus(int groupPosition) {
		if (groupStatusMap.containsKey(Integer.valueOf(groupPosition))) {
			return groupStatusMap.get(Integer.valueOf(groupPosition));
		} else {
			return 0;
		}
	}

}
