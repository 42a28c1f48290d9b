/* Stand-in for the ExMobi engine (not rebuilt): the engine's image cache (drawables of local image files) and text metrics. */
package com.welmerex.gaea.client.base;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.graphics.Font;

import java.io.File;

public class Global {
	public static final ImageCache imageCache = new ImageCache();
	private static final TextMetrics metrics = new TextMetrics();

	public static TextMetrics getTextMetrics() {
		return metrics;
	}

	public static class ImageCache {
		public Drawable getDrawable(String path, Object page) {
			if (path == null || !new File(path).isFile()) {
				return null;
			}
			Drawable d = BitmapDrawable.createFromPath(path);
			return d;
		}
	}

	public static class TextMetrics {
		public int stringWidth(Font font, String s) {
			return font.stringWidth(s);
		}
	}
}
