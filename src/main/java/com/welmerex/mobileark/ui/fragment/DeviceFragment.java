/*
 * Fills one text block with this device's hardware and client facts, and opens the policy list
 * with names built from the sign-in policy in GlobalSet. hideStatusBar may be called before or
 * after the view exists. It records a flag and hides the bar at once if the bar has already been
 * found, and onViewCreated applies the flag again once it looks the bar up.
 */
package com.welmerex.mobileark.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.obj.Policy;
import com.welmerex.mobileark.ui.activity.more.DevicePolicyListActivity;

import java.util.ArrayList;

/**
 * This device as the management server sees it: model, system, screen, IMEI, MAC, client id
 * and version, and a row leading to the device policies in force (DevicePolicyListActivity).
 * hideStatusBar hides the fragment's own title bar when the host shows one.
 */
public class DeviceFragment extends BaseFragment {

	/**
	 * Null until onViewCreated finds the bar, so hideStatusBar checks it before use.
	 */
	private View titleBar;
	private boolean hideBar;

	public void hideStatusBar() {
		hideBar = true;
		if (titleBar != null) {
			titleBar.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_fragment_device, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleBar = view.findViewById(R.id.mobark_topbar_layout);
		((TextView) view.findViewById(R.id.mobark_maintitle)).setText(R.string.ui_device_title);
		view.findViewById(R.id.mobark_img_backmenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow closes the whole host activity, not just this fragment.
				mActivity.finish();
			}
		});
		// Covers a hideStatusBar call that came before the view was created, when titleBar was
		// still null.
		if (hideBar) {
			titleBar.setVisibility(View.GONE);
		}
		view.findViewById(R.id.userpage_device_policies).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, DevicePolicyListActivity.class);
				// The list is built on each tap from the policy held at that moment and travels
				// under the key "policys", which the receiving screen must read by the same name.
				intent.putExtra("policys", policyNames());
				startActivity(intent);
			}
		});
		// The ten values fill the ui_device_info format string in this order, so adding or moving
		// one means changing the placeholders in that resource too.
		DisplayMetrics dm = AppConstant.getDisplayInfo(mActivity);
		((TextView) view.findViewById(R.id.ui_device_text)).setText(getString(R.string.ui_device_info,
				AppConstant.getPhoneModel(), AppConstant.getPlatformOS(), AppConstant.getSdkVersion(),
				dm.widthPixels, dm.heightPixels, AppConstant.getDeviceDPI(),
				AppConstant.getImei(mActivity), AppConstant.getDeviceMac(mActivity),
				AppConstant.getClientID(mActivity), AppConstant.getVersionName(mActivity)));
	}

	/** The names of the company policies this sign-in put in force on the device. */
	private ArrayList<String> policyNames() {
		// Each rule adds at most one row. For example, rememberpasswd "1",
		// clientAutologinValidtime "-1", imlocalmsgsavetime "7", offline login and location off,
		// and MDM needed give three rows: remember, message saving with 7, and MDM.
		Policy p = GlobalSet.policy;
		ArrayList<String> names = new ArrayList<String>();
		if ("1".equals(p.rememberpasswd)) {
			names.add(getString(R.string.userpage_policy_remember));
		}
		// Every value but "-1" lists the auto-login row with that value shown in it.
		if (!"-1".equals(p.clientAutologinValidtime)) {
			names.add(getString(R.string.userpage_policy_autologin, p.clientAutologinValidtime));
		}
		if ("1".equals(p.offlinelogin)) {
			names.add(getString(R.string.userpage_policy_offline));
		}
		if (p.mLocationPolicy.isLocation()) {
			names.add(getString(R.string.userpage_policy_location, p.mLocationPolicy.mInterval));
		}
		if (!"-1".equals(p.imlocalmsgsavetime)) {
			names.add(getString(R.string.userpage_policy_imsave, p.imlocalmsgsavetime));
		}
		if (!p.isNoNeedMdmManager()) {
			names.add(getString(R.string.userpage_policy_mdm));
		}
		return names;
	}
}
