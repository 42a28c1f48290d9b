/* Stand-in for the renamed Universal Image Loader copy (com.nostra13_): stock UIL 1.9.5's displayer. */
package com.nostra13_.universalimageloader.core.display;

public class RoundedBitmapDisplayer extends com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer {
	public RoundedBitmapDisplayer(int cornerRadiusPixels) {
		super(cornerRadiusPixels);
	}
}
