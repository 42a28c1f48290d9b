/*
 * A request first looks up an LRU cache keyed by file path. A hit calls the callback at once on
 * the caller's thread. A miss starts a new thread that decodes with power-of-two subsampling,
 * caches a non-null result, and posts the callback to the main looper. A failed decode still
 * reaches the callback, with a null bitmap.
 */
package com.welmerex.photoselecter.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Decodes local images on a worker thread, scaled down to about thumbnail size, keeps them in
 * memory and hands them to the callback on the main thread.
 */
public class BitmapCache {

	public interface ImageCallback {
		void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}

	private static final int MAX_SIDE = 256;
	private final LruCache<String, Bitmap> cache;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public BitmapCache(Context context) {
		// The limit is an eighth of the heap in bytes, the same unit sizeOf reports. A 256 MB
		// maximum heap gives a 32 MB cache.
		int max = (int) (Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(max) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public void displayBmp(final ImageView imageView, final String path,
			final ImageCallback callback, final Object... params) {
		// With a null path the callback is never called.
		if (path == null) {
			return;
		}
		Bitmap cached = cache.get(path);
		if (cached != null) {
			callback.imageLoad(imageView, cached, params);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(path);
				if (bitmap != null) {
					cache.put(path, bitmap);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoad(imageView, bitmap, params);
					}
				});
			}
		}.start();
	}

	private Bitmap decode(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// The sample doubles while both halved sides stay at least 256. For 4000x3000 it goes 1,
		// 2, 4, 8 and stops when 4000/16 is 250, decoding 500x375. If the bounds can't be read the
		// loop doesn't run.
		while (opts.outWidth / (sample * 2) >= MAX_SIDE && opts.outHeight / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
