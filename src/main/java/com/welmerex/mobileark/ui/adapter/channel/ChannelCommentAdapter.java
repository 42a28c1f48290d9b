/*
 * Builds one row per comment in code on every getView call and turns taps into messages on the
 * caller's Handler, which does the actual replying or loading. The positions and reply indexes in
 * those messages refer to the shared comment list, so the handler can look the comment up by the
 * position it receives.
 */
package com.welmerex.mobileark.ui.adapter.channel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.net.obj.ChannelCommentInfo;
import com.welmerex.mobileark.net.obj.ContentInfo;

import java.util.List;

/**
 * Rows of the comments of a content: author, time, text and the replies under it. The first row
 * also shows the content's title and comment count. Tapping a comment posts 4 (arg1 comment
 * position, arg2 -1), tapping a reply posts 4 (arg2 the reply's index) and "more replies" posts
 * 3 (obj the comment position) to the handler.
 */
public class ChannelCommentAdapter extends BaseAdapter {
	private static final int MSG_MORE_REPLIES = 3;
	private static final int MSG_REPLY = 4;
	/**
	 * Held by reference: the rows and the count read the caller's list.
	 */
	private final List<ChannelCommentInfo> mData;
	private final Context mContext;
	private final ContentInfo mContentInfo;
	private final String mContentNum;
	private final Handler mHandler;

	public ChannelCommentAdapter(List<ChannelCommentInfo> data, Context context, ContentInfo contentInfo,
			String contentNum, Handler handler) {
		mData = data;
		mContext = context;
		mContentInfo = contentInfo;
		mContentNum = contentNum;
		mHandler = handler;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Past the end this returns null instead of throwing.
		return position < mData.size() ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private int dp(int v) {
		return (int) (v * mContext.getResources().getDisplayMetrics().density);
	}

	private void post(int what, int arg1, int arg2, Object obj) {
		// obtainMessage fills what, arg1, arg2 and obj in one call. The message is handled later
		// on the handler's thread, not inside the click.
		Message msg = mHandler.obtainMessage(what, arg1, arg2, obj);
		mHandler.sendMessage(msg);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChannelCommentInfo info = mData.get(position);
		LinearLayout row = new LinearLayout(mContext);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setPadding(dp(12), dp(8), dp(12), dp(8));
		// Only the first row carries the header, and only when content info was given.
		if (position == 0 && mContentInfo != null) {
			TextView head = new TextView(mContext);
			String count = mContentNum == null ? "" : mContext.getString(R.string.w_comment_count, mContentNum);
			// With a null title only the count shows; otherwise the title is followed by two
			// spaces and then the count.
			head.setText((mContentInfo.mTitle == null ? "" : mContentInfo.mTitle + "  ") + count);
			head.setPadding(0, 0, 0, dp(8));
			row.addView(head);
		}
		LinearLayout top = new LinearLayout(mContext);
		TextView creator = new TextView(mContext);
		creator.setText(info.creator);
		creator.setTypeface(Typeface.DEFAULT_BOLD);
		TextView time = new TextView(mContext);
		time.setText(info.commtime);
		time.setTextSize(12);
		time.setPadding(dp(8), 0, 0, 0);
		top.addView(creator);
		top.addView(time);
		TextView content = new TextView(mContext);
		content.setText(info.commcontent);
		row.addView(top);
		row.addView(content);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An arg2 of -1 marks a tap on the comment itself, as opposed to a reply index of
				// 0 or more.
				post(MSG_REPLY, position, -1, null);
			}
		});
		if (info.replys != null) {
			for (int i = 0; i < info.replys.size(); i++) {
				final int replyIndex = i;
				ChannelCommentInfo.ChannelCommentReply reply = info.replys.get(i);
				TextView tv = new TextView(mContext);
				tv.setTextSize(13);
				tv.setBackgroundColor(Color.parseColor("#FFF3F3F3"));
				tv.setPadding(dp(8), dp(4), dp(8), dp(4));
				tv.setText(mContext.getString(R.string.w_comment_reply, reply.creator, reply.acceptor,
						reply.commcontent));
				// The reply's own listener takes the tap, so tapping a reply does not also fire
				// the comment row's listener.
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						post(MSG_REPLY, position, replyIndex, null);
					}
				});
				row.addView(tv);
			}
		}
		if (info.hasMore) {
			TextView more = new TextView(mContext);
			more.setText(R.string.w_comment_more);
			more.setTextColor(Color.parseColor("#FF3D8BE8"));
			more.setPadding(0, dp(4), 0, 0);
			more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Here the position travels as a boxed Integer in obj, with arg1 and arg2 left
					// at 0.
					post(MSG_MORE_REPLIES, 0, 0, Integer.valueOf(position));
				}
			});
			row.addView(more);
		}
		return row;
	}
}
