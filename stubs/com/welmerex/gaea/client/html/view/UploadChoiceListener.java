/* Stand-in for the ExMobi engine (not rebuilt): the file chooser's choice: camera, picture or any file, picked by the engine's activity. */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import com.welmerex.gaea.client.base.Engine;

class UploadChoiceListener implements AdapterView.OnItemClickListener {
	static final int REQUEST_CAMERA = 0x5101;
	static final int REQUEST_FILE = 0x5102;

	final ExmobiWebView$MyWebChromeClient client;

	UploadChoiceListener(ExmobiWebView$MyWebChromeClient client) {
		this.client = client;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent;
		if (position == 0) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType(position == 1 ? "image/*" : "*/*");
		}
		((Activity) Engine.getContext()).startActivityForResult(intent, position == 0 ? REQUEST_CAMERA : REQUEST_FILE);
	}
}
