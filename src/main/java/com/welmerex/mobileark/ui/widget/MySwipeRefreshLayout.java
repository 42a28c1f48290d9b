package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * A SwipeRefreshLayout that also keeps whether a refresh or load-more request is under way, so the
 * list it holds starts no second one.
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

	public enum LoadingState {
		defaultState, requestState
	}

	private LoadingState loadingState = LoadingState.defaultState;

	public MySwipeRefreshLayout(Context context) {
		super(context);
	}

	public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadingState getLoadingState() {
		return loadingState;
	}

	public void setLoadingState(LoadingState loadingState) {
		this.loadingState = loadingState;
	}
}
