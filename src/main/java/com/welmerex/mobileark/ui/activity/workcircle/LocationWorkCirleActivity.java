/*
 * Gets a location fix from the Baidu location client and lets the user confirm or rename the place
 * before returning it. The listener keeps the latest fix in current and shows its coordinates,
 * filling the name field with the address only while the field is empty. The confirm button
 * returns "name" and "LatLng" only once a fix exists and the name is non-blank. onDestroy
 * unregisters the listener and stops the client.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.ui.activity.BaseActivity;

/**
 * The place of a post: the device's location, named by its address or by the user; it comes back
 * as the extras "name" and "LatLng".
 */
public class LocationWorkCirleActivity extends BaseActivity {

	private LocationClient locationClient;
	private BDLocationListener locationListener;
	/**
	 * Latest usable fix; stays null until one arrives, which blocks confirming.
	 */
	private BDLocation current;
	private EditText nameET;
	private TextView stateTV;

	public static void actionStart(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, LocationWorkCirleActivity.class), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_work_cirle);
		findAllButton();
		backImage.setVisibility(View.VISIBLE);
		setTitle(R.string.work_circle_location_title);
		mobark_righttitle.setVisibility(View.VISIBLE);
		mobark_righttitle.setText(R.string.work_circle_location_ok);
		nameET = (EditText) $(R.id.work_cirle_location_name);
		stateTV = (TextView) $(R.id.work_cirle_location_state);
		mobark_righttitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = nameET.getText().toString().trim();
				// Both a fix and a non-blank trimmed name are required; a typed name alone is not
				// enough.
				if (current == null || TextUtils.isEmpty(name)) {
					showToast(R.string.work_circle_location_none);
					return;
				}
				Intent data = new Intent();
				data.putExtra("name", name);
				// Only latitude and longitude are returned; the address and other BDLocation
				// fields are not.
				data.putExtra("LatLng", new LatLng(current.getLatitude(), current.getLongitude()));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		locationClient = new LocationClient(getApplicationContext());
		// The listener is kept in a field so onDestroy can unregister the same instance.
		locationClient.registerLocationListener(locationListener = new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// 0,0 is no fix
				if (location == null || (location.getLatitude() == 0 && location.getLongitude() == 0)) {
					stateTV.setText(R.string.work_circle_location_none);
					return;
				}
				current = location;
				stateTV.setText(location.getLatitude() + "," + location.getLongitude());
				// A later fix updates coordinates but never overwrites a name the user typed or
				// one filled earlier.
				if (nameET.getText().length() == 0 && !TextUtils.isEmpty(location.getAddrStr())) {
					nameET.setText(location.getAddrStr());
				}
			}
		});
		locationClient.start();
		// Asks for a fix right after starting the client instead of waiting for its next scheduled
		// one.
		locationClient.requestLocation();
	}

	@Override
	protected void onDestroy() {
		// Unregistering before stop keeps a late fix from reaching views of a destroyed screen.
		locationClient.unRegisterLocationListener(locationListener);
		locationClient.stop();
		super.onDestroy();
	}

	@Override
	public void initLayout() {
	}

	@Override
	public void initHandler(Message msg) {
	}
}
