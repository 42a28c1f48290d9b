/*
 * Builds a focusable popup around the given content view and finds the first ListView in it,
 * depth-first. When there is none, it appends a new ListView. The adapter adds a head row for all
 * images, so positions are shifted by one against the bucket list. Each row shows a folder name
 * and count; the head row shows "*" and the sum of all counts. The row whose bucket equals the
 * adapter's checked value gets a check mark. A click passes the row's bucket, or null for the head
 * row, to the listener if one is set.
 */
package com.welmerex.photoselecter.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Popup listing the album folders ("all images" first); picking one tells the listener, which
 * gets null for "all images".
 */
public class ListImageDirPopupWindow extends PopupWindow {

	public interface OnImageDirSelected {
		void selected(ImageBucket floder);
	}

	public final DirAdapter adapter;
	private final List<ImageBucket> buckets;
	private OnImageDirSelected listener;

	public ListImageDirPopupWindow(int width, int height, List<ImageBucket> buckets, View contentView) {
		super(contentView, width, height, true);
		this.buckets = buckets;
		// The transparent background, together with setOutsideTouchable, lets a touch outside the
		// popup close it.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		ListView listView = findListView(contentView);
		if (listView == null) {
			// If no ListView is found, contentView must be a ViewGroup; any other View makes this
			// cast throw.
			listView = new ListView(contentView.getContext());
			((ViewGroup) contentView).addView(listView);
		}
		adapter = new DirAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.selected(adapter.getItem(position));
				}
			}
		});
	}

	/**
	 * The root itself is checked first, then children in order, so the first ListView found in
	 * that order wins.
	 */
	private static ListView findListView(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ListView found = findListView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public void setOnImageDirSelected(OnImageDirSelected listener) {
		this.listener = listener;
	}

	public class DirAdapter extends BaseAdapter {
		/**
		 * Compared by reference. Its initial null equals getItem(0), so the head row carries the
		 * check mark until a bucket is set.
		 */
		private ImageBucket checked;

		public void setAlbumChecked(ImageBucket bucket) {
			checked = bucket;
		}

		@Override
		public int getCount() {
			return buckets.size() + 1;
		}

		/** Position 0 is "all images" (null). */
		@Override
		public ImageBucket getItem(int position) {
			// Position 3 maps to buckets.get(2).
			return position == 0 ? null : buckets.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = convertView instanceof TextView ? (TextView) convertView
					: new TextView(parent.getContext());
			// 12 dp turned into pixels: at density 2 this is 24 px.
			int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
			tv.setPadding(pad, pad, pad, pad);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setBackgroundColor(Color.WHITE);
			ImageBucket bucket = getItem(position);
			// Summed anew for each row; buckets holding 5 and 7 images give the head row "* (12)".
			int total = 0;
			for (ImageBucket b : buckets) {
				total += b.count;
			}
			String name = bucket == null ? "*" : bucket.bucketName;
			tv.setText(name + " (" + (bucket == null ? total : bucket.count) + ")"
					+ (bucket == checked ? "  \u2713" : ""));
			return tv;
		}
	}
}
