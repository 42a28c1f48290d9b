/*
 * Draws 27 index letters ("#", then A to Z) in equal rows down the view and reports the letter
 * under the finger. onTouchEvent maps the touch's Y position to a row and stores it in mChoose,
 * which onDraw paints black. The listener is called only when the row changes, and lifting or
 * cancelling the touch clears the choice.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter index on the right of a contact list ("#", A-Z); touching or sliding over a letter
 * reports it.
 */
public class RightIndexListView extends View {

	public interface OnRightIndexChangeListener {
		void onRightIndexChanged(String s);
	}

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnRightIndexChangeListener mListener;
	/**
	 * Row of the letter under the finger, or -1 when none is touched.
	 */
	private int mChoose = -1;

	public RightIndexListView(Context context) {
		this(context, null);
	}

	public RightIndexListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RightIndexListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint.setColor(Color.GRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnRightIndexChangeListener(OnRightIndexChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.BLACK : Color.GRAY);
			// The baseline sits at 80% of each row. With a 540 px view each row is 20 px, so "A"
			// is drawn at y = 36.
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.8f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: y = 100 in a 540 px view gives 100 / 540 * 27 = 5, the letter "E". A touch far
		// enough outside the view gives an index below 0 or above 26, which the check below skips.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (index != mChoose && index >= 0 && index < LETTERS.length) {
				mChoose = index;
				if (mListener != null) {
					mListener.onRightIndexChanged(LETTERS[index]);
				}
				invalidate();
			}
			// Returning true on ACTION_DOWN keeps the following moves coming to this view.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
