/*
 * Maps a RecyclerView's scroll state to the album loader. Only settling, when a fling is still
 * moving, pauses loading. Both idle and dragging resume it, so images keep loading under a
 * finger-drag.
 */
package com.welmerex.photoselecter.listener;

import android.support.v7.widget.RecyclerView;

import com.welmerex.photoselecter.imageloader.PhotoPickerImageLoader;

/** Pauses image loading while the grid is flung, resumes when it stops. */
public class PauseOnScrollListener extends RecyclerView.OnScrollListener {

	private final PhotoPickerImageLoader imageLoader;

	public PauseOnScrollListener(PhotoPickerImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
			imageLoader.pause();
		} else {
			imageLoader.resume();
		}
	}
}
