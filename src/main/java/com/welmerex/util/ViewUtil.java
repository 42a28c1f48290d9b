/*
 * Static helpers for Android views that convert dp to pixels, read the display width, and hide or
 * show the soft keyboard through the InputMethodManager system service.
 */
package com.welmerex.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Screen size, dp conversion and soft keyboard helpers for views.
 */
public class ViewUtil {

	/**
	 * Delegates to ActivityUtil.dip2px, so both helpers give the same pixel value for the same
	 * input.
	 */
	public static int dip2px(Context context, float dpValue) {
		return ActivityUtil.dip2px(context, dpValue);
	}

	/**
	 * Width in pixels, as reported by the display metrics of the context's resources.
	 */
	public static int getWindowWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The token of the view's window selects which window's keyboard is hidden.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** Hides the soft keyboard shown for the activity's focused view. */
	public static void hideKeyboard(Activity activity) {
		// If no view in the activity has focus, nothing is hidden.
		View view = activity.getCurrentFocus();
		if (view != null) {
			hideKeyboard(view);
		}
	}

	public static void showKeyboard(View view) {
		// Focus is requested first so the input method is shown for this view and not for some
		// other focused view.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
}
