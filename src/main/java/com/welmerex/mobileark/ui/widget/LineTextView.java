/*
 * Draws a 1-pixel light grey line along the bottom edge of a TextView, on top of its text.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView with a thin divider line along its bottom edge (popup items, filter tabs).
 */
public class LineTextView extends TextView {
	private final Paint mLinePaint = new Paint();

	public LineTextView(Context context) {
		this(context, null);
	}

	public LineTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public LineTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mLinePaint.setColor(Color.parseColor("#FFDDDDDD"));
		mLinePaint.setStrokeWidth(1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// getHeight() - 1 puts the line on the last pixel row inside the view; a line at
		// getHeight() would fall outside the drawn area and be clipped.
		float y = getHeight() - 1;
		canvas.drawLine(0, y, getWidth(), y, mLinePaint);
	}
}
