package com.welmerex.photoselecter.util;

import java.io.Serializable;

/** One image of the album: its file, whether it is picked, its size and date for sorting. */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
	/** The "take a photo" cell at the head of the grid. */
	public boolean isCamera = false;
	private long size;
	private long modifiedDate;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/** File size in bytes. */
	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(long modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
}
