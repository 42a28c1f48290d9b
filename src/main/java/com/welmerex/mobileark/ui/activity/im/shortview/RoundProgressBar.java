/*
 * Draws a ring whose arc grows with a progress value clamped to 0 through 100, with the percentage
 * text in the centre.
 */
package com.welmerex.mobileark.ui.activity.im.shortview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Ring-shaped progress (0..100) with the percentage in the middle, for video downloads. */
public class RoundProgressBar extends View {

	private static final int MAX = 100;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public synchronized void setProgress(int progress) {
		// Values are clamped, so 150 becomes 100 and -5 becomes 0. postInvalidate lets this be
		// called off the UI thread.
		this.progress = Math.max(0, Math.min(MAX, progress));
		postInvalidate();
	}

	public synchronized int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		float stroke = 3 * density;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The radius keeps the stroke inside the view. For example, a 100 by 80 pixel view at
		// density 2 gives a 6 pixel stroke, a centre at (50, 40) and a radius of 34.
		float radius = Math.min(cx, cy) - stroke;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.argb(120, 255, 255, 255));
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(Color.WHITE);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// The arc starts at the top (-90 degrees) and sweeps clockwise over the translucent full
		// circle; progress 25 gives 90 degrees.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(12 * density);
		String text = progress + "%";
		// The text is centred horizontally; lowering the baseline by a third of the text size
		// roughly centres it vertically.
		canvas.drawText(text, cx - paint.measureText(text) / 2, cy + paint.getTextSize() / 3, paint);
	}
}
