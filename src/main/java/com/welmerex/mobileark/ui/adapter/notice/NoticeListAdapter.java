/*
 * Builds notice rows in code and binds each NotifyEventInfo from the list given at construction.
 * That list is kept by reference, so changes to it show after notifyDataSetChanged. Views are
 * created once per row in newRow and reused through a Holder tag.
 */
package com.welmerex.mobileark.ui.adapter.notice;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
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
import com.welmerex.mobileark.net.obj.NotifyEventInfo;

import java.util.List;

/**
 * Rows of the notice list: title, time, source and the start of the text. The flag view
 * (iv_mobark_activity_notice_list_item_files) shows a dot while the notice is unread and the
 * attachment icon once a notice with attachments was read.
 */
public class NoticeListAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<NotifyEventInfo> mData;

	public NoticeListAdapter(Context context, List<NotifyEventInfo> data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public NotifyEventInfo getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class Holder {
		TextView title, time, source, content;
		ImageView flag;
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
		NotifyEventInfo notice = getItem(position);
		holder.title.setText(notice.title);
		holder.time.setText(notice.noticeTime);
		holder.source.setText(notice.source);
		// Visibility is set on each bind because a recycled row may carry the state of a notice
		// with or without a source.
		holder.source.setVisibility(TextUtils.isEmpty(notice.source) ? View.GONE : View.VISIBLE);
		holder.content.setText(notice.content);
		// The unread flag "1" wins over attachments, so an unread notice with attachments shows
		// only the dot. Both fields are compared as strings, and null or any other value counts as
		// not set.
		if ("1".equals(notice.isUnRead)) {
			// A new oval is made on each bind. Its 8dp size is its intrinsic size, drawn inside
			// the 16dp flag view.
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(Color.RED);
			int size = dp(8);
			dot.setSize(size, size);
			holder.flag.setImageDrawable(dot);
			holder.flag.setVisibility(View.VISIBLE);
		} else if ("1".equals(notice.hasAttach)) {
			holder.flag.setImageResource(R.drawable.mobark_info_fujian_yd);
			holder.flag.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the 16dp slot, so the titles of all rows line up.
			holder.flag.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private int dp(int v) {
		// Density-scaled and truncated: dp(8) at density 1.5 is 12.
		return (int) (v * mContext.getResources().getDisplayMetrics().density);
	}

	private View newRow(Holder holder) {
		LinearLayout row = new LinearLayout(mContext);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setPadding(dp(12), dp(10), dp(12), dp(10));
		LinearLayout top = new LinearLayout(mContext);
		top.setGravity(Gravity.CENTER_VERTICAL);
		holder.flag = new ImageView(mContext);
		holder.flag.setId(R.id.iv_mobark_activity_notice_list_item_files);
		holder.title = new TextView(mContext);
		holder.title.setTypeface(Typeface.DEFAULT_BOLD);
		holder.title.setSingleLine(true);
		holder.title.setEllipsize(TextUtils.TruncateAt.END);
		holder.time = new TextView(mContext);
		holder.time.setTextSize(12);
		top.addView(holder.flag, new LinearLayout.LayoutParams(dp(16), dp(16)));
		// Zero width with weight 1 gives the title the space between the flag and the time, so
		// long titles ellipsize before reaching the time.
		top.addView(holder.title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		top.addView(holder.time);
		holder.source = new TextView(mContext);
		holder.source.setTextSize(12);
		holder.content = new TextView(mContext);
		holder.content.setMaxLines(2);
		holder.content.setEllipsize(TextUtils.TruncateAt.END);
		row.addView(top);
		row.addView(holder.source);
		row.addView(holder.content);
		return row;
	}
}
