/* Stand-in for the renamed Universal Image Loader copy (com.nostra13_): the listener callers implement. */
package com.nostra13_.universalimageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13_.universalimageloader.core.assist.FailReason;

public interface ImageLoadingListener {
	void onLoadingStarted(String imageUri, View view);

	void onLoadingFailed(String imageUri, View view, FailReason failReason);

	void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

	void onLoadingCancelled(String imageUri, View view);
}
