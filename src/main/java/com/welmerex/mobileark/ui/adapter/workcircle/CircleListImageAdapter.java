/*
 * Binds a list of image URL strings to square image cells, each sized to one third of the window
 * width after taking 30dp off. The constructor works out the cell size once and builds a size
 * suffix, which is appended to every URL before it is loaded. Each bind tags the view with that
 * URL, so a recycled cell that already shows the same image is not loaded again. Tapping a cell
 * opens the preview screen with the whole list and the tapped position.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.pad.adapter.message.base.ViewHolder;
import com.welmerex.mobileark.ui.activity.workcircle.PicturePreviewActivity;
import com.welmerex.util.ViewUtil;
import com.gzcentaline.mobileark.R;
import com.nostra13_.universalimageloader.core.DisplayImageOptions;
import com.nostra13_.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * This adapter is to show three pics in a line
 * 
 */
public class CircleListImageAdapter extends CommonBaseAdapter<String> {

	private ImageLoader imageLoader;
	private Context context;
	private DisplayImageOptions options;
	private String imageSize;
	private int oneImgHeight;

	private final int IMAGE_PREVIEW = 4;

	public CircleListImageAdapter(Context context) {
		super(context, R.layout.mobark_item_circle_item_image);
		this.context = context;
		// A single placeholder drawable stands in for an empty URI, while loading and on failure,
		// and the results are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.mobark_circle_image_loading)
				.showImageOnLoading(R.drawable.mobark_circle_image_loading)
				.showImageOnFail(R.drawable.mobark_circle_image_loading)
				.cacheInMemory(true).cacheOnDisk(true).build();

		imageLoader = ImageLoader.getInstance();
		// For example, if the window is 1080px wide and 30dp comes to 90px, each cell is (1080 -
		// 90) / 3 = 330px and the suffix is "_330x330".
		oneImgHeight = (ViewUtil.getWindowWidth(context) - ViewUtil.dip2px(
				context, 30)) / 3;
		imageSize = "_" + oneImgHeight + "x" + oneImgHeight;
	}

	@Override
	public void convert(ViewHolder holder, final String item) {
		ImageView image = (ImageView) holder
				.getView(R.id.mobark_circle_item_image);
		image.setLayoutParams(new LinearLayout.LayoutParams(oneImgHeight,
				oneImgHeight));
		if (image != null && image.getTag() != null) {
			// A recycled view whose tag already equals this URL plus suffix skips the reload, so
			// the image does not flicker.
			if (!(item + imageSize).equals(image.getTag().toString())) {
				imageLoader.displayImage(item + imageSize, image, options);
			}
		} else {
			imageLoader.displayImage(item + imageSize, image, options);
		}
		// The tag is set after loading so that the next bind of this view can compare against it.
		image.setTag(item + imageSize);
		// preview the image when user click the image
		final ArrayList<String> mSelectedPaths = (ArrayList<String>) getData();
		final int position = holder.getPosition();
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                PicturePreviewActivity.actionStart(context, mSelectedPaths,
                        mSelectedPaths, position, IMAGE_PREVIEW, false);
			}
		});
		super.convert(holder, item);
	}

}
