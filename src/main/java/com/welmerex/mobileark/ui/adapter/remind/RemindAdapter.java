/*
 * Builds reminder rows in code and shows them a page at a time. num caps getCount at a multiple of
 * PAGE_SIZE, and setNum raises it. hasMore tells the caller whether another page exists and the
 * pad fragment, when set, is not hidden. setData goes back to the first page. The full list stays
 * in mData, so getItem positions do not change with paging.
 */
package com.welmerex.mobileark.ui.adapter.remind;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.net.obj.RemindEventInfo;
import com.welmerex.mobileark.pad.fragment.message.RemindUndoPadFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the to-do reminders: title, app name and time, with a dot (iv_remind_unread) while the
 * reminder is unread. The rows are shown a page at a time: setNum reveals the next page.
 */
public class RemindAdapter extends BaseAdapter {
	private static final int PAGE_SIZE = 20;
	private final Context mContext;
	private List<RemindEventInfo> mData = new ArrayList<RemindEventInfo>();
	/**
	 * The count of rows revealed. It may exceed the list size, which getCount clips.
	 */
	private int num = PAGE_SIZE;
	private RemindUndoPadFragment mFragment;

	public RemindAdapter(Context context) {
		mContext = context;
	}

	/** The pad pane showing the list; its hidden state stops paging. */
	public void setFragment(RemindUndoPadFragment fragment) {
		mFragment = fragment;
	}

	/** New data: shows its first page. */
	public void setData(List<RemindEventInfo> data) {
		mData = data == null ? new ArrayList<RemindEventInfo>() : data;
		// Without this reset, a new list would open at the page reached in the old one.
		num = PAGE_SIZE;
	}

	public boolean hasMore() {
		// False while the pane is hidden, so a hidden pane loads no further pages. With no
		// fragment set, only the size matters.
		return num < mData.size() && (mFragment == null || !mFragment.isHidden());
	}

	/** Shows one more page. */
	public void setNum() {
		num += PAGE_SIZE;
	}

	@Override
	public int getCount() {
		// With 45 reminders this gives 20 rows, then 40 after one setNum, then 45 after the next.
		// At that point hasMore turns false, since 60 is not below 45.
		return Math.min(num, mData.size());
	}

	@Override
	public RemindEventInfo getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class Holder {
		TextView title, app, time;
		ImageView unread;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = newRow(holder);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		RemindEventInfo info = getItem(position);
		holder.title.setText(info.title);
		holder.app.setText(info.appname);
		holder.time.setText(info.timestamp);
		// Only eventtype "0" shows the dot; null or any other value hides it.
		holder.unread.setVisibility("0".equals(info.eventtype) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private int dp(int v) {
		return (int) (v * mContext.getResources().getDisplayMetrics().density);
	}

	private View newRow(Holder holder) {
		LinearLayout row = new LinearLayout(mContext);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(dp(12), dp(10), dp(12), dp(10));
		holder.unread = new ImageView(mContext);
		holder.unread.setId(R.id.iv_remind_unread);
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(Color.RED);
		dot.setSize(dp(8), dp(8));
		// The dot is built once per row here, and getView only toggles its visibility.
		holder.unread.setImageDrawable(dot);
		LinearLayout texts = new LinearLayout(mContext);
		texts.setOrientation(LinearLayout.VERTICAL);
		holder.title = new TextView(mContext);
		holder.title.setMaxLines(2);
		holder.title.setEllipsize(TextUtils.TruncateAt.END);
		LinearLayout bottom = new LinearLayout(mContext);
		holder.app = new TextView(mContext);
		holder.app.setTextSize(12);
		holder.time = new TextView(mContext);
		holder.time.setTextSize(12);
		holder.time.setGravity(Gravity.RIGHT);
		// The app name takes the weighted space, which pushes the time to the right edge.
		bottom.addView(holder.app, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bottom.addView(holder.time);
		texts.addView(holder.title);
		texts.addView(bottom);
		row.addView(holder.unread, new LinearLayout.LayoutParams(dp(16), dp(16)));
		row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return row;
	}
}
