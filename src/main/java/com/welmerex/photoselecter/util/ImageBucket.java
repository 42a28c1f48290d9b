package com.welmerex.photoselecter.util;

import java.util.ArrayList;
import java.util.List;

/** An album folder and its images. */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList = new ArrayList<ImageItem>();
}
