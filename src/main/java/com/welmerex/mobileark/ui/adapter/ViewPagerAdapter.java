package com.welmerex.mobileark.ui.adapter;

import android.view.View;

import java.util.List;

/**
 * Pages a fixed list of views (the contact tabs); the same adapter as the emoji picker's.
 */
public class ViewPagerAdapter extends com.welmerex.mobileark.ui.widget.msg.ViewPagerAdapter {

	public ViewPagerAdapter(List<View> views) {
		super(views);
	}
}
