package com.welmerex.mobileark.pad.fragment.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.pad.BasePadFragment;

/**
 * The left pane of the content tab; what it opens goes to the right pane beside it.
 */
public class ContentLeftPadFragment extends BasePadFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.w_pad_pane, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(R.string.pad_content_title);
	}
}
