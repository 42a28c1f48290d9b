/*
 * Draws a pinned copy of the current group's header over the top rows of the expandable list. On
 * every scroll and layout, configureHeaderView reads the group and child of the first visible row,
 * asks the adapter for a header state, lets the adapter fill the header, and places it, sliding it
 * up while the next group pushes in. dispatchDraw paints it after the rows. The header is not a
 * real list child, so onTouchEvent hit-tests it by hand and turns a tap into either a listener
 * call or a collapse/expand toggle.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that pins the header of the group at the top while its children scroll
 * under it (the adapter fills the pinned header, IphoneTreeHeaderAdapter). Tapping the pinned
 * header collapses or expands its group.
 */
public class TagExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface IphoneTreeHeaderAdapter {
		/** 0: header hidden, 1: header shown, 2 or 3: header being pushed up by the next group. */
		int getTreeHeaderState(int groupPosition, int childPosition);

		void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

		void onHeadViewClick(int groupPosition, int status);

		int getHeadViewClickStatus(int groupPosition);
	}

	public interface OnGroupClickListener {
		void onGroupClick(View v, int groupPosition);
	}

	/**
	 * Upper end of the 0..255 alpha passed to configureTreeHeader.
	 */
	private static final int MAX_ALPHA = 255;
	private View mHeaderView;
	/**
	 * Gates both the drawing in dispatchDraw and the header hit-test in onTouchEvent.
	 */
	private boolean mHeaderVisible;
	private int mHeaderWidth, mHeaderHeight;
	private IphoneTreeHeaderAdapter mAdapter;
	private OnGroupClickListener mGroupClickListener;
	private float mDownX, mDownY;

	public TagExpandableListView(Context context) {
		super(context);
		// The list listens to its own scroll to re-place the header; another setOnScrollListener
		// call replaces this listener and the header stops following the scroll.
		setOnScrollListener(this);
	}

	public TagExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public TagExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener(this);
	}

	public void setHeaderView(View view) {
		mHeaderView = view;
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		setFadingEdgeLength(0);
		requestLayout();
	}

	public void setOnMyGroupClickListener(OnGroupClickListener listener) {
		mGroupClickListener = listener;
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// The adapter must also implement IphoneTreeHeaderAdapter, or this cast throws
		// ClassCastException.
		mAdapter = (IphoneTreeHeaderAdapter) adapter;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mHeaderVisible && mHeaderView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				// The header is laid out from (0,0), so a down inside its width and height lands
				// on it; returning true without calling super keeps the list from pressing the row
				// underneath.
				if (mDownX <= mHeaderWidth && mDownY <= mHeaderHeight) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				float x = ev.getX(), y = ev.getY();
				// A tap counts only when the down was on the header and the finger moved less than
				// the header's width and height.
				if (mDownX <= mHeaderWidth && mDownY <= mHeaderHeight
						&& Math.abs(x - mDownX) < mHeaderWidth && Math.abs(y - mDownY) < mHeaderHeight) {
					headerViewClick();
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void headerViewClick() {
		// The pinned header always shows the group of the first visible row, so that group is the
		// one acted on.
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int groupPosition = ExpandableListView.getPackedPositionGroup(packed);
		// A set listener replaces the built-in toggle entirely.
		if (mGroupClickListener != null) {
			mGroupClickListener.onGroupClick(mHeaderView, groupPosition);
			return;
		}
		// Status 1 is taken as expanded: collapse and record 0; any other status expands and
		// records 1.
		if (mAdapter.getHeadViewClickStatus(groupPosition) == 1) {
			collapseGroup(groupPosition);
			mAdapter.onHeadViewClick(groupPosition, 0);
		} else {
			expandGroup(groupPosition);
			mAdapter.onHeadViewClick(groupPosition, 1);
		}
		// Scrolls so the toggled group's own row sits at the top.
		setSelectedGroup(groupPosition);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// Not an adapter row, so it is measured here with the list's own specs.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			// Reset to the top on each layout; configureHeaderView may then shift it up.
			mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			configureHeaderView();
		}
	}

	/** Places and fills the pinned header for the first visible row. */
	private void configureHeaderView() {
		if (mHeaderView == null || mAdapter == null || getExpandableListAdapter() == null
				|| getExpandableListAdapter().getGroupCount() == 0) {
			mHeaderVisible = false;
			return;
		}
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int groupPos = ExpandableListView.getPackedPositionGroup(packed);
		int childPos = ExpandableListView.getPackedPositionChild(packed);
		if (groupPos < 0) {
			mHeaderVisible = false;
			return;
		}
		int state = mAdapter.getTreeHeaderState(groupPos, childPos);
		switch (state) {
		case 0:
			mHeaderVisible = false;
			break;
		case 1:
			mAdapter.configureTreeHeader(mHeaderView, groupPos, childPos, MAX_ALPHA);
			// Relaid out only when it moved, to avoid a layout pass on every scroll.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			}
			mHeaderVisible = true;
			break;
		default:
			View firstView = getChildAt(0);
			// Example: header height 100 and first row bottom 40 give y = -60, the header spans
			// -60..40, and alpha = 255 * 40 / 100 = 102. A bottom of 100 or more gives y 0 and
			// full alpha; no child counts as fully shown.
			int bottom = firstView == null ? mHeaderHeight : firstView.getBottom();
			int y = bottom < mHeaderHeight ? bottom - mHeaderHeight : 0;
			int alpha = bottom < mHeaderHeight ? MAX_ALPHA * (mHeaderHeight + y) / mHeaderHeight : MAX_ALPHA;
			mAdapter.configureTreeHeader(mHeaderView, groupPos, childPos, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
			}
			mHeaderVisible = true;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			// Drawn after the rows so it covers them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		configureHeaderView();
	}
}
