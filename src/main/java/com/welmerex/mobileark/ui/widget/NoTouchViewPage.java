package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that does not page on swipes; pages change only through setCurrentItem.
 */
public class NoTouchViewPage extends ViewPager {

	public NoTouchViewPage(Context context) {
		super(context);
	}

	public NoTouchViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
