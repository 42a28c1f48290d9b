/* Stand-in for the renamed Universal Image Loader copy (com.nostra13_): wraps stock UIL 1.9.5's display options. */
package com.nostra13_.universalimageloader.core;

import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

public final class DisplayImageOptions {
	final com.nostra13.universalimageloader.core.DisplayImageOptions stock;

	private DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions stock) {
		this.stock = stock;
	}

	/**
	 * Offers only part of stock UIL's builder: there is no setter for options such as
	 * bitmapConfig, imageScaleType or considerExifParams, so these keep the stock defaults.
	 */
	public static class Builder {
		private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder =
				new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

		public Builder showImageOnLoading(int imageRes) {
			builder.showImageOnLoading(imageRes);
			return this;
		}

		public Builder showImageOnLoading(Drawable drawable) {
			builder.showImageOnLoading(drawable);
			return this;
		}

		public Builder showImageForEmptyUri(int imageRes) {
			builder.showImageForEmptyUri(imageRes);
			return this;
		}

		public Builder showImageOnFail(int imageRes) {
			builder.showImageOnFail(imageRes);
			return this;
		}

		public Builder cacheInMemory(boolean cacheInMemory) {
			builder.cacheInMemory(cacheInMemory);
			return this;
		}

		public Builder cacheOnDisk(boolean cacheOnDisk) {
			builder.cacheOnDisk(cacheOnDisk);
			return this;
		}

		public Builder displayer(BitmapDisplayer displayer) {
			builder.displayer(displayer);
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(builder.build());
		}
	}
}
