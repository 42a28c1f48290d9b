/*
 * Builds conversation rows in code and binds each YuntxNoticeMsg. addData replaces the session
 * list and fills the static persondetail cache with contacts for one-to-one sessions. getView
 * reads that cache through nameOf, and the mute state through isMuted. The three static maps are
 * shared by every instance for the life of the process, so entries added or removed here are seen
 * wherever else they are read. The delete button reports through the OnDeleteListioner, passing
 * the row's position and session.
 */
package com.welmerex.mobileark.ui.adapter.im;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.im.iminfo.YuntxImUserStateInfo;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.mobileark.ui.widget.CircleView;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.delete.OnDeleteListioner;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Rows of the conversation list: the peer's or the group's name and initial, the last message
 * (or the draft), its time, the unread count (a dot when the session is muted), and the delete
 * button that DelSlideListView opens with a swipe. The row layout is
 * mobark_immessage_content_layout.
 */
public class ImMessageListAdapter extends BaseAdapter {

	/** Contacts of the one-to-one sessions by IM account. */
	public static HashMap<String, EnterDetailInfo> persondetail = new HashMap<String, EnterDetailInfo>();
	/** Online state by IM account. */
	public static HashMap<String, YuntxImUserStateInfo> personOnlineMap = new HashMap<String, YuntxImUserStateInfo>();
	/** "true" for the groups whose notices are muted, by group id. */
	public static HashMap<String, String> noticeDisturbMap = new HashMap<String, String>();

	private final Context mContext;
	private List<YuntxNoticeMsg> mData = new ArrayList<YuntxNoticeMsg>();
	private OnDeleteListioner mDeleteListener;

	public ImMessageListAdapter(Context context) {
		mContext = context;
	}

	public void setOnDeleteListioner(OnDeleteListioner listener) {
		mDeleteListener = listener;
	}

	/** Shows these sessions, looking up the contacts of one-to-one sessions not yet known. */
	public void addData(List<YuntxNoticeMsg> sessions) {
		// Replaces the list rather than appending to it. A null list becomes an empty one, so
		// getCount never sees null.
		mData = sessions == null ? new ArrayList<YuntxNoticeMsg>() : sessions;
		for (YuntxNoticeMsg session : mData) {
			String account = session.getSessionid();
			// Groups (isgroup 1) and sessions without an id are skipped, and accounts already
			// cached are not looked up again.
			if (session.getIsgroup() != 1 && !TextUtils.isEmpty(account) && !persondetail.containsKey(account)) {
				EnterDetailInfo info = ContactFrameworkManager.getContactInstance().getMemberByIMAccountUNControl(account);
				// A failed lookup is not cached, so that account is tried again on the next
				// addData.
				if (info != null) {
					persondetail.put(account, info);
				}
			}
		}
		notifyDataSetChanged();
	}

	/** Looks the contacts of the listed sessions up again (names or photos changed). */
	public void refresh() {
		// Dropping the cached entries first makes addData query every one-to-one contact again;
		// group sessions are left alone.
		for (YuntxNoticeMsg session : mData) {
			if (session.getIsgroup() != 1) {
				persondetail.remove(session.getSessionid());
			}
		}
		addData(mData);
	}

	/**
	 * Stores the given contact as it is, overwriting any cached entry, and redraws without a
	 * lookup.
	 */
	public void refreshPhoto(String imAccount, EnterDetailInfo info) {
		persondetail.put(imAccount, info);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public YuntxNoticeMsg getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private String nameOf(YuntxNoticeMsg session) {
		if (session.getIsgroup() != 1) {
			EnterDetailInfo info = persondetail.get(session.getSessionid());
			if (info != null && !TextUtils.isEmpty(info.mName)) {
				return info.mName;
			}
		}
		// Fallback order: the contact name from the cache, then the session name, then the raw
		// session id.
		return TextUtils.isEmpty(session.getSessionname()) ? session.getSessionid() : session.getSessionname();
	}

	private boolean isMuted(YuntxNoticeMsg session) {
		// Muted when the session's own flag is 1 or its id maps to "true"; any other map value, or
		// no entry, counts as not muted.
		return session.getIsnodisturb() == 1 || "true".equals(noticeDisturbMap.get(session.getSessionid()));
	}

	private static class Holder {
		CircleView head;
		TextView name, time, content, unread;
		Button delete;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = newRow(holder);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final YuntxNoticeMsg session = getItem(position);
		String name = nameOf(session);
		holder.name.setText(name);
		// The initial is the first char of the shown name; an empty name leaves the circle blank.
		holder.head.setText(TextUtils.isEmpty(name) ? "" : name.substring(0, 1));
		// The timestamp is read as milliseconds since the epoch, as Date(long) expects.
		holder.time.setText(DateUtil.generateTimeDescriptionforimchat(new Date(session.getTimestamp())));
		if (!TextUtils.isEmpty(session.getDraft())) {
			// A non-empty draft takes priority over the last message and is formatted into the
			// w_session_draft string.
			holder.content.setText(mContext.getString(R.string.w_session_draft, session.getDraft()));
		} else {
			holder.content.setText(session.getText());
		}
		int unread = session.getUnreadcount();
		if (unread > 0) {
			holder.unread.setVisibility(View.VISIBLE);
			// A muted session gets an empty badge, which its 10dp min width shows as a dot.
			// Otherwise 5 shows "5" and 120 shows "99+".
			holder.unread.setText(isMuted(session) ? "" : (unread > 99 ? "99+" : String.valueOf(unread)));
		} else {
			holder.unread.setVisibility(View.GONE);
		}
		// Hidden on every bind so a recycled row does not show a delete button that was opened for
		// another session.
		holder.delete.setVisibility(View.GONE);
		// The listener is replaced on each bind so it captures this row's position and session,
		// not those of an earlier use of the view.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.delete.setVisibility(View.GONE);
				if (mDeleteListener != null) {
					mDeleteListener.onDelete(position, session);
				}
			}
		});
		return convertView;
	}

	private int dp(int v) {
		return (int) (v * mContext.getResources().getDisplayMetrics().density);
	}

	private View newRow(Holder holder) {
		RelativeLayout row = new RelativeLayout(mContext);
		row.setId(R.id.mobark_immessage_content_layout);
		row.setPadding(dp(12), dp(8), dp(12), dp(8));
		holder.head = new CircleView(mContext);
		// A generated id lets the text block be placed RIGHT_OF the head.
		holder.head.setId(View.generateViewId());
		holder.head.setGravity(Gravity.CENTER);
		holder.head.setTextColor(Color.WHITE);
		holder.head.setTextSize(18);
		RelativeLayout.LayoutParams headLp = new RelativeLayout.LayoutParams(dp(44), dp(44));
		headLp.addRule(RelativeLayout.CENTER_VERTICAL);
		row.addView(holder.head, headLp);

		holder.delete = new Button(mContext);
		holder.delete.setId(R.id.w_slide_delete);
		holder.delete.setText(R.string.w_session_delete);
		holder.delete.setTextColor(Color.WHITE);
		holder.delete.setBackgroundColor(Color.RED);
		// Not focusable, so the list row itself still takes item clicks.
		holder.delete.setFocusable(false);
		RelativeLayout.LayoutParams delLp = new RelativeLayout.LayoutParams(dp(72), ViewGroup.LayoutParams.MATCH_PARENT);
		delLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		row.addView(holder.delete, delLp);

		LinearLayout texts = new LinearLayout(mContext);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(dp(10), 0, 0, 0);
		LinearLayout top = new LinearLayout(mContext);
		holder.name = new TextView(mContext);
		holder.name.setSingleLine(true);
		holder.name.setEllipsize(TextUtils.TruncateAt.END);
		holder.time = new TextView(mContext);
		holder.time.setTextSize(12);
		top.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		top.addView(holder.time);
		LinearLayout bottom = new LinearLayout(mContext);
		bottom.setGravity(Gravity.CENTER_VERTICAL);
		holder.content = new TextView(mContext);
		holder.content.setTextSize(13);
		holder.content.setSingleLine(true);
		holder.content.setEllipsize(TextUtils.TruncateAt.END);
		holder.unread = new TextView(mContext);
		holder.unread.setId(R.id.mobark_immessage_number_im);
		holder.unread.setTextColor(Color.WHITE);
		holder.unread.setTextSize(11);
		holder.unread.setGravity(Gravity.CENTER);
		holder.unread.setMinWidth(dp(10));
		GradientDrawable badge = new GradientDrawable();
		badge.setColor(Color.RED);
		badge.setCornerRadius(dp(9));
		holder.unread.setBackgroundDrawable(badge);
		bottom.addView(holder.content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bottom.addView(holder.unread);
		texts.addView(top);
		texts.addView(bottom);
		RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		textLp.addRule(RelativeLayout.RIGHT_OF, holder.head.getId());
		// The text block sits between the head and the delete button, so the name and the message
		// ellipsize instead of running under the button.
		textLp.addRule(RelativeLayout.LEFT_OF, R.id.w_slide_delete);
		textLp.addRule(RelativeLayout.CENTER_VERTICAL);
		row.addView(texts, textLp);
		return row;
	}
}
