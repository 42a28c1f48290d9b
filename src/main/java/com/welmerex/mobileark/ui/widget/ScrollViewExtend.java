/*
 * Scrolls normally except while DragGridView's static isDrag flag is set; then it does not
 * intercept touches, so they reach the grid being dragged. It also holds a top bar height that
 * callers set and read.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.welmerex.mobileark.ui.widget.drag.DragGridView;

/**
 * The workspace ScrollView: it leaves the touches to the grid while an app is being dragged.
 */
public class ScrollViewExtend extends ScrollView {
	private int mobark_topbar_height;

	public ScrollViewExtend(Context context) {
		super(context);
	}

	public ScrollViewExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewExtend(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMobark_topbar_height(int height) {
		mobark_topbar_height = height;
	}

	public int getMobark_topbar_height() {
		return mobark_topbar_height;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The flag is static and shared by every DragGridView, so a drag in any of them stops
		// interception here.
		if (DragGridView.isDrag) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
