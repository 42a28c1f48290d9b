package com.welmerex.mobileark.pad.fragment.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.pad.BasePadFragment;

/**
 * The enterprise share pane of the message tab. The message index hands the back key to it
 * (onBackPressed), which closes the pane.
 */
public class EnterpriseSharePadFragment extends BasePadFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.w_pad_pane, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setLeftOnClose(true);
		setTitle(R.string.w_enterprise_share_title);
	}

	/** Back key: closes the pane. */
	public void onBackPressed() {
		finish();
	}
}
