package com.welmerex.mobileark.ui.widget.delete;

/**
 * Told when a tap closes a row that was swiped open.
 */
public interface ListViewonSingleTapUpListenner {
	void onSingleTapUp();
}
