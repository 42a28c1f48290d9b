/*
 * Inflates a fixed layout and, once the view exists, sets the title and fills the phone line from
 * the globally stored bound number, with a placeholder string when that value is null or empty.
 */
package com.welmerex.mobileark.pad.fragment.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.pad.BasePadFragment;

/**
 * Account security pane: shows the phone number bound to the account.
 */
public class SecurityPadFragment extends BasePadFragment {

	/**
	 * No arguments are needed, so the factory only constructs.
	 */
	public static SecurityPadFragment actionStart() {
		return new SecurityPadFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bind_pad_fragment_security, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(R.string.bind_security_title);
		TextView phone = (TextView) view.findViewById(R.id.bind_security_phone);
		// TextUtils.isEmpty covers both null and the empty string.
		if (TextUtils.isEmpty(GlobalSet.BINDPHONE)) {
			phone.setText(R.string.bind_security_phone_none);
		} else {
			phone.setText(GlobalSet.BINDPHONE);
		}
	}
}
