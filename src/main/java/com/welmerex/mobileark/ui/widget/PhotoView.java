/*
 * Shows a picture through an image matrix that the gesture callbacks change in place. fit centers
 * the picture at its fitted size and sets mScale to 1 when the size or drawable changes, or on a
 * double tap. The scale detector multiplies the matrix within the 1x to 4x range tracked by
 * mScale, and drags translate it only while zoomed. onTouchEvent feeds both detectors and, while
 * zoomed, stops the parent from intercepting the touches.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView for viewing a photo: the picture fits the view, pinches zoom it (1x to 4x),
 * drags move it, and a double tap returns to the fitted size.
 */
public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private final Matrix mMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;
	/**
	 * Zoom relative to the fitted size, kept in step with mMatrix; 1 means fitted.
	 */
	private float mScale = 1f;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// Example: at mScale 3.5 a factor of 1.5 would give 5.25, so target is clamped to
				// 4 and the applied factor becomes 4 / 3.5, about 1.14.
				float target = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
				factor = target / mScale;
				mScale = target;
				// Scaling about the pinch focus keeps the point between the fingers in place.
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(mMatrix);
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// At fitted size, drags are consumed but do nothing. dx and dy measure how far the
				// finger moved back, so their negatives move the picture with the finger.
				if (mScale > 1f) {
					mMatrix.postTranslate(-dx, -dy);
					setImageMatrix(mMatrix);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				fit();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Lets a click listener on this view react to a single tap, since onTouchEvent
				// consumes every event.
				return performClick();
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	/** Centers the picture and scales it to fit the view. */
	private void fit() {
		Drawable d = getDrawable();
		// mMatrix is checked because the ImageView constructor can call setImageDrawable before
		// this class's fields are set.
		if (d == null || getWidth() == 0 || getHeight() == 0 || mMatrix == null) {
			return;
		}
		int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		// A drawable with no intrinsic size, such as a plain color, reports -1 and cannot be
		// fitted.
		if (dw <= 0 || dh <= 0) {
			return;
		}
		// Example: a 1000x500 picture in a 500x500 view gives s = min(0.5, 1.0) = 0.5, a 500x250
		// picture moved down by (500 - 250) / 2 = 125.
		float s = Math.min(getWidth() / (float) dw, getHeight() / (float) dh);
		mMatrix.reset();
		mMatrix.postScale(s, s);
		mMatrix.postTranslate((getWidth() - dw * s) / 2f, (getHeight() - dh * s) / 2f);
		mScale = 1f;
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// While a pinch is in progress, the gesture detector does not see the events, so the pinch
		// is not also read as a drag.
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		if (getParent() != null) {
			// While zoomed, the parent is asked not to intercept, so drags move the picture; at
			// fitted size the parent can take the gesture.
			getParent().requestDisallowInterceptTouchEvent(mScale > 1f);
		}
		return true;
	}
}
