/*
 * Paints a filled circle in the view's centre and then lets TextView draw its text on top. The
 * circle starts in a fixed blue, and setCircleColor replaces the color and redraws.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn on a filled circle (name badges, the floating "@name" bubble).
 */
public class CircleView extends TextView {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleView(Context context) {
		this(context, null);
	}

	public CircleView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public CircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint.setColor(Color.parseColor("#FF4A90E2"));
	}

	/** Color of the circle. */
	public void setCircleColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is half the shorter side: an 80x60 view gets a circle of radius 30 centred at
		// (40, 30).
		float r = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, mPaint);
		super.onDraw(canvas);
	}
}
