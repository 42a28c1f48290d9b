/*
 * Lets the user browse external storage and pick up to nine files, returning their absolute paths
 * as a JSON array string under the extra key the caller passed to actionStart. open loads a
 * folder's listing into files and calls refresh. refresh rebuilds the list adapter, the send
 * button text and the title from files, picked and current. Tapping a row either descends into a
 * folder or toggles the file's path in picked. Back climbs toward root before leaving the screen.
 * Picked paths survive folder changes because open never clears picked.
 */
package com.welmerex.mobileark.ui.activity.selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.ui.activity.BaseActivity;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * File picker: browses the external storage, a tap on a folder opens it, a tap on a file picks
 * or unpicks it. Send returns the picked paths as a JSON array under the caller's key.
 */
public class HomeActivity extends BaseActivity {

	/**
	 * Cap on picked; a tap on a new file once nine are picked shows the limit toast instead of
	 * adding it.
	 */
	private static final int MAX_FILES = 9;

	private ListView listView;
	private Button sendBtn;
	/**
	 * root is the storage top, where back stops climbing and the fixed title is shown; current is
	 * the folder now listed.
	 */
	private File root, current;
	private final ArrayList<File> files = new ArrayList<File>();
	/**
	 * Absolute paths in pick order; this order becomes the order of the returned JSON array.
	 */
	private final ArrayList<String> picked = new ArrayList<String>();
	private String resultKey;

	public static void actionStart(Activity activity, int requestCode, String resultKey) {
		Intent intent = new Intent(activity, HomeActivity.class);
		intent.putExtra("resultKey", resultKey);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.ui_activity_simple);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		// The key under which the result is returned, so each caller decides its own extra name.
		resultKey = getIntent().getStringExtra("resultKey");
		listView = (ListView) findViewById(R.id.ui_list);
		listView.setVisibility(View.VISIBLE);
		sendBtn = (Button) findViewById(R.id.ui_button);
		sendBtn.setVisibility(View.VISIBLE);
		showLeftBtnLayout();
		setTitle(R.string.ui_file_title);
		root = Environment.getExternalStorageDirectory();
		// Lists root straight away, so current is set before refresh or back reads it.
		open(root);
	}

	@Override
	public void initButtonCallBack() {
		// Uses listView and sendBtn, so it relies on findAllButton having assigned them first.
		super.initButtonCallBack();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File f = files.get(position);
				// Folders are never picked, only opened; files toggle by absolute path, so the
				// same file reached twice maps to one entry.
				if (f.isDirectory()) {
					open(f);
				} else if (picked.contains(f.getAbsolutePath())) {
					picked.remove(f.getAbsolutePath());
					refresh();
				} else if (picked.size() < MAX_FILES) {
					picked.add(f.getAbsolutePath());
					refresh();
				} else {
					showToast(getString(R.string.ui_file_max, MAX_FILES));
				}
			}
		});
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is returned while the list is empty; the screen stays open with a toast.
				if (picked.isEmpty()) {
					showToast(R.string.ui_file_none);
					return;
				}
				Intent data = new Intent();
				data.putExtra(resultKey, new JSONArray(picked).toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private void open(File dir) {
		current = dir;
		files.clear();
		// listFiles gives null for an unreadable folder, which leaves files empty and shows an
		// empty list.
		File[] list = dir.listFiles();
		if (list != null) {
			// Folders sort before files, then names compare case-insensitively, so "b" comes
			// before "Docs.txt" only if "b" is also a folder.
			Arrays.sort(list, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					if (a.isDirectory() != b.isDirectory()) {
						return a.isDirectory() ? -1 : 1;
					}
					return a.getName().compareToIgnoreCase(b.getName());
				}
			});
			for (File f : list) {
				// Hidden entries are dropped after sorting, so positions in files match the
				// adapter rows.
				if (!f.isHidden()) {
					files.add(f);
				}
			}
		}
		refresh();
	}

	private void refresh() {
		listView.setAdapter(new ArrayAdapter<File>(this, android.R.layout.simple_list_item_1, files) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				File f = getItem(position);
				// A check mark prefixes picked files; folders show a trailing slash and no icon or
				// size.
				String mark = picked.contains(f.getAbsolutePath()) ? "\u2713 " : "";
				tv.setText(f.isDirectory() ? f.getName() + "/"
						: mark + f.getName() + "  " + FileHelper.FormetFileSize(f.length()));
				tv.setCompoundDrawablesWithIntrinsicBounds(f.isDirectory() ? 0
						: FileHelper.getImageBySuffix(suffix(f.getName())), 0, 0, 0);
				return tv;
			}
		});
		sendBtn.setText(getString(R.string.ui_file_send, picked.size()));
		titleText.setText(current.equals(root) ? getString(R.string.ui_file_title) : current.getName());
	}

	/**
	 * Text after the last dot: "a.b.pdf" gives "pdf", and "README" gives "" and therefore the
	 * generic file icon.
	 */
	private static String suffix(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	@Override
	public void onBackPressed() {
		// Climbs one level while below root; at root, or with no parent, back falls through to the
		// default behaviour, which leaves without setting a result.
		if (current != null && !current.equals(root) && current.getParentFile() != null) {
			open(current.getParentFile());
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void initHandler(Message msg) {
	}
}
