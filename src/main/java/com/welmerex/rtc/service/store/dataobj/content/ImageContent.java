/*
 * Image message content: adds pixel dimensions to the inherited file fields and keeps the slice
 * hashes in imageslices.
 */
package com.welmerex.rtc.service.store.dataobj.content;

/**
 * Content of an image message.
 */
public class ImageContent extends MediaContent {
	public int width;
	public int height;
	public String imageslices;

	@Override
	public void setFileSlices(String slices) {
		this.imageslices = slices;
	}
}
