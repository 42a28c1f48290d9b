package com.welmerex.mobileark.ui.fragment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.model.AppConstant;

/**
 * This device as the management server sees it: model, system, screen, IMEI, MAC, client id
 * and version. hideStatusBar hides the fragment's own title bar when the host shows one.
 */
public class DeviceFragment extends BaseFragment {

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
				mActivity.finish();
			}
		});
		if (hideBar) {
			titleBar.setVisibility(View.GONE);
		}
		DisplayMetrics dm = AppConstant.getDisplayInfo(mActivity);
		((TextView) view.findViewById(R.id.ui_device_text)).setText(getString(R.string.ui_device_info,
				AppConstant.getPhoneModel(), AppConstant.getPlatformOS(), AppConstant.getSdkVersion(),
				dm.widthPixels, dm.heightPixels, AppConstant.getDeviceDPI(),
				AppConstant.getImei(mActivity), AppConstant.getDeviceMac(mActivity),
				AppConstant.getClientID(mActivity), AppConstant.getVersionName(mActivity)));
	}
}
