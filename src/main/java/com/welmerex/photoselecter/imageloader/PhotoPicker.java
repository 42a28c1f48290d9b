package com.welmerex.photoselecter.imageloader;

/** Holds the image loader the album screens use; set once by init. */
public class PhotoPicker {

	private static PhotoPicker instance;
	private final PhotoPickerImageLoader imageLoader;

	private PhotoPicker(PhotoPickerImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public static void init(PhotoPickerImageLoader imageLoader) {
		instance = new PhotoPicker(imageLoader);
	}

	/** Null until init has run. */
	public static PhotoPicker getInstance() {
		return instance;
	}

	public PhotoPickerImageLoader getImageLoader() {
		return imageLoader;
	}
}
