package com.welmerex.photoselecter.imageloader;

import android.widget.ImageView;

import com.nostra13_.universalimageloader.core.DisplayImageOptions;
import com.nostra13_.universalimageloader.core.ImageLoader;

/** The album's image loader, backed by the app's Universal Image Loader. */
public class GlideImageLoader implements PhotoPickerImageLoader {

	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).build();

	@Override
	public void loadGridItemView(ImageView imageView, String imagePath, int size) {
		// The size argument is not used here.
		ImageLoader.getInstance().displayImage("file://" + imagePath, imageView, options);
	}

	@Override
	public void pause() {
		// This pauses the shared singleton, so loads started by other screens pause as well.
		ImageLoader.getInstance().pause();
	}

	@Override
	public void resume() {
		ImageLoader.getInstance().resume();
	}
}
