/*
 * Flattens four result lists into one list, in the fixed order contacts, groups, chats, notices.
 * getItem finds a row's list by subtracting each earlier list's size. sectionTitle puts a header
 * on the first row of each non-empty list. getView turns the item into a row built in code by row.
 * The lists are held by reference, so the caller and SearchNoticeAdapter work on the same lists.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.GetIMGroupResponse.IMGroupInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of the message-tab search as one list: contacts, then groups, then chats, then
 * notices, each section under its title. A row whose id is "-1" (contact mID, group group_id,
 * chat groupMID, notice session id) is the section's "more" row. The searched text is marked.
 */
public class SearchAllAdapter extends BaseAdapter {
	protected final Context mContext;
	/**
	 * These are protected so SearchNoticeAdapter can read the same lists. Each setter stores the
	 * caller's list itself, or an empty list for null.
	 */
	protected ArrayList<EnterDetailInfo> contacts = new ArrayList<EnterDetailInfo>();
	protected ArrayList<IMGroupInfo> groups = new ArrayList<IMGroupInfo>();
	protected ArrayList<EnterDetailInfo> chatObject = new ArrayList<EnterDetailInfo>();
	protected List<YuntxBaseMsg> notices = new ArrayList<YuntxBaseMsg>();
	/**
	 * This is never null: the setter turns null into the empty string, which mark treats as
	 * nothing to color.
	 */
	protected String searchData = "";

	public SearchAllAdapter(Context context) {
		mContext = context;
	}

	public void setSearchData(String searchData) {
		this.searchData = searchData == null ? "" : searchData;
	}

	public String getSearchData() {
		return searchData;
	}

	public void setContactData(ArrayList<EnterDetailInfo> contacts) {
		this.contacts = contacts == null ? new ArrayList<EnterDetailInfo>() : contacts;
	}

	public ArrayList<EnterDetailInfo> getCommonContacts() {
		return contacts;
	}

	public void setContactGroupData(ArrayList<IMGroupInfo> groups) {
		this.groups = groups == null ? new ArrayList<IMGroupInfo>() : groups;
	}

	public ArrayList<IMGroupInfo> getContactGroup() {
		return groups;
	}

	public void setChatObject(ArrayList<EnterDetailInfo> chatObject) {
		this.chatObject = chatObject == null ? new ArrayList<EnterDetailInfo>() : chatObject;
	}

	public ArrayList<EnterDetailInfo> getChatObject() {
		return chatObject;
	}

	/** The matching notices; append adds them to those already listed. */
	public void setNotice(List<YuntxBaseMsg> notices, boolean append) {
		// Appending adds to whatever list is held, which may be a list a caller passed earlier, so
		// that caller sees the new notices too.
		if (append) {
			this.notices.addAll(notices);
		} else {
			this.notices = notices == null ? new ArrayList<YuntxBaseMsg>() : notices;
		}
	}

	public List<YuntxBaseMsg> getNoticeList() {
		return notices;
	}

	@Override
	public int getCount() {
		return contacts.size() + groups.size() + chatObject.size() + notices.size();
	}

	@Override
	public Object getItem(int position) {
		// Example with 2 contacts, 3 groups, 1 chat and 4 notices: position 6 is past the contacts
		// (6-2=4) and the groups (4-3=1). It is not below the 1 chat, so it is notices index 0.
		if (position < contacts.size()) {
			return contacts.get(position);
		}
		position -= contacts.size();
		if (position < groups.size()) {
			return groups.get(position);
		}
		position -= groups.size();
		if (position < chatObject.size()) {
			return chatObject.get(position);
		}
		return notices.get(position - chatObject.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Title of the section that starts at position, or null when no section starts there. */
	protected String sectionTitle(int position) {
		// Sections start at running offsets: with sizes 2, 3, 1 and 4 they start at 0, 2, 5 and 6.
		int start = 0;
		int[] sizes = { contacts.size(), groups.size(), chatObject.size(), notices.size() };
		int[] titles = { R.string.w_search_contacts, R.string.w_search_groups, R.string.w_search_chats,
				R.string.w_search_notices };
		for (int i = 0; i < sizes.length; i++) {
			// The size check matters for empty sections. With no groups, groups and chats both
			// start at 2, and without the check the groups title would land on the first chat.
			if (sizes[i] > 0 && position == start) {
				return mContext.getString(titles[i]);
			}
			start += sizes[i];
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		String title;
		String detail = null;
		if (item instanceof EnterDetailInfo) {
			EnterDetailInfo info = (EnterDetailInfo) item;
			// Contacts and chats are both EnterDetailInfo, so the position decides which this is.
			// Any row at or past contacts plus groups is a chat, whose "more" marker is in
			// groupMID rather than mID.
			boolean isChat = position >= contacts.size() + groups.size();
			if ("-1".equals(isChat ? info.groupMID : info.mID)) {
				return row(sectionTitle(position), mContext.getString(R.string.w_search_more), null);
			}
			title = info.mName;
			if (isChat) {
				// When chatNum is above 1, the row shows the count string built from it; otherwise
				// it shows the chat's content.
				detail = info.chatNum > 1 ? mContext.getString(R.string.w_search_chat_count, info.chatNum) : info.content;
			} else {
				detail = info.mDepartment;
			}
		} else if (item instanceof IMGroupInfo) {
			IMGroupInfo group = (IMGroupInfo) item;
			if ("-1".equals(group.group_id)) {
				return row(sectionTitle(position), mContext.getString(R.string.w_search_more), null);
			}
			title = group.name;
		} else {
			YuntxBaseMsg msg = (YuntxBaseMsg) item;
			if ("-1".equals(msg.getSessionid())) {
				return row(sectionTitle(position), mContext.getString(R.string.w_search_more), null);
			}
			title = msg.getSendername();
			detail = msg.getText();
		}
		return row(sectionTitle(position), title, detail);
	}

	protected int dp(int v) {
		// Converts dp to pixels by the screen density, truncating; at density 2.75, dp(12) is 33
		// pixels.
		return (int) (v * mContext.getResources().getDisplayMetrics().density);
	}

	/** The text with the searched text marked in color. */
	protected CharSequence mark(String text) {
		if (text == null) {
			return "";
		}
		SpannableString span = new SpannableString(text);
		if (searchData.length() > 0) {
			// Matching ignores case, and only the first occurrence is colored; the span runs for
			// the search text's length from that start.
			int start = text.toLowerCase().indexOf(searchData.toLowerCase());
			if (start >= 0) {
				span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF3D8BE8")), start,
						start + searchData.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return span;
	}

	protected View row(String section, String title, String detail) {
		LinearLayout row = new LinearLayout(mContext);
		row.setOrientation(LinearLayout.VERTICAL);
		if (section != null) {
			TextView head = new TextView(mContext);
			head.setText(section);
			head.setTextSize(12);
			head.setBackgroundColor(Color.parseColor("#FFF0F0F0"));
			head.setPadding(dp(12), dp(4), dp(12), dp(4));
			row.addView(head);
		}
		TextView name = new TextView(mContext);
		name.setText(mark(title));
		// With no detail line, the title takes the bottom padding itself; with one, the detail
		// carries it so the two lines sit together.
		name.setPadding(dp(12), dp(8), dp(12), TextUtils.isEmpty(detail) ? dp(8) : 0);
		row.addView(name);
		if (!TextUtils.isEmpty(detail)) {
			TextView sub = new TextView(mContext);
			sub.setText(mark(detail));
			sub.setTextSize(12);
			sub.setSingleLine(true);
			sub.setEllipsize(TextUtils.TruncateAt.END);
			sub.setPadding(dp(12), 0, dp(12), dp(8));
			row.addView(sub);
		}
		return row;
	}
}
