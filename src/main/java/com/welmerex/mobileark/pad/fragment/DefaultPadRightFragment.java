package com.welmerex.mobileark.pad.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gzcentaline.mobileark.R;

/**
 * The empty right pane shown until something is opened from the left pane.
 */
public class DefaultPadRightFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(getResources().getColor(R.color.w_pad_right_default_bg));
		return view;
	}
}
