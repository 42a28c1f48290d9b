/*
 * Makes a GridView measure to the full height of all its rows, so a scrolling parent scrolls the
 * grid instead of the grid scrolling itself.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that shows all its rows (for use inside a ScrollView).
 */
public class FHGridView extends GridView {

	public FHGridView(Context context) {
		super(context);
	}

	public FHGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FHGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec's size bits.
		// AT_MOST lets the grid take as much height as its rows need.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
