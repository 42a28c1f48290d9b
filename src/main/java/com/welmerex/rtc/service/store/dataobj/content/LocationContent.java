package com.welmerex.rtc.service.store.dataobj.content;

/**
 * Content of a location message: the map snapshot image sent with it.
 */
public class LocationContent extends MediaContent {
	public int imagewidth;
	public int imageheight;
	public String imageslices;

	@Override
	public void setFileSlices(String slices) {
		this.imageslices = slices;
	}
}
