/*
 * Backs a grid of chat image messages with square ImageView cells, each a quarter of the parent's
 * width. Each cell is loaded from the message's local file through the shared Universal Image
 * Loader, with memory and disk caching. Tapping a cell starts PhotoViewActivity with the message's
 * file name and the message itself. A null list is swapped for an empty one, so the count and
 * lookups never meet null.
 */
package com.welmerex.photoselecter.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13_.universalimageloader.core.DisplayImageOptions;
import com.nostra13_.universalimageloader.core.ImageLoader;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mobileark.ui.activity.PhotoViewActivity;

import java.util.ArrayList;

/** Grid of the images of one chat; a tap opens them in the photo viewer at that image. */
public class PhotoPreviewAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<YuntxBaseMsg> imgList;
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	public PhotoPreviewAdapter(Context context, ArrayList<YuntxBaseMsg> imgList) {
		this.context = context;
		this.imgList = imgList == null ? new ArrayList<YuntxBaseMsg>() : imgList;
	}

	@Override
	public int getCount() {
		return imgList.size();
	}

	@Override
	public YuntxBaseMsg getItem(int position) {
		return imgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only an ImageView convert view is reused; any other view type is replaced by a new
		// ImageView.
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView
				: new ImageView(context);
		// Before layout the parent reports width 0, so the cell falls back to wrap content. A 1080
		// px wide parent gives 270 px sides, four per row.
		int side = parent.getWidth() > 0 ? parent.getWidth() / 4 : AbsListView.LayoutParams.WRAP_CONTENT;
		imageView.setLayoutParams(new AbsListView.LayoutParams(side, side));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		final YuntxBaseMsg msg = imgList.get(position);
		ImageLoader.getInstance().displayImage("file://" + msg.getLocalpath(), imageView, options);
		// The listener is set again on every bind, so a recycled view opens the message it now
		// shows.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PhotoViewActivity.class);
				intent.putExtra("IMG_PATH", msg.getFilename());
				intent.putExtra("IMINFORM", msg);
				context.startActivity(intent);
			}
		});
		return imageView;
	}
}
