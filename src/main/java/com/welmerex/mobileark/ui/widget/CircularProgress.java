/*
 * Draws a 270-degree stroked arc. While the view is visible, each draw moves the arc's start by 8
 * degrees and schedules the next frame 16 ms later.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An indeterminate progress indicator: an arc turning around a circle while the view is shown.
 */
public class CircularProgress extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();
	private float mAngle;

	public CircularProgress(Context context) {
		this(context, null);
	}

	public CircularProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircularProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.parseColor("#FF4A90E2"));
		mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = mPaint.getStrokeWidth() / 2;
		// The bounds are inset by half the stroke so the line is not cut at the edges; a 4 px
		// stroke on a 48 px view gives bounds from 2 to 46.
		mBounds.set(half, half, getWidth() - half, getHeight() - half);
		canvas.drawArc(mBounds, mAngle, 270, false, mPaint);
		if (getVisibility() == VISIBLE) {
			// A full turn takes 45 frames, about 0.72 s. Once the view is hidden no frame is
			// scheduled, and a later redraw starts the turning again.
			mAngle = (mAngle + 8) % 360;
			postInvalidateDelayed(16);
		}
	}
}
