/*
 * Turns a rightward horizontal drag into a swipe-to-close gesture. onInterceptTouchEvent records
 * where the finger went down and takes the gesture away from the children once the drag passes the
 * touch slop and is more than twice as horizontal as vertical. onTouchEvent then slides the whole
 * layout with the finger and, on release, either calls the listener or snaps back.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A layout that closes its screen on a swipe to the right: when a horizontal drag to the right
 * passes a third of the width, the OnScrollToFinishListener is told.
 */
public class SwipeBackLayout extends FrameLayout {

	public interface OnScrollToFinishListener {
		void onFinish();
	}

	private OnScrollToFinishListener mListener;
	private final int mTouchSlop;
	/**
	 * mDownX and mDownY are view-local and feed only the slop test; mDownRawX is in screen
	 * coordinates because the view's own local X shifts once it is translated, which would throw
	 * off the slide distance.
	 */
	private float mDownX, mDownY, mDownRawX;
	private boolean mDragging;

	public SwipeBackLayout(Context context) {
		this(context, null);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScrollToFinishListener(OnScrollToFinishListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownRawX = ev.getRawX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// Example with a slop of 16: dx 30 and a vertical move of 10 give 30 > 16 and 30 > 20,
			// so the drag is taken.
			if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY) * 2) {
				mDragging = true;
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Claiming the down keeps the move and up events coming when no child consumed the
			// touch.
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mDragging && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY) * 2) {
				mDragging = true;
			}
			if (mDragging) {
				// Clamped at 0 so the layout never slides left of its resting place.
				setTranslationX(Math.max(0, ev.getRawX() - mDownRawX));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Example: width 1080 means the screen closes only when released past 360 px; the
			// translation is reset either way.
			boolean finish = mDragging && getTranslationX() > getWidth() / 3;
			setTranslationX(0);
			mDragging = false;
			if (finish && mListener != null) {
				mListener.onFinish();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
