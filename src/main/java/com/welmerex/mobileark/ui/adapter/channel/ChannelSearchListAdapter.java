/*
 * Builds search result rows in code and highlights the query. setUserInput stores the text, and
 * getView passes the name and description through mark, which wraps every occurrence of the query
 * in a ForegroundColorSpan. Each row is built once and reused through a Holder tag.
 */
package com.welmerex.mobileark.ui.adapter.channel;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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

import java.util.ArrayList;

/**
 * Rows of the channel search results: logo, name and description, with the searched text
 * marked in color.
 */
public class ChannelSearchListAdapter extends BaseAdapter {
	private final Context mContext;
	/**
	 * Starts empty, not null, so getCount works before any search result is set.
	 */
	private ArrayList<CMSChannelInfo> mData = new ArrayList<CMSChannelInfo>();
	private String mUserInput = "";

	public ChannelSearchListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Replaces the list without notifying the view; the caller runs notifyDataSetChanged.
	 */
	public void setData(ArrayList<CMSChannelInfo> data) {
		mData = data;
	}

	/** The searched text, marked in the rows. */
	public void setUserInput(String input) {
		mUserInput = input == null ? "" : input;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public CMSChannelInfo getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Matching is case-sensitive and non-overlapping, because each search resumes at the end of
	 * the last match. For "aa" in "aaaa", spans cover 0-2 and 2-4; in "aaa" only 0-2 is marked.
	 * Null text yields an empty string, and an empty query returns the text unmarked.
	 */
	private CharSequence mark(String text) {
		if (text == null) {
			return "";
		}
		SpannableString span = new SpannableString(text);
		if (mUserInput.length() > 0) {
			int start = text.indexOf(mUserInput);
			while (start >= 0) {
				span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF3D8BE8")), start,
						start + mUserInput.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = text.indexOf(mUserInput, start + mUserInput.length());
			}
		}
		return span;
	}

	private static class Holder {
		ImageView logo;
		TextView name, description;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			LinearLayout row = new LinearLayout(mContext);
			row.setGravity(Gravity.CENTER_VERTICAL);
			int pad = dp(10);
			row.setPadding(pad, pad, pad, pad);
			holder.logo = new ImageView(mContext);
			LinearLayout texts = new LinearLayout(mContext);
			texts.setOrientation(LinearLayout.VERTICAL);
			// Left padding only, to separate the text from the 40dp logo; the right edge already
			// has the row padding.
			texts.setPadding(pad, 0, 0, 0);
			holder.name = new TextView(mContext);
			holder.description = new TextView(mContext);
			holder.description.setTextSize(12);
			holder.description.setMaxLines(2);
			holder.description.setEllipsize(TextUtils.TruncateAt.END);
			texts.addView(holder.name);
			texts.addView(holder.description);
			row.addView(holder.logo, new LinearLayout.LayoutParams(dp(40), dp(40)));
			row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			convertView = row;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		CMSChannelInfo channel = getItem(position);
		holder.name.setText(mark(channel.channelName));
		holder.description.setText(mark(channel.description));
		// Reset to the default before loading so a reused row never shows the previous result's
		// logo.
		holder.logo.setImageResource(R.drawable.mobark_img_default);
		if (!TextUtils.isEmpty(channel.logoUrl)) {
			ImageLoader.getInstance().displayImage(GlobalSet.MOSSSL_URL + "/files" + channel.logoUrl, holder.logo);
		}
		return convertView;
	}

	private int dp(int v) {
		// Density-scaled pixels, truncated: dp(10) at density 2.75 is 27.5, which gives 27.
		return (int) (v * mContext.getResources().getDisplayMetrics().density);
	}
}
