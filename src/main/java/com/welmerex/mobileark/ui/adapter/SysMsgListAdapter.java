/*
 * Binds a list of PushMessageInfo to message-center rows showing title, relative time, content,
 * date and source, reusing row views through a tagged ViewHolder. addData replaces the list and
 * addMineData puts one message at the top. Neither calls notifyDataSetChanged, so the caller must
 * call it after changing the data.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmerex.mobileark.net.obj.PushMessageInfo;
import com.welmerex.util.DateUtil;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心adapter
 */
public class SysMsgListAdapter extends BaseAdapter {

	ArrayList<PushMessageInfo> sysMsgs = new ArrayList<PushMessageInfo>();
	private LayoutInflater inflater;
	Context mContext;

	public SysMsgListAdapter(final Context mContext) {
		super();
		this.mContext = mContext;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	
	public int getCount() {
		// Returns 0 for an empty list.
		return sysMsgs != null && sysMsgs.size() > 0 ? sysMsgs.size() : 0;
	}

	public void addData(List<PushMessageInfo> _sysMsgs) {
		// Always clears first, so a null argument leaves the list empty.
		sysMsgs.clear();
		if(_sysMsgs!=null)
			sysMsgs.addAll(_sysMsgs);
	}

	public void addMineData(PushMessageInfo mineComment) {
		// Index 0 puts the new message at the top of the list.
		sysMsgs.add(0, mineComment);
	}

	
	public Object getItem(int position) {
		// Returns null only when the list is empty.
		return sysMsgs!=null&&sysMsgs.size()>0?sysMsgs.get(position):null;
	}

	
	public long getItemId(int position) {
		return position;
	}

	
	public View getView(int position, View convertView, ViewGroup parent)

	{

		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.mobark_item_sysmsg,
					null);
			vh.sysmsg_datetime = (TextView) convertView
					.findViewById(R.id.sysmsg_datetime);
			vh.sysmsg_title = (TextView) convertView
					.findViewById(R.id.sysmsg_title);
			vh.sysmsg_content = (TextView) convertView
					.findViewById(R.id.sysmsg_content);
			vh.sysmsg_date = (TextView) convertView
					.findViewById(R.id.sysmsg_date);
			vh.sysmsg_src = (TextView) convertView
					.findViewById(R.id.sysmsg_src);			
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		PushMessageInfo msg = (PushMessageInfo) getItem(position);
		
		vh.sysmsg_title.setText(msg.getTitle());
		// The message time is shown as DateUtil's description text, while getDate fills a separate
		// field.
		String generateTimeDescription = DateUtil
				.generateTimeDescription(msg.getMessagetime());
		vh.sysmsg_datetime.setText(generateTimeDescription);
		vh.sysmsg_content.setText(msg.getContent());
		vh.sysmsg_date.setText(msg.getDate());
		vh.sysmsg_src.setText(msg.getSource());

		return convertView;
	}

	private class ViewHolder {
		TextView sysmsg_title, sysmsg_datetime;
		TextView sysmsg_content, sysmsg_date, sysmsg_src;
	}

	
}
