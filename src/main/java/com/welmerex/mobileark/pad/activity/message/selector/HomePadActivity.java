package com.welmerex.mobileark.pad.activity.message.selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.welmerex.mobileark.ui.activity.selector.HomeActivity;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Picking files to send from a pad pane: runs the phone file picker (HomeActivity), whose
 * result is a JSON array of paths, and hands the paths on as the pad panes read them: a bundle
 * under resultKey holding the path list under resultKey.
 */
public class HomePadActivity extends Activity {
	private static final int PICK_FILES = 1;
	private String resultKey;

	/** from: the screen asking ("message"). */
	public static void actionStart(Fragment fragment, Context context, int requestCode, String resultKey,
			String from) {
		Intent intent = new Intent(context, HomePadActivity.class);
		intent.putExtra("resultKey", resultKey);
		intent.putExtra("from", from);
		fragment.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resultKey = getIntent().getStringExtra("resultKey");
		if (savedInstanceState == null) {
			HomeActivity.actionStart(this, PICK_FILES, resultKey);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String json = data == null ? null : data.getStringExtra(resultKey);
		if (resultCode != RESULT_OK || json == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		ArrayList<String> paths = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				paths.add(array.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(resultKey, paths);
		Intent result = new Intent();
		result.putExtra(resultKey, bundle);
		setResult(RESULT_OK, result);
		finish();
	}
}
