/*
 * Shows one image from a simple layout and fills it in findAllButton, which BaseActivity calls
 * after initLayout, so the view already exists. A tap on the image closes the screen, and handler
 * messages are ignored.
 */
package com.welmerex.mobileark.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mos.contact.model.EnterDetailInfo;

import org.apache.commons.lang.StringUtils;

/**
 * A person's photo full size: the just-cropped picture ("data") when the photo was changed,
 * otherwise personDetailInfo's big photo (or its small one). A tap closes it.
 */
public class EnlargePhotoActivity extends BaseActivity {

	@Override
	public void initLayout() {
		setContentView(R.layout.ui_activity_simple);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();
		setTitle(R.string.ui_photo_title);
		ImageView photo = (ImageView) findViewById(R.id.ui_image);
		photo.setVisibility(View.VISIBLE);
		Bundle extras = getIntent().getExtras();
		// get returns the raw object, so the instanceof check below handles a missing or
		// non-Bitmap "data" without a cast error.
		Object cropped = extras == null ? null : extras.get("data");
		// The cropped picture is used only when isChangePhoto is true as well; otherwise the
		// serialized person record is tried.
		if (extras != null && extras.getBoolean("isChangePhoto") && cropped instanceof Bitmap) {
			photo.setImageBitmap((Bitmap) cropped);
		} else if (extras != null && extras.getSerializable("personDetailInfo") instanceof EnterDetailInfo) {
			EnterDetailInfo info = (EnterDetailInfo) extras.getSerializable("personDetailInfo");
			// The big photo URL is used when it is non-empty, else the small one.
			String url = StringUtils.isNotEmpty(info.mbigPhoto) ? info.mbigPhoto : info.mPhoto;
			imageLoader.displayImage(url, photo);
		}
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initHandler(Message msg) {
	}
}
