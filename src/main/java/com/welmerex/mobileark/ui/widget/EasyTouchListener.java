package com.welmerex.mobileark.ui.widget;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.welmerex.util.L;

import java.util.Calendar;

/**
 * Turns raw touch events on a view into either a single click or a long press, delivered through
 * the two abstract callbacks. A press posts a long-press runnable after 800 ms. Lifting within
 * that time, without moving more than 5 pixels, cancels it and posts a click runnable after 300 ms
 * instead. Both runnables run on the looper of the thread that created the listener, through
 * mBaseHandler.
 */
public abstract class EasyTouchListener implements View.OnTouchListener {
	private static final String TAG = EasyTouchListener.class.getSimpleName();
	private static final long LONG_PRESS_TIME=800;//长按
	private static final long CLICK_SPACING_TIME=300;//单击延迟

	private int mDownInScreenX;
	private int mDownInScreenY;
	private int mCurrentInScreenX;
	private int mCurrentInScreenY;
	private long mCurrentClickTime;//手指按下时间
	private ClickPressedThread mPrevClickThread;
	private LongPressedThread mLongPressedThread;
	private Handler mBaseHandler=new Handler();
	private int mClickCount=0;

	public class LongPressedThread implements Runnable{
		@Override
		public void run() {
			mClickCount = 0;
			L.d(TAG, "I got a long press!");
			onLongClickListener();
		}
	}

	public class ClickPressedThread implements Runnable{
		@Override
		public void run() {
			mClickCount=0;
			L.d(TAG, "I got a click!");
			onClickListener();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		L.d(TAG, "MotionEvent:" + event.getAction());
		mCurrentInScreenX=(int) event.getRawX();
		mCurrentInScreenY=(int) event.getRawY();

		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN://手指按下

			L.d(TAG, "MotionEvent.ACTION_DOWN");
			mDownInScreenX = (int) event.getRawX();
			mDownInScreenY = (int) event.getRawY();
			mCurrentClickTime=Calendar.getInstance().getTimeInMillis();

			mClickCount++;
			// A new press within 300 ms of the last release cancels the pending click, so a quick
			// double tap reports one click, from the second release.
			if(null!=mPrevClickThread){
				mBaseHandler.removeCallbacks(mPrevClickThread);
			}

			//长按判断
			mLongPressedThread=new LongPressedThread();
			mBaseHandler.postDelayed(mLongPressedThread,
					LONG_PRESS_TIME);

			break;
		case MotionEvent.ACTION_UP:
			L.d(TAG, "MotionEvent.ACTION_UP");
			//点击/长点击
			if(!isMoved()&&Calendar.getInstance().getTimeInMillis()-mCurrentClickTime<=LONG_PRESS_TIME){
				mBaseHandler.removeCallbacks(mLongPressedThread);
				mPrevClickThread=new ClickPressedThread();
				mBaseHandler.postDelayed(mPrevClickThread,
						CLICK_SPACING_TIME);
			}

			break;
		case MotionEvent.ACTION_MOVE:
			L.d(TAG, "MotionEvent.ACTION_MOVE");
			// Any move event, even one inside the 5-pixel slop, cancels the pending long press.
			mClickCount=0;
			mBaseHandler.removeCallbacks(mLongPressedThread);
			break;
		case MotionEvent.ACTION_CANCEL:
			mClickCount=0;
			mBaseHandler.removeCallbacks(mLongPressedThread);
			break;
		}
		// Returning true consumes every event, so the view's own touch and click handling does not
		// run.
		return true;
	}

	/**
	 * 判断手指是否有移动
	 *
	 * @return true移动，false没有移动
	 */
	private boolean isMoved() {
		if (Math.abs(mDownInScreenX - mCurrentInScreenX) > 5
				|| Math.abs(mDownInScreenY - mCurrentInScreenY) > 5) {
			return true;
		}
		return false;
	}

	//单击
    public abstract void onClickListener();

    /**
     * 长按事件
     */
    public abstract void onLongClickListener();
}
