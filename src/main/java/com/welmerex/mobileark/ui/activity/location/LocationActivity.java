/*
 * Lets the user enter an address and coordinates, prefilled from the first last-known fix of an
 * enabled provider, and returns them as the result once buildResult accepts the input.
 * HtmlLocationActivity extends this class: it shows the name field, may relabel the button and
 * adds "name" to the intent that buildResult builds. That is why the views and buildResult are
 * protected.
 */
package com.welmerex.mobileark.ui.activity.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.ui.activity.BaseActivity;

import org.apache.commons.lang.StringUtils;

/**
 * Picks a location to send in a chat: address and coordinates, filled from the device's last
 * known position when there is one. Returns "lat", "lng" (double) and "address".
 */
public class LocationActivity extends BaseActivity {

	/**
	 * Bound in findAllButton, which must run before initButtonCallBack and buildResult use them.
	 */
	protected EditText nameEdit, addressEdit, latEdit, lngEdit;
	protected Button okBtn;

	public static void actionStart(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, LocationActivity.class), requestCode);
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
		nameEdit = (EditText) findViewById(R.id.ui_location_name);
		addressEdit = (EditText) findViewById(R.id.ui_location_address);
		latEdit = (EditText) findViewById(R.id.ui_location_lat);
		lngEdit = (EditText) findViewById(R.id.ui_location_lng);
		okBtn = (Button) findViewById(R.id.ui_location_ok);
		// Hidden here; only the H5 variant shows and reads the name.
		nameEdit.setVisibility(View.GONE);
		Location last = lastKnownLocation();
		// Without a fix the coordinate fields stay empty for the user to fill in.
		if (last != null) {
			latEdit.setText(String.valueOf(last.getLatitude()));
			lngEdit.setText(String.valueOf(last.getLongitude()));
		}
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null intent means the input was rejected, so the screen stays open and the
				// user can correct it.
				Intent data = buildResult();
				if (data == null) {
					showToast(R.string.ui_location_invalid);
				} else {
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
	}

	/** Null when the address is empty or a coordinate is not a number in range. */
	protected Intent buildResult() {
		String address = addressEdit.getText().toString().trim();
		double lat, lng;
		try {
			// Text that is not a number, including an empty field, throws here and ends in null.
			lat = Double.parseDouble(latEdit.getText().toString().trim());
			lng = Double.parseDouble(lngEdit.getText().toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
		// The bounds are inclusive: lat 90 and lng -180 pass, while lat 90.5 fails.
		if (StringUtils.isEmpty(address) || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
			return null;
		}
		Intent data = new Intent();
		data.putExtra("lat", lat);
		data.putExtra("lng", lng);
		data.putExtra("address", address);
		return data;
	}

	private Location lastKnownLocation() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		try {
			// Only enabled providers are asked, in the order the manager lists them. The first
			// non-null fix wins, and if none has a fix the result is null.
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null) {
					return l;
				}
			}
		} catch (SecurityException e) {
			// no location permission: the user types the coordinates
		}
		return null;
	}

	@Override
	public void initHandler(Message msg) {
	}
}
