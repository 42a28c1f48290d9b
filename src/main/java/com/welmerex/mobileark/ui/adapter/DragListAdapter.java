package com.welmerex.mobileark.ui.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.im.friends.ImFriendsManger;
import com.welmerex.mobileark.ui.activity.GroupManageActivity;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend groups on the group management screen. A deletable group has a delete icon, which
 * asks the screen to confirm (showDeleteWindow); tapping a deletable group's row edits its name
 * in place, and the next tap elsewhere (otherClick) saves a changed name.
 */
public class DragListAdapter extends BaseAdapter {
	private final GroupManageActivity mActivity;
	private List<FriendtypeHandleResponse.TypeInfo> mData = new ArrayList<FriendtypeHandleResponse.TypeInfo>();
	private int editPosition = -1;
	private int delPosition = -1;
	private EditText editText;

	public DragListAdapter(GroupManageActivity activity) {
		mActivity = activity;
		refreshList();
	}

	/** Reloads the groups from the contact database. */
	public void refreshList() {
		List<FriendtypeHandleResponse.TypeInfo> groups = ImFriendsManger.getInstance(mActivity).getAllGroup();
		mData = groups == null ? new ArrayList<FriendtypeHandleResponse.TypeInfo>() : groups;
		editPosition = -1;
		notifyDataSetChanged();
	}

	/** Position of the group whose delete icon was tapped last. */
	public int getDelPosition() {
		return delPosition;
	}

	/** A tap on a row: a deletable group's name becomes editable. */
	public void centerClick(int position) {
		if (!otherClick()) {
			return;
		}
		if (position >= 0 && position < mData.size() && "1".equals(mData.get(position).deletable)) {
			editPosition = position;
			notifyDataSetChanged();
		}
	}

	/**
	 * A tap outside the rows. Ends a name edit (saving a changed, non-empty name) and returns
	 * false; returns true when no name was being edited.
	 */
	public boolean otherClick() {
		if (editPosition == -1) {
			return true;
		}
		FriendtypeHandleResponse.TypeInfo info = mData.get(editPosition);
		String name = editText == null ? "" : editText.getText().toString().trim();
		editPosition = -1;
		editText = null;
		if (!TextUtils.isEmpty(name) && !name.equals(info.typename)) {
			ImFriendsManger.getInstance(mActivity).changeGroupName(mActivity.getmHandler(), info.typeid, name);
		}
		notifyDataSetChanged();
		return false;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public FriendtypeHandleResponse.TypeInfo getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private int dp(int v) {
		return (int) (v * mActivity.getResources().getDisplayMetrics().density);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FriendtypeHandleResponse.TypeInfo info = mData.get(position);
		LinearLayout row = new LinearLayout(mActivity);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(dp(12), dp(12), dp(12), dp(12));
		if ("1".equals(info.deletable)) {
			ImageView delete = new ImageView(mActivity);
			delete.setImageResource(android.R.drawable.ic_delete);
			delete.setPadding(0, 0, dp(10), 0);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					otherClick();
					delPosition = position;
					mActivity.showDeleteWindow();
				}
			});
			row.addView(delete);
		}
		if (position == editPosition) {
			editText = new EditText(mActivity);
			editText.setSingleLine(true);
			editText.setText(info.typename);
			editText.setSelection(editText.getText().length());
			row.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			editText.requestFocus();
		} else {
			TextView name = new TextView(mActivity);
			name.setText(info.typename);
			name.setTextColor(Color.BLACK);
			row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		return row;
	}
}
