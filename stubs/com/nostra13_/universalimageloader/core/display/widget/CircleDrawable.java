/* Stand-in for the renamed Universal Image Loader copy (com.nostra13_): a Drawable drawing a bitmap in a circle (stock UIL's circle drawable, no stroke). */
package com.nostra13_.universalimageloader.core.display.widget;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

public class CircleDrawable extends CircleBitmapDisplayer.CircleDrawable {
	/** margin: stroke width around the circle; no stroke colour is drawn. */
	public CircleDrawable(Bitmap bitmap, int margin) {
		super(bitmap, null, margin);
	}
}
