/*
 * Builds followed-channel rows in code, with no inflated layout. newRow creates the views once per
 * row and stores them in a Holder tag, and getView rebinds a recycled row from the CMSChannelInfo
 * at its position. The list is the one passed to the constructor or setData, held by reference.
 * The position helpers read that same list, so a clicked position maps to the channel shown there.
 */
package com.welmerex.mobileark.ui.adapter.channel;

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
import com.nostra13_.universalimageloader.core.ImageLoader;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.obj.CMSChannelInfo;
import com.welmerex.mobileark.net.obj.ContentInfo;

import java.util.ArrayList;

/**
 * Rows of the followed channels: logo, name, the number of unread contents and, when
 * showLatest, the title and time of the channel's latest content.
 */
public class ChannelListAdapter extends BaseAdapter {
	private final Context mContext;
	private ArrayList<CMSChannelInfo> mData;
	private final boolean showLatest;

	public ChannelListAdapter(Context context, ArrayList<CMSChannelInfo> data, boolean showLatest) {
		mContext = context;
		mData = data;
		this.showLatest = showLatest;
	}

	/**
	 * Only swaps the list; the rows change after the caller runs notifyDataSetChanged.
	 */
	public void setData(ArrayList<CMSChannelInfo> data) {
		mData = data;
	}

	public String getChannelCode(int position) {
		return mData.get(position).channelCode;
	}

	public String getChannelName(int position) {
		return mData.get(position).channelName;
	}

	public String getChannelHead(int position) {
		return mData.get(position).logoUrl;
	}

	/** Position of the channel with this code, -1 when it is not listed. */
	public int getTargetPosition(String channelCode) {
		// A linear search that returns the first match. Entries with a null code are skipped, and
		// a null argument matches nothing because equals(null) is false.
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).channelCode != null && mData.get(i).channelCode.equals(channelCode)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before any data arrives.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public CMSChannelInfo getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class Holder {
		ImageView logo;
		TextView name, latest, time, num;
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
		CMSChannelInfo channel = getItem(position);
		holder.name.setText(channel.channelName);
		// The default image goes in first so a recycled row does not keep the previous channel's
		// logo while the loader fetches this one, or when logoUrl is empty.
		holder.logo.setImageResource(R.drawable.mobark_img_default);
		if (!TextUtils.isEmpty(channel.logoUrl)) {
			// The address is MOSSSL_URL, then "/files", then logoUrl, joined as they are with no
			// separator added.
			ImageLoader.getInstance().displayImage(GlobalSet.MOSSSL_URL + "/files" + channel.logoUrl, holder.logo);
		}
		if (showLatest) {
			ContentInfo latest = channel.getLatestContent();
			holder.latest.setText(latest.mTitle);
			holder.time.setText(latest.mPublishTime);
		}
		holder.latest.setVisibility(showLatest ? View.VISIBLE : View.GONE);
		holder.time.setVisibility(showLatest ? View.VISIBLE : View.GONE);
		// The badge text is capped: 7 shows "7" and 150 shows "99+". A count of zero or below
		// hides the badge.
		holder.num.setText(channel.num > 99 ? "99+" : String.valueOf(channel.num));
		holder.num.setVisibility(channel.num > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private int dp(int v) {
		// Scales dp to pixels and truncates the result: at density 1.5, dp(9) is 13.5 and becomes
		// 13.
		return (int) (v * mContext.getResources().getDisplayMetrics().density);
	}

	private View newRow(Holder holder) {
		LinearLayout row = new LinearLayout(mContext);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(dp(12), dp(8), dp(12), dp(8));
		holder.logo = new ImageView(mContext);
		holder.logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LinearLayout texts = new LinearLayout(mContext);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(dp(10), 0, dp(10), 0);
		LinearLayout top = new LinearLayout(mContext);
		holder.name = new TextView(mContext);
		holder.name.setSingleLine(true);
		holder.time = new TextView(mContext);
		holder.time.setTextSize(12);
		// Zero width with weight 1 lets the name take the space left beside the time, which keeps
		// its natural width.
		top.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		top.addView(holder.time);
		holder.latest = new TextView(mContext);
		holder.latest.setTextSize(13);
		holder.latest.setSingleLine(true);
		holder.latest.setEllipsize(TextUtils.TruncateAt.END);
		texts.addView(top);
		texts.addView(holder.latest);
		holder.num = new TextView(mContext);
		holder.num.setTextColor(Color.WHITE);
		holder.num.setTextSize(11);
		holder.num.setGravity(Gravity.CENTER);
		GradientDrawable badge = new GradientDrawable();
		badge.setColor(Color.RED);
		// A 9dp radius on the 18dp-high badge rounds its ends fully, so one digit gives a circle
		// (min width 18dp) and longer text gives a pill.
		badge.setCornerRadius(dp(9));
		holder.num.setBackgroundDrawable(badge);
		holder.num.setMinWidth(dp(18));
		row.addView(holder.logo, new LinearLayout.LayoutParams(dp(44), dp(44)));
		row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		row.addView(holder.num, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(18)));
		return row;
	}
}
