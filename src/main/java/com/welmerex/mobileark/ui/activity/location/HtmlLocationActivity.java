package com.welmerex.mobileark.ui.activity.location;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import org.apache.commons.lang.StringUtils;

/**
 * Location chooser for H5 pages (chooseLocation): as LocationActivity plus a place name, with
 * the page's button text. Returns "lat", "lng", "name" and "address" to the fragment.
 */
public class HtmlLocationActivity extends LocationActivity {

	public static void actionStart(Activity activity, Fragment fragment, int requestCode,
			String okText, String range) {
		Intent intent = new Intent(activity, HtmlLocationActivity.class);
		intent.putExtra("okText", okText);
		intent.putExtra("range", range);
		fragment.startActivityForResult(intent, requestCode);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		nameEdit.setVisibility(View.VISIBLE);
		String okText = getIntent().getStringExtra("okText");
		if (StringUtils.isNotEmpty(okText)) {
			okBtn.setText(okText);
		}
	}

	@Override
	protected Intent buildResult() {
		Intent data = super.buildResult();
		if (data != null) {
			data.putExtra("name", nameEdit.getText().toString().trim());
		}
		return data;
	}
}
