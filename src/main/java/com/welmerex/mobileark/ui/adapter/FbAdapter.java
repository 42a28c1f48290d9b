/*
 * Shows feedback messages in a list, each row with the report time above the message text.
 * Messages where isMineMsg is true are aligned right, all others left. setMessageList replaces the
 * data and addData appends to it. None of the data methods call notifyDataSetChanged, so callers
 * must refresh the list.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.net.obj.PorposalReport;

import java.util.ArrayList;

/**
 * The messages of one feedback item: the user's own (isMineMsg) on the right, the replies on the
 * left, each under its time.
 */
public class FbAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<PorposalReport> list = new ArrayList<PorposalReport>();

	public FbAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Clears first, so a null list leaves the adapter empty.
	 */
	public void setMessageList(ArrayList<PorposalReport> reports) {
		list.clear();
		addData(reports);
	}

	public void addData(ArrayList<PorposalReport> reports) {
		// A null list is ignored rather than failing.
		if (reports != null) {
			list.addAll(reports);
		}
	}

	public void clear() {
		list.clear();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PorposalReport getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so time, text and alignment are all set on every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.userpage_item_feedback, parent, false);
		}
		PorposalReport report = getItem(position);
		((TextView) convertView.findViewById(R.id.userpage_fb_time)).setText(report.getReporttime());
		TextView message = (TextView) convertView.findViewById(R.id.userpage_fb_message);
		message.setText(report.getMessage());
		((LinearLayout.LayoutParams) message.getLayoutParams()).gravity = report.isMineMsg() ? Gravity.RIGHT : Gravity.LEFT;
		return convertView;
	}
}
