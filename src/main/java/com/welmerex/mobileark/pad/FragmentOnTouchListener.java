package com.welmerex.mobileark.pad;

import android.view.MotionEvent;

/**
 * Sees every touch event that MainPadActivity dispatches.
 */
public interface FragmentOnTouchListener {
	void onTouch(MotionEvent ev);
}
