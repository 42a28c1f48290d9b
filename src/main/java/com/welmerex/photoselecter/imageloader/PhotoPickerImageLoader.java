package com.welmerex.photoselecter.imageloader;

import android.widget.ImageView;

/** Loads the album's grid cells; paused while the grid is flung. */
public interface PhotoPickerImageLoader {

	/** size: the cell's side in pixels, -1 for the view's own size. */
	void loadGridItemView(ImageView imageView, String imagePath, int size);

	void pause();

	void resume();
}
