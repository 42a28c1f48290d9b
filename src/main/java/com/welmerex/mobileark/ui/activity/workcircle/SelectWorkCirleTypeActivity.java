/*
 * Shows four post kinds and, on a tap, opens ShowWorkCirleActivity with the matching type constant
 * and the code this screen was started with. It then finishes itself, so back from the editor does
 * not return here.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.ui.activity.BaseActivity;

/**
 * Picks the kind of post to write (text, pictures, video, location) and opens the editor for it.
 */
public class SelectWorkCirleTypeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Passed through unchanged to the editor; defaults to 0 when the starter sent none.
	 */
	private int code;

	/**
	 * Started with startActivity, not for a result; the "type" extra is written but never read by
	 * this screen.
	 */
	public static void actionStart(Context mcontext, int type, int code) {
		Intent intent = new Intent(mcontext, SelectWorkCirleTypeActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("code", code);
		mcontext.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_work_cirle_type);
		findAllButton();
		backImage.setVisibility(View.VISIBLE);
		setTitle(R.string.work_circle_select_type_title);
		code = getIntent().getIntExtra("code", 0);
		$(R.id.work_cirle_type_word).setOnClickListener(this);
		$(R.id.work_cirle_type_image).setOnClickListener(this);
		$(R.id.work_cirle_type_video).setOnClickListener(this);
		$(R.id.work_cirle_type_location).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Any view id other than image, video or location, including the word button, maps to
		// TYPE_WORD.
		int type = id == R.id.work_cirle_type_image ? ShowWorkCirleActivity.TYPE_IMAGE
				: id == R.id.work_cirle_type_video ? ShowWorkCirleActivity.TYPE_VIDEO
				: id == R.id.work_cirle_type_location ? ShowWorkCirleActivity.TYPE_LOCATION
				: ShowWorkCirleActivity.TYPE_WORD;
		ShowWorkCirleActivity.actionStart(this, type, code);
		finish();
	}

	@Override
	public void initLayout() {
	}

	@Override
	public void initHandler(Message msg) {
	}
}
