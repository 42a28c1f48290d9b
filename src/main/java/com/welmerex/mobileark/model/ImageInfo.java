package com.welmerex.mobileark.model;

/**
 * A splash (startup) image from the server. type "1" is shown between dates (yyyyMMdd), type "0"
 * daily between times (HH:mm:ss).
 */
public class ImageInfo {

	private String imageId;
	private String type;
	private String startTime;
	private String endTime;
	private String imageUrl;

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
