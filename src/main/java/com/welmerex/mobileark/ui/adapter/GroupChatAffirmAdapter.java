package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.pad.adapter.message.base.ViewHolder;
import com.welmerex.mos.contact.model.EnterDetailInfo;

import java.util.List;

/**
 * The people picked for a new group chat, each with a delete button that reports its position.
 * The list is shared with the caller, who removes the entry.
 */
public class GroupChatAffirmAdapter extends GroupChatAddAdapter {

	public interface OnDeleteClickListener {
		void onItemClick(View v, int position);
	}

	private OnDeleteClickListener listener;

	public GroupChatAffirmAdapter(Context context, List<EnterDetailInfo> selected) {
		super(context, 2, selected);
	}

	public void setOnDeleteClickListerner(OnDeleteClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void convert(ViewHolder holder, EnterDetailInfo item) {
		super.convert(holder, item);
		final int position = holder.getPosition();
		ImageView delete = holder.getView(R.id.add_member_checkBox);
		delete.setVisibility(View.VISIBLE);
		delete.setImageResource(android.R.drawable.ic_delete);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(v, position);
				}
			}
		});
	}
}
