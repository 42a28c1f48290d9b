/*
 * Shows a location passed in through intent extras as text and hands it to any map app as a geo
 * URI. It reuses the location picker's layout and hides that layout's input fields.
 */
package com.welmerex.mobileark.ui.activity.location;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.ui.activity.BaseActivity;

/** Shows a received location (address and coordinates) and opens it in a map app. */
public class DetailActivity extends BaseActivity {

	/**
	 * Filled from the extras in findAllButton; a missing extra reads as 0.
	 */
	private double lat, lng;
	private String address;

	public static void actionStart(Context context, double lat, double lng, String address) {
		Intent intent = new Intent(context, DetailActivity.class);
		intent.putExtra("lat", lat);
		intent.putExtra("lng", lng);
		intent.putExtra("address", address);
		context.startActivity(intent);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.ui_activity_location);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();
		setTitle(R.string.ui_location_title);
		lat = getIntent().getDoubleExtra("lat", 0);
		lng = getIntent().getDoubleExtra("lng", 0);
		address = getIntent().getStringExtra("address");
		// The layout is shared with LocationActivity, so its four edit fields are hidden and only
		// the text view and the button remain.
		findViewById(R.id.ui_location_name).setVisibility(View.GONE);
		findViewById(R.id.ui_location_address).setVisibility(View.GONE);
		findViewById(R.id.ui_location_lat).setVisibility(View.GONE);
		findViewById(R.id.ui_location_lng).setVisibility(View.GONE);
		((TextView) findViewById(R.id.ui_location_text)).setText(address + "\n"
				+ getString(R.string.ui_location_coords, String.valueOf(lat), String.valueOf(lng)));
		Button mapBtn = (Button) findViewById(R.id.ui_location_ok);
		mapBtn.setText(R.string.ui_location_map);
		mapBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For lat 23.1, lng 113.3 and address "A B" this builds
				// "geo:23.1,113.3?q=23.1,113.3(A%20B)". The address is encoded so that spaces and
				// commas in it cannot break the query, and a null address gives an empty label.
				Uri uri = Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng + "("
						+ Uri.encode(address == null ? "" : address) + ")");
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException e) {
					// With no app for geo URIs the screen stays open and only a toast is shown.
					showToast(R.string.ui_location_no_map);
				}
			}
		});
	}

	/**
	 * No handler messages are used here.
	 */
	@Override
	public void initHandler(Message msg) {
	}
}
