/* Stand-in for the renamed Universal Image Loader copy (com.nostra13_): hands every call on to stock UIL 1.9.5. */
package com.nostra13_.universalimageloader.core;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13_.universalimageloader.core.assist.FailReason;
import com.nostra13_.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Offers only part of stock UIL's ImageLoader, with no cancelDisplayTask, clearMemoryCache, stop,
 * destroy or isInited. Every instance hands on to the one stock singleton, so calling init here
 * initialises that singleton.
 */
public class ImageLoader {
	private static volatile ImageLoader instance;

	private final com.nostra13.universalimageloader.core.ImageLoader loader =
			com.nostra13.universalimageloader.core.ImageLoader.getInstance();

	protected ImageLoader() {
	}

	public static ImageLoader getInstance() {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader();
				}
			}
		}
		return instance;
	}

	public synchronized void init(ImageLoaderConfiguration configuration) {
		loader.init(configuration.stock);
	}

	public void displayImage(String uri, ImageView imageView) {
		loader.displayImage(uri, imageView);
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		loader.displayImage(uri, imageView, stock(options));
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
		loader.displayImage(uri, imageView, stock(options), stock(listener));
	}

	/** Display used for the avatars of the Fhim IM chat: the same display as displayImage. */
	public void fhIMDisplayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		displayImage(uri, imageView, options);
	}

	public void loadImage(String uri, DisplayImageOptions options, ImageLoadingListener listener) {
		loader.loadImage(uri, stock(options), stock(listener));
	}

	public Bitmap loadImageSync(String uri) {
		return loader.loadImageSync(uri);
	}

	public void pause() {
		loader.pause();
	}

	public void resume() {
		loader.resume();
	}

	private static com.nostra13.universalimageloader.core.DisplayImageOptions stock(DisplayImageOptions options) {
		return options == null ? null : options.stock;
	}

	private static com.nostra13.universalimageloader.core.listener.ImageLoadingListener stock(final ImageLoadingListener listener) {
		if (listener == null) {
			return null;
		}
		// Unlike stock UIL, each failure reaches the listener as a new wrapper around the stock
		// FailReason. The other three callbacks pass their arguments on unchanged.
		return new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				listener.onLoadingStarted(imageUri, view);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					com.nostra13.universalimageloader.core.assist.FailReason failReason) {
				listener.onLoadingFailed(imageUri, view, new FailReason(failReason));
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				listener.onLoadingComplete(imageUri, view, loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				listener.onLoadingCancelled(imageUri, view);
			}
		};
	}
}
