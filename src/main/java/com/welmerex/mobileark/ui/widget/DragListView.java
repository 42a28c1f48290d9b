package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of friend groups on the group management screen; the screen handles its touches.
 */
public class DragListView extends ListView {

	public DragListView(Context context) {
		super(context);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
