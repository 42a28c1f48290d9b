/* Stand-in for the renamed Universal Image Loader copy (com.nostra13_): hands on to stock UIL 1.9.5's SimpleBitmapDisplayer (a final class there). */
package com.nostra13_.universalimageloader.core.display;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class SimpleBitmapDisplayer implements BitmapDisplayer {
	private final BitmapDisplayer displayer = new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer();

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		displayer.display(bitmap, imageAware, loadedFrom);
	}
}
