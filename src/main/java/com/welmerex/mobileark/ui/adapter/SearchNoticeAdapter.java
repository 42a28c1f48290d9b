package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.gzcentaline.mobileark.R;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.GetIMGroupResponse.IMGroupInfo;

/**
 * One kind of search result at a time (the "more" pages of the search): the chats when setIsChat
 * is on, otherwise the contacts, or the groups when no contacts are set.
 */
public class SearchNoticeAdapter extends SearchAllAdapter {
	private boolean isChat;

	public SearchNoticeAdapter(Context context) {
		super(context);
	}

	public void setIsChat(boolean isChat) {
		this.isChat = isChat;
	}

	@Override
	public int getCount() {
		if (isChat) {
			return chatObject.size();
		}
		return contacts.size() > 0 ? contacts.size() : groups.size();
	}

	@Override
	public Object getItem(int position) {
		if (isChat) {
			return chatObject.get(position);
		}
		return contacts.size() > 0 ? contacts.get(position) : groups.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		if (item instanceof IMGroupInfo) {
			return row(null, ((IMGroupInfo) item).name, null);
		}
		EnterDetailInfo info = (EnterDetailInfo) item;
		if (isChat) {
			String detail = info.chatNum > 1 ? mContext.getString(R.string.w_search_chat_count, info.chatNum)
					: info.content;
			return row(null, info.mName, detail);
		}
		return row(null, info.mName, info.mDepartment);
	}
}
