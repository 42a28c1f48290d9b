/*
 * Shows device details by adding a new DeviceFragment to the center frame, under a back button and
 * the device-info title; it handles no handler messages.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.welmerex.mobileark.ui.activity.BaseFragmentActivity;
import com.welmerex.mobileark.ui.fragment.DeviceFragment;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;

public class DeviceInfoActivity extends BaseFragmentActivity  {

	
	@Override
	public void findAllButton()
	{
		super.findAllButton();
		showLeftBtnLayout();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(Utils.getString(R.string.more_about_device));
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		DeviceFragment fragment = new DeviceFragment();
		// center_frame must exist in mobark_activity_deviceinfo, the layout set in initLayout, for
		// the transaction to find its container.
		fragmentTransaction.add(R.id.center_frame, fragment);
		fragmentTransaction.commit();
		fragment.hideStatusBar();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void initHandler(Message msg)
	{
	}

	@Override
	public void initLayout()
	{
		setContentView(R.layout.mobark_activity_deviceinfo);
	}
	
}
