package com.welmerex.mobileark.pad.fragment.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.pad.BasePadFragment;

/**
 * The documents pane of the content tab. The content index hands the back key to it
 * (onBackPressed), which closes the pane.
 */
public class DocsPadFragment extends BasePadFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.w_pad_pane, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setLeftOnClose(true);
		setTitle(R.string.pad_docs_title);
	}

	/** Back key: closes the pane. */
	public void onBackPressed() {
		finish();
	}
}
