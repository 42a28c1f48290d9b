/*
 * Adds a pull-to-refresh header and a load-more footer to a ListView, both driven from
 * onTouchEvent. Moving a finger down at the top of the list grows the header's layout height;
 * releasing past the 60dp content height calls beginRefesh, which keeps the header open and calls
 * onRefresh until onRefreshComplete shuts it. At the last row an upward pull is summed in
 * mFooterPull; past 50 the footer turns ready and release calls startLoadMore, as a footer tap
 * does. The list takes its own OnScrollListener slot to learn the item count and forwards each
 * callback to the caller's listener.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;

/**
 * A ListView with a pull-to-refresh header and a "load more" footer. Pulling the header down
 * past its height and letting go calls IXListViewListener.onRefresh; tapping the footer, or
 * pulling up at the end of the list, calls onLoadMore. The owner ends each with
 * onRefreshComplete / onLoadMoreComplete.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Shared by header and footer: normal, ready (releasing will start), and loading.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	/**
	 * Finger travel is divided by 1.8, so dragging 180 px grows the header by 100 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * In raw pixels of damped pull, not dp: about 90 px of upward finger travel.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListener;
	private OnScrollListener mScrollListener;
	/**
	 * -1 marks no gesture under way; the next event then takes its own rawY as the baseline.
	 */
	private float mLastY = -1;

	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContent;
	private TextView mHeaderHint, mHeaderTime;
	private ProgressBar mHeaderProgress;
	private int mHeaderHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	/**
	 * Once removed, the header never returns; pulls and beginRefesh check this.
	 */
	private boolean mHeaderRemoved = false;

	private LinearLayout mFooterView;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private int mFooterState = STATE_NORMAL;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * Ensures the footer is added only once when setAdapter is called again.
	 */
	private boolean mFooterAdded = false;
	/**
	 * Includes header and footer rows, so position mTotalItemCount - 1 means the footer row is
	 * visible.
	 */
	private int mTotalItemCount;
	private int mFooterPad;
	private float mFooterPull;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Goes to super because this class's override only stores the caller's listener.
		super.setOnScrollListener(this);
		float density = context.getResources().getDisplayMetrics().density;
		// 60dp is both the header content's height and the height a pull must exceed to refresh.
		mHeaderHeight = (int) (60 * density);

		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.BOTTOM);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.INVISIBLE);
		mHeaderContent.addView(mHeaderProgress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText(R.string.w_xlistview_header_hint_normal);
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextSize(12);
		mHeaderTime.setVisibility(View.GONE);
		texts.addView(mHeaderHint);
		texts.addView(mHeaderTime);
		mHeaderContent.addView(texts);
		mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight));
		// Starts at height 0, so the header is hidden until pulled; its fixed-height content sits
		// at the bottom and is revealed from the bottom up.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);

		mFooterView = new LinearLayout(context);
		mFooterView.setGravity(Gravity.CENTER);
		int pad = (int) (12 * density);
		mFooterPad = pad;
		mFooterView.setPadding(pad, pad, pad, pad);
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint = new TextView(context);
		mFooterHint.setText(R.string.w_xlistview_footer_hint_normal);
		mFooterView.addView(mFooterProgress);
		mFooterView.addView(mFooterHint);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, before the adapter, so that it is always the last row.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
			// mEnablePullLoad starts false, so the footer stays hidden until
			// setPullLoadEnable(true).
			showFooter(mEnablePullLoad);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			// Clears a pending load so a later enable can start a new one.
			mPullLoading = false;
		}
		showFooter(enable);
		setFooterState(STATE_NORMAL);
	}

	private void showFooter(boolean show) {
		int pad = show ? mFooterPad : 0;
		mFooterView.setPadding(pad, pad, pad, pad);
		mFooterHint.setVisibility(show ? View.VISIBLE : View.GONE);
		mFooterView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** Hides the refresh header; pulling refreshes again after setPullRefreshEnable(true). */
	public void hideHead() {
		setPullRefreshEnable(false);
	}

	/** Takes the refresh header out of the list: this list no longer refreshes by pulling. */
	public void removeHeaderView() {
		if (!mHeaderRemoved) {
			mHeaderRemoved = true;
			// ListView's own removeHeaderView(View), not this no-argument method.
			removeHeaderView(mHeaderView);
		}
		mEnablePullRefresh = false;
	}

	/** Shows the header refreshing and calls onRefresh, as a pull would. */
	public void beginRefesh() {
		// No-op while the header is removed or a refresh is running, so onRefresh is not called
		// twice.
		if (mHeaderRemoved || mPullRefreshing) {
			return;
		}
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		setHeaderHeight(mHeaderHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(getContext().getString(R.string.w_xlistview_header_last_time) + time);
		mHeaderTime.setVisibility(View.VISIBLE);
	}

	/** Ends a refresh: the header closes. */
	public void onRefreshComplete() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
		}
		// Closes the header even when no refresh was running.
		setHeaderHeight(0);
	}

	/** Ends a load of more rows: the footer shows its normal hint again. */
	public void onLoadMoreComplete() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Clamps the negative heights that upward drags produce.
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		// Skips redundant hint updates during a drag.
		if (state == mHeaderState) {
			return;
		}
		mHeaderState = state;
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		if (state == STATE_READY) {
			mHeaderHint.setText(R.string.w_xlistview_header_hint_ready);
		} else if (state == STATE_LOADING) {
			mHeaderHint.setText(R.string.w_xlistview_header_hint_loading);
		} else {
			mHeaderHint.setText(R.string.w_xlistview_header_hint_normal);
		}
	}

	private void setFooterState(int state) {
		mFooterState = state;
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		if (state == STATE_READY) {
			mFooterHint.setText(R.string.w_xlistview_footer_hint_ready);
		} else if (state == STATE_LOADING) {
			mFooterHint.setText(R.string.w_xlistview_header_hint_loading);
		} else {
			mFooterHint.setText(R.string.w_xlistview_footer_hint_normal);
		}
	}

	private void startLoadMore() {
		// Makes footer taps and pulls no-ops while disabled or while a load is pending.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// rawY is used because the growing header moves the rows and would distort view-local
		// deltas.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mFooterPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Grows only at the top, and only while the header is already open or the finger moves
			// down, so moving back up shrinks the header before the list scrolls. Example: height
			// 0 and deltaY 90 give height 50.
			if (mEnablePullRefresh && !mHeaderRemoved && !mPullRefreshing
					&& getFirstVisiblePosition() == 0
					&& (mHeaderView.getLayoutParams().height > 0 || deltaY > 0)) {
				int height = (int) (mHeaderView.getLayoutParams().height + deltaY / OFFSET_RADIO);
				setHeaderHeight(height);
				setHeaderState(height > mHeaderHeight ? STATE_READY : STATE_NORMAL);
				// Keeps the header row at the top while it grows.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading
					&& getLastVisiblePosition() == mTotalItemCount - 1 && (deltaY < 0 || mFooterPull > 0)) {
				// Upward moves (negative deltaY) add, downward ones subtract, clamped at 0.
				// Example: deltaY -108 gives 60 > 50, so ready.
				mFooterPull = Math.max(0, mFooterPull - deltaY / OFFSET_RADIO);
				setFooterState(mFooterPull > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Resets so the next gesture takes a fresh baseline and starts its footer pull from 0.
			mLastY = -1;
			mFooterPull = 0;
			if (mEnablePullRefresh && !mHeaderRemoved && !mPullRefreshing
					&& getFirstVisiblePosition() == 0) {
				// Past 60dp the refresh starts and the header stays open; otherwise it collapses.
				if (mHeaderView.getLayoutParams().height > mHeaderHeight) {
					beginRefesh();
				} else {
					setHeaderHeight(0);
				}
			}
			// Ready only if this gesture's pull passed the threshold.
			if (mFooterState == STATE_READY) {
				startLoadMore();
			}
			break;
		}
		// Every event still reaches ListView, so normal scrolling and row clicks go on.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Kept for the last-row check in onTouchEvent.
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
