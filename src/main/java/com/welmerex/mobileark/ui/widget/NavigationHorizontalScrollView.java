package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.mobileark.ui.activity.ContactsListActivity.TabBean;

import java.util.List;

/**
 * The org path bar of the contact list: one tab per group on the path ("Company > A > B"),
 * scrolled to the end; tapping a tab reports its position.
 */
public class NavigationHorizontalScrollView extends HorizontalScrollView {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private LinearLayout mContainer;
	private OnItemClickListener mListener;

	public NavigationHorizontalScrollView(Context context) {
		super(context);
		init(context);
	}

	public NavigationHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NavigationHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		mContainer = new LinearLayout(context);
		mContainer.setGravity(Gravity.CENTER_VERTICAL);
		super.addView(mContainer);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	/** Shows the tabs of the path. */
	public void initdata(List<TabBean> tabs) {
		mContainer.removeAllViews();
		for (TabBean tab : tabs) {
			addView(tab);
		}
	}

	/** Appends a tab at the end of the path. */
	public void addView(TabBean tab) {
		final int position = mContainer.getChildCount();
		TextView tv = new TextView(getContext());
		tv.setText(position == 0 ? tab.groupName : " > " + tab.groupName);
		tv.setSingleLine(true);
		int pad = (int) (6 * getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(v, position);
				}
			}
		});
		mContainer.addView(tv);
		post(new Runnable() {
			@Override
			public void run() {
				fullScroll(FOCUS_RIGHT);
			}
		});
	}

	/** Removes the tabs from position on. */
	public void removeAfterView(int position) {
		while (mContainer.getChildCount() > position) {
			mContainer.removeViewAt(mContainer.getChildCount() - 1);
		}
	}
}
